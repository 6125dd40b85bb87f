/*
 * Inflates first_page and wires its two buttons straight to the host activity: btnStart calls
 * showAd and btnRemoveAds calls removeAds.
 */
package com.cymeza.worldgpslocation.first_page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cymeza.worldgpslocation.R;
import com.cymeza.worldgpslocation.SplashActivity;

/**
 * The first page after the splash: go on to the map (through the interstitial) or buy the
 * removal of ads.
 */
public class FirstPageFrg extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.first_page, container, false);

        // The casts tie this fragment to SplashActivity: under any other host a click throws
        // ClassCastException, and requireActivity throws IllegalStateException once the fragment
        // is detached.
        v.findViewById(R.id.btnStart).setOnClickListener(view -> ((SplashActivity) requireActivity()).showAd());
        v.findViewById(R.id.btnRemoveAds).setOnClickListener(view -> ((SplashActivity) requireActivity()).removeAds());

        return v;
    }
}
