// Stand-in for the Google Maps SDK, whose map needs Google Play services to draw (see README).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Nothing to load here; 0 is ConnectionResult.SUCCESS.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
