// Stand-in for the Google Mobile Ads SDK, an ad service that cannot run here (see README).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * An interstitial with no content: it loads while a network is connected, and a showing is
 * logged under the tag "InterstitialAd" and closed at once, as if the user closed it.
 */
public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /**
     * This stub ignores the ad unit ID and the request. The real SDK fetches an ad over the
     * network and can fail even while connected.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                callback.onAdLoaded(new InterstitialAd());
            } else {
                callback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        Log.i("InterstitialAd", "shown over " + activity.getClass().getSimpleName());
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
