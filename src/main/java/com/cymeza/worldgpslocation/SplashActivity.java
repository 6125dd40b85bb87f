/*
 * Launch screen that either goes straight to MainActivity after 2 seconds when ads are removed, or
 * else gathers ad consent, preloads an interstitial, connects billing and shows FirstPageFrg after
 * 2 seconds. showAd and removeAds are its public entry points: showAd opens MainActivity either at
 * once when no ad is loaded or after the ad closes or fails, and records in
 * NVApplication.isAdShowed whether it was shown. A purchase or restore through BillingManager
 * marks ads as removed, saves AppManager and opens MainActivity.
 */
package com.cymeza.worldgpslocation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cymeza.worldgpslocation.first_page.FirstPageFrg;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class SplashActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;

    private FirstPageFrg firstPageFrg;

    private BillingManager billingManager;

    private ProductDetails mProductDetails;

    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // With ads removed, consent, ad loading and billing are all skipped.
        if(AppManager.getInstance().isAdsRemoved) {
            new Handler().postDelayed(this::openMainActivity, 2000);
        }else {
            getUserConsentInformation();

            // canRequestAds reflects consent stored from an earlier session; on a first run the
            // consent callback below loads the ad instead.
            if (consentInformation.canRequestAds()) {
                loadAds();
            }

            initBillingLibrary();

            // The fragment appears after a fixed 2-second delay, whether or not the ad or billing
            // is ready.
            new Handler().postDelayed(this::commitFragment, 2000);
        }
    }


    /**
     * requestConsentInfoUpdate runs asynchronously; on success it shows the consent form only if
     * one is required, then loads the ad once consent allows it, even when the form reported an
     * error. A failed update is ignored.
     */
    private void getUserConsentInformation() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        SplashActivity.this,
                        loadAndShowError -> {
                            if (consentInformation.canRequestAds()) {
                                loadAds();
                            }

                        }
                ),
                requestConsentError -> {
                });
    }

    private void initBillingLibrary(){
        try{
            billingManager = new BillingManager(this, new BillingManager.BillingManagerListener() {
                @Override
                public void onItemsAvailable(ProductDetails productDetails) {
                    // A null result leaves any earlier product details in place.
                    if(productDetails != null) {
                        SplashActivity.this.mProductDetails = productDetails;
                    }
                }

                @Override
                public void onPurchaseSucceed(Purchase purchase) {
                    // The flag is saved before leaving so the next launch skips ads from the
                    // start.
                    AppManager.getInstance().isAdsRemoved = true;
                    AppManager.getInstance().save();

                    openMainActivity();
                }

                @Override
                public void onPurchaseRestored() {
                    AppManager.getInstance().isAdsRemoved = true;
                    AppManager.getInstance().save();

                    openMainActivity();
                }
            });
        }catch (Exception ex){
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    private void loadAds(){
        String interstitialID = BuildConfig.ADMOB_INTERS_ID;
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(this,interstitialID, request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        SplashActivity.this.mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load leaves no ad, so showAd goes straight to MainActivity.
                        SplashActivity.this.mInterstitialAd = null;

                        NVApplication.getInstance().isAdShowed = false;
                    }
                });
    }

    /**
     * Does nothing until billing has delivered product details.
     */
    public void removeAds(){
        try{
            if(mProductDetails!= null) {
                billingManager.purchaseItem(mProductDetails);
            }
        }catch (Exception ex){
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    public void showAd(){

        // Without a loaded ad the user moves on at once rather than waiting.
        if (mInterstitialAd == null) {
            openMainActivity();
            return;
        }

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                // MainActivity reads this to start its 30-second ad interval from launch.
                NVApplication.getInstance().isAdShowed = true;

                openMainActivity();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                NVApplication.getInstance().isAdShowed = false;

                openMainActivity();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                mInterstitialAd = null;
            }
        });

        mInterstitialAd.show(this);
    }

    private void commitFragment() {
        try{
            // The same fragment instance is reused if this runs again.
            if(firstPageFrg == null) {
                firstPageFrg = new FirstPageFrg();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.fragment_container, firstPageFrg, "firstPageFrg");
            // commitAllowingStateLoss is used because the delayed call may run after the activity
            // has saved its state, where a plain commit would throw.
            transaction.addToBackStack(firstPageFrg.toString()).commitAllowingStateLoss();
        } catch (Exception e){
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash screen so Back from MainActivity does not return to it.
        finish();
    }

    /**
     * Back presses are ignored, so neither this screen nor its fragment back stack can be left
     * with Back.
     */
    @Override
    public void onBackPressed() {

    }
}
