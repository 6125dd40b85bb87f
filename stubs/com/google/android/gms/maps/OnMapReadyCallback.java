// Stand-in for the Google Maps SDK, whose map needs Google Play services to draw (see README).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
