/*
 * Singleton that holds the app's user settings and ad-removal state in memory and copies them to
 * and from the "GPSLocations" SharedPreferences file. Fields start at their declared defaults
 * until load() runs, which NVApplication.onCreate does at startup; save() is called from
 * MainActivity.onPause and after a purchase or restore in SplashActivity.
 */
package com.cymeza.worldgpslocation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

class AppManager {

    private AppManager() {
    }

    private static AppManager instance = null;

    /**
     * Created lazily on the first call; every later call returns that same object.
     */
    static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private static String sharedPrefName = "GPSLocations";

    int mapTypeId;
    boolean showGrid = true;
    boolean isMetric = false;
    boolean isAdsRemoved;
    long rewardedAdWatchedTime;
    boolean isAdShowed = false;

    /**
     * True while fewer than 24 hours have passed since rewardedAdWatchedTime. For example, 10
     * hours ago gives 36,000,000 < 86,400,000, so true; with the default of 0 the difference is
     * the whole epoch time, so false.
     */
    boolean isAdsRemovedWithRewardedVideo(){
        Calendar calendar = Calendar.getInstance();

        long different = calendar.getTimeInMillis() - rewardedAdWatchedTime;
        long oneDayInMilli = 86400000;//en mili
        return different < oneDayInMilli;
    }

    void load() {
        SharedPreferences settings = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        // -1 is returned when no map type has been saved yet.
        mapTypeId = settings.getInt("mapTypeId", -1);
        // Falls back to the field's current value, true unless changed before load().
        showGrid = settings.getBoolean("showGrid", showGrid);
        isMetric = settings.getBoolean("isMetric", false);
        isAdsRemoved = settings.getBoolean("isAdsRemoved", false);
        rewardedAdWatchedTime = settings.getLong("rewardedAdWatchedTime", 0);
    }


    void save() {
        SharedPreferences settings = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("mapTypeId", mapTypeId);
        editor.putBoolean("showGrid", showGrid);
        editor.putBoolean("isMetric", isMetric);
        editor.putBoolean("isAdsRemoved", isAdsRemoved);
        editor.putLong("rewardedAdWatchedTime", rewardedAdWatchedTime);

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
