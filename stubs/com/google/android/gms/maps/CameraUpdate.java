// Stand-in for the Google Maps SDK, whose map needs Google Play services to draw (see README).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {

    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition cameraPosition) {
        return change.apply(cameraPosition);
    }
}
