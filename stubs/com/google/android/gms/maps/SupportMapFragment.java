// Stand-in for the Google Maps SDK, whose map needs Google Play services to draw (see README).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Shows a blank view where the map would be; its size gives the map's visible region.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        return view;
    }

    /**
     * Answers on the main looper, unless the view is gone by then. The first answer is followed by
     * the camera idle event that the map's first frame brings.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This stub drops a callback whose post runs while no view exists. The real fragment
            // keeps the callback until the map is ready.
            if (getView() == null) {
                return;
            }
            boolean firstFrame = map == null;
            if (firstFrame) {
                map = new GoogleMap(requireView());
            }
            callback.onMapReady(map);
            if (firstFrame) {
                map.cameraIdle();
            }
        });
    }
}
