// Stand-in for the Google Maps SDK, whose map needs Google Play services to draw (see README).
package com.google.android.gms.maps;

/**
 * No map controls or gestures exist here, so the settings change nothing.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
