// Stand-in for the Google Maps API (the real one needs Google Play services, missing here).
// A camera move; with nothing drawn it carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
