/*
 * Offers static verbose, debug, info and error calls taking a tag and message, which callers can
 * use freely since no call has any effect.
 */
package com.altetia.app.util;

// All logging methods are no-ops.
public class Logger {
  public static void verbose(String tag, String message) {
  }

  public static void debug(String tag, String message) {
  }

  public static void info(String tag, String message) {
  }

  public static void error(String tag, String message) {
  }
}
