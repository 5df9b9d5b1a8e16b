// Stand-in for the Google Maps API (the real one needs Google Play services, missing here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
