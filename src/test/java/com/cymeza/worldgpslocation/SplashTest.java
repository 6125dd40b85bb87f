/*
 * Robolectric tests that start the app through its launcher entry. Each test opens SplashActivity
 * from the package's launch intent and then moves the main looper forward by hand to reach each
 * timed step. The tests cover the application's crash handler and visibility tracking, the
 * two-second path from the splash to MainActivity with and without ads removed, how billing
 * updates mark ads as removed, and how AppManager settings survive a save and load. The ads and
 * consent libraries are stubs, so a shown interstitial is counted by its log line, and a stub's
 * answer arrives only when the looper is idled.
 */
package com.cymeza.worldgpslocation;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Reading the launch intent first checks that the manifest's launcher entry is SplashActivity.
     * setup() then creates, starts and resumes the activity in the application that Robolectric
     * has already built.
     */
    private ActivityController<SplashActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Stands for the platform's handler, which ends the process after a crash. */
    private static final List<Throwable> passedOn = new ArrayList<>();

    /**
     * This runs once, before the application that Robolectric builds for each test. The app's
     * crash handler therefore finds this recorder as the previous default and can pass crashes on
     * to it. The list is never cleared, so a test only checks that its own throwable is in it.
     */
    @BeforeClass
    public static void catchWhatTheAppPassesOn() {
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
    }

    /**
     * The interstitial stub's show() writes one log line under this tag, so the number of lines
     * equals the number of interstitials shown.
     */
    static int interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void appStartSetsCrashReporterAndTracksVisibility() {
        ActivityController<SplashActivity> splash = launch();
        assertNotNull(NVApplication.firebaseCrashlytics);
        assertTrue(NVApplication.isAnyActivityVisible());
        splash.pause();
        assertFalse(NVApplication.isAnyActivityVisible());
        // The app's handler records to Crashlytics, then hands the crash on to the previous one.
        IllegalStateException crash = new IllegalStateException("test");
        // The handler is called directly instead of throwing, so the test thread keeps running.
        // The throwable can only reach passedOn by way of the app's handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(passedOn.contains(crash));
    }

    @Test
    public void withoutRemovedAdsTheFirstPageFollowsAndGoesOnThroughTheInterstitial() {
        SplashActivity splash = launch().get();
        // The first page must appear exactly at the 2000 ms mark: it is absent after 1900 ms and
        // present after 100 ms more. Idling also runs whatever the stubs posted to the main
        // looper, such as the consent update and the ad load.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("firstPageFrg"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("firstPageFrg"));

        // The store is absent: remove-ads offers nothing and the app stays unpaid.
        splash.findViewById(R.id.btnRemoveAds).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(AppManager.getInstance().isAdsRemoved);

        splash.findViewById(R.id.btnStart).performClick();
        // These checks run right after the click with no idling. Showing, dismissing and starting
        // MainActivity must therefore all happen inside the click, and the stub calls the dismiss
        // callback from within show().
        assertEquals(1, interstitialsShown());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(NVApplication.getInstance().isAdShowed);
    }

    @Test
    public void withRemovedAdsMainActivityOpensAfterTwoSeconds() {
        AppManager.getInstance().isAdsRemoved = true;
        SplashActivity splash = launch().get();
        // This is the same 2000 ms boundary as the first-page case, but here it ends in
        // MainActivity and no interstitial is logged.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(0, interstitialsShown());
    }

    @Test
    public void aPurchaseOfTheRemovalMarksAdsRemovedAndOpensMainActivity() throws Exception {
        SplashActivity splash = launch().get();
        // billingManager is private, so reflection reads the instance the activity created. The
        // test then feeds it purchase updates in the same way the billing library would.
        java.lang.reflect.Field field = SplashActivity.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        BillingManager billingManager = (BillingManager) field.get(splash);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // A pending purchase, or one of another product, removes nothing.
        billingManager.onPurchasesUpdated(ok, Collections.singletonList(purchase("remove_ads", 4)));
        billingManager.onPurchasesUpdated(ok, Collections.singletonList(purchase("coins", 0)));
        assertNull(shadowOf(splash).getNextStartedActivity());

        billingManager.onPurchasesUpdated(ok, Collections.singletonList(purchase("remove_ads", 0)));
        assertTrue(AppManager.getInstance().isAdsRemoved);
        // The flag must also reach the GPSLocations preferences, so the removal lasts beyond the
        // current process.
        assertTrue(splash.getSharedPreferences("GPSLocations", Context.MODE_PRIVATE).getBoolean("isAdsRemoved", false));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The billing library reads a JSON purchaseState of 4 as pending and any other value, here 0,
     * as purchased. The constructor only parses the JSON, so a fixed signature is enough.
     */
    private static Purchase purchase(String product, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature");
    }

    @Test
    public void settingsSurviveARestartAndTheRewardedRemovalLastsOneDay() {
        AppManager settings = AppManager.getInstance();
        long now = System.currentTimeMillis();
        settings.mapTypeId = R.id.night;
        settings.showGrid = false;
        settings.isMetric = true;
        settings.isAdsRemoved = true;
        // 23 hours ago falls inside the one-day window; the 25-hour value set after load() falls
        // outside it.
        settings.rewardedAdWatchedTime = now - TimeUnit.HOURS.toMillis(23);
        settings.save();
        // Every field is changed after save(), so the asserts below prove load() reads the values
        // back from storage. With the time set to 0, the rewarded removal is off.
        settings.mapTypeId = -1;
        settings.showGrid = true;
        settings.isMetric = false;
        settings.isAdsRemoved = false;
        settings.rewardedAdWatchedTime = 0;
        assertFalse(settings.isAdsRemovedWithRewardedVideo());

        settings.load();
        assertEquals(R.id.night, settings.mapTypeId);
        assertFalse(settings.showGrid);
        assertTrue(settings.isMetric);
        assertTrue(settings.isAdsRemoved);
        assertTrue(settings.isAdsRemovedWithRewardedVideo());
        settings.rewardedAdWatchedTime = now - TimeUnit.HOURS.toMillis(25);
        assertFalse(settings.isAdsRemovedWithRewardedVideo());
        settings.showGrid = true;
    }
}
