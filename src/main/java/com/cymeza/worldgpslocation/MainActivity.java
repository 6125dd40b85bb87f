/*
 * Main screen: it hosts a MapFragment, asks the system to satisfy high-accuracy location settings,
 * and shows interstitial ads on request. Any component can trigger an ad by sending the
 * NVApplication.SHOW_AD local broadcast; showInterstitial then shows the ad only if ads are not
 * removed, an activity is in the foreground, an ad is loaded and more than 30 seconds have passed
 * since the last one. Each dismissed ad restarts the timer and loads the next ad. Settings held in
 * AppManager are saved whenever the activity pauses.
 */
package com.cymeza.worldgpslocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

public class MainActivity extends FragmentActivity {

    private InterstitialAd interstitialAd;
    /**
     * Time in epoch millis of the last dismissed ad; 0 means none yet.
     */
    private long lastAdShown;
    private static final long AdInterval = 30000;//30 sec

    /**
     * Registered with LocalBroadcastManager in onCreate for the action NVApplication.SHOW_AD, and
     * unregistered in onDestroy.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A fresh MapFragment replaces whatever is in content_frame each time onCreate runs,
        // including after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MapFragment()).commit();

        checkSettingsForLocationServices();

        // If the splash screen just showed an ad, the 30-second interval starts now, so no
        // interstitial appears right after entering this screen.
        if(NVApplication.getInstance().isAdShowed) {
            lastAdShown = System.currentTimeMillis();
        }

        loadAds();

        // The receiver is registered after loadAds, but it does nothing useful until an ad has
        // loaded.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));

    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the destroyed activity no longer gets broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here keeps settings when the app goes to the background or is killed later.
        AppManager.getInstance().save();
    }

    public void checkSettingsForLocationServices() {
        // The request only describes what the settings check needs; no location updates are
        // requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, locationSettingsResponse -> {

        });

        // A ResolvableApiException means the user can fix the settings through a system dialog;
        // its result comes back to this activity with request code 105. Other failures are
        // ignored.
        task.addOnFailureListener(this, e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    ((ResolvableApiException) e).startResolutionForResult(MainActivity.this, 105);
                } catch (IntentSender.SendIntentException e1) {
                    // the settings dialog could not be started; nothing else to do
                }
            }
        });
    }



    private void loadAds() {
        // Once ads are removed, no ad is loaded, and the reload chain from dismissals and failures
        // stops.
        if(AppManager.getInstance().isAdsRemoved) {
            return;
        }

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                interstitialAd = null;
                // Dismissal is taken as the moment the ad was shown, so the 30-second gap counts
                // from here.
                lastAdShown = System.currentTimeMillis();

                // Loads the next ad so one is ready for the next SHOW_AD broadcast.
                loadAds();
            }
        };

        String interstitialID = BuildConfig.ADMOB_INTERS_ID;
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(this,interstitialID, request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        MainActivity.this.interstitialAd = interstitialAd;
                        // The callback must be attached before show(), otherwise the dismissal
                        // would not clear the reference or queue a reload.
                        MainActivity.this.interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    // Retries every 10 seconds for as long as loading keeps failing.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        new Handler().postDelayed(() -> loadAds(), 10000);
                    }
                });
    }

    private void showInterstitial() {
        try {
            if (AppManager.getInstance().isAdsRemoved) {
                return;
            }

            // Requires a resumed activity and a loaded ad; otherwise the request is dropped, not
            // queued.
            if (NVApplication.isAnyActivityVisible() && interstitialAd != null) {

                long differenceTime = System.currentTimeMillis() - lastAdShown;
                // Example: an ad dismissed 20 s ago gives 20,000, not above 30,000, so nothing is
                // shown; after 45 s it shows.
                if (differenceTime > AdInterval) {
                    interstitialAd.show(this);
                }
            }
        } catch (Exception ex) {
            // Any exception is recorded in Crashlytics and swallowed, so a failed show never
            // crashes the screen.
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }
}
