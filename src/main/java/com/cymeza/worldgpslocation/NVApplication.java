/*
 * Application entry point that stores itself as the global Context, starts Firebase and
 * Crashlytics, and sends uncaught exceptions to Crashlytics before the normal crash handling. It
 * loads AppManager settings before any activity starts and registers itself for activity lifecycle
 * callbacks so it can report whether an activity is currently in the foreground. isAdShowed
 * carries from SplashActivity to MainActivity whether an interstitial was just shown.
 */
package com.cymeza.worldgpslocation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static FirebaseCrashlytics firebaseCrashlytics;

    /**
     * Action name for the local broadcast that MainActivity listens to in order to show an
     * interstitial.
     */
    public static String SHOW_AD = "showAd";
    public boolean isAdShowed = false;

    /**
     * Set in onCreate; getContext and getInstance return null before that.
     */
    private static NVApplication instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // FirebaseInitProvider (in the manifest) starts FirebaseApp first where the host installs
        // content providers; then this returns the running app.
        FirebaseApp.initializeApp(this);
        firebaseCrashlytics = FirebaseCrashlytics.getInstance();

        // Records the crash, then chains to the previous default handler, which ends the process.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is installed for the whole process, so it applies to crashes on every
        // thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            firebaseCrashlytics.recordException(ex);
            previousHandler.uncaughtException(thread, ex);
        });

        // Loaded here so AppManager fields hold saved values before any activity reads them.
        AppManager.getInstance().load();

        registerActivityLifecycleCallbacks(this);
    }

    public static NVApplication getInstance() {
        return instance;
    }

    /**
     * A single flag, not a count: resume sets it and pause clears it. When one activity opens
     * another, the first pauses before the second resumes, so the flag ends up true.
     */
    private static boolean isAnyActivityVisible = false;

    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted( Activity activity) {

    }

    @Override
    public void onActivityResumed( Activity activity) {
        isAnyActivityVisible = true;
    }

    @Override
    public void onActivityPaused( Activity activity) {
        isAnyActivityVisible = false;
    }

    @Override
    public void onActivityStopped( Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed( Activity activity) {

    }

    public static boolean isAnyActivityVisible() {
        return isAnyActivityVisible;
    }
}
