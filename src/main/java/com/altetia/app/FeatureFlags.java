/*
 * Global ad switches that any code can read or write.
 */
package com.altetia.app;

public class FeatureFlags {

    public static boolean adsEnabled = true;

    public static boolean showAdOnConnect = true;

}
