/*
 * Drives MainActivity under Robolectric together with its MapFragment and the map it hosts,
 * checking behaviour through views, shadows and the saved preferences. Each test calls start(),
 * which grants the location permission if asked, builds and resumes the activity, and catches the
 * GoogleMap from the fragment's async callback. Helpers then click, idle the main looper, move the
 * camera and read private fragment fields by reflection. The emulated clock is set to the real
 * date before every test, and the activity is destroyed after it.
 */
package com.cymeza.worldgpslocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.cymeza.worldgpslocation.utilities.GridView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Every system service and the GPSLocations preferences are read through this application
     * context.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Stays null until getMapAsync's callback runs during start()'s second idle.
     */
    private GoogleMap map;

    /** The emulated device's clock reads the real date. */
    @Before
    public void setClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void destroy() {
        // Every test must call start() first, or controller is null here.
        controller.destroy();
    }

    private void start(boolean permission) {
        if (permission) {
            // The grant is made before the activity is built, so it is in place at creation;
            // start(false) leaves it out so the request can be checked.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets pending fragment transactions commit, so fragment() can find the MapFragment.
        idle();
        ((SupportMapFragment) fragment().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idle();
    }

    private static void idle() {
        // Runs only tasks that are already due; the emulated clock does not move, so delayed posts
        // need idleMainLooper with a duration.
        ShadowLooper.idleMainLooper();
    }

    private MapFragment fragment() {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // The idle after performClick lets anything the listener posted take effect before the
        // test asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    /** The user moves the map; the address lookup runs on a background thread. */
    private void moveTo(double latitude, double longitude, float zoom) throws Exception {
        // Polls up to 500 times, about five seconds of real time. It sleeps so the background
        // lookup can progress and idles so that work posted to the main thread runs. It stops
        // early once the fragment's loadAddress field reads true, and otherwise simply gives up.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        for (int i = 0; i < 500 && !(Boolean) field(fragment(), "loadAddress"); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the runtime class itself, not in its superclasses, and
        // throws NoSuchFieldException if the field is not there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Stamped with the emulated wall clock and elapsed realtime, so the fix carries the
        // device's own current times.
        location.setTime(ShadowSystemClock.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void interstitialsAreSpacedThirtySecondsAndOnlyShownWhileVisibleWithAds() {
        // A click on the grid button is the trigger: the first click shows an interstitial, and a
        // second within thirty seconds adds nothing.
        start(true);
        click(R.id.gridButton);
        assertEquals(1, SplashTest.interstitialsShown());
        click(R.id.gridButton);
        assertEquals(1, SplashTest.interstitialsShown());

        // Thirty-one seconds clears the spacing, so the paused attempt fails only because the
        // screen is not visible.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        controller.pause();
        click(R.id.gridButton);
        assertEquals(1, SplashTest.interstitialsShown());
        controller.resume();
        click(R.id.gridButton);
        assertEquals(2, SplashTest.interstitialsShown());

        // After a recreation, as on rotation, only the new activity answers a request.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        activity = controller.recreate().get();
        idle();
        // Sends the SHOW_AD local broadcast directly; a count of 3 rather than 4 shows that the
        // destroyed instance stayed silent.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idle();
        assertEquals(3, SplashTest.interstitialsShown());

        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // The flag on the AppManager singleton outweighs the elapsed spacing, so no fourth
        // interstitial appears.
        AppManager.getInstance().isAdsRemoved = true;
        click(R.id.gridButton);
        assertEquals(3, SplashTest.interstitialsShown());
    }

    @Test
    public void aFailedAdLoadIsRetriedTenSecondsLater() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later; a null active network makes the first ad load
        // fail.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(true);
        click(R.id.gridButton);
        assertEquals(0, SplashTest.interstitialsShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // After ten seconds the retry loads, so the next click shows the first interstitial.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        click(R.id.gridButton);
        assertEquals(1, SplashTest.interstitialsShown());
    }

    @Test
    public void locationSettingsCheckReportsPlayServicesMissingWithoutHarm() {
        start(true);
        click(R.id.myLocationButton);
        // Under Robolectric the settings check has no Play services to reach; it must start
        // nothing for a result and leave the activity running.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clocksTickEverySecondWhileResumed() {
        DateTimeZone zone = DateTimeZone.getDefault();
        // An offset of +05:30 makes local time differ from GMT by a non-whole hour; the JVM-wide
        // default is restored in finally so other tests keep theirs.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHoursMinutes(5, 30));
        try {
            start(true);
            // substring(4) and substring(6) drop each view's fixed label before the time; the GMT
            // value must equal Joda's current time in UTC, cut to whole seconds.
            LocalTime gmt = LocalTime.parse(text(R.id.gmtTimeTextView).substring(4));
            assertEquals(Instant.ofEpochMilli(DateTimeUtils.currentTimeMillis()).atOffset(ZoneOffset.UTC).toLocalTime().withNano(0), gmt);
            assertEquals(gmt.plusHours(5).plusMinutes(30), LocalTime.parse(text(R.id.localTimeTextView).substring(6)));
            // The date is three capital letters followed directly by dd.dd.yyyy.
            assertTrue(text(R.id.dateTextView).matches("[A-Z]{3}\\d\\d\\.\\d\\d\\.\\d{4}"));

            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(gmt.plusSeconds(1), LocalTime.parse(text(R.id.gmtTimeTextView).substring(4)));
            controller.pause();
            // Three more seconds pass while paused and the GMT text stays one second past the
            // start, so the ticking stops on pause.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(gmt.plusSeconds(1), LocalTime.parse(text(R.id.gmtTimeTextView).substring(4)));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void compassFollowsTheSensors() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Sensors added here become the SensorManager defaults that the Compass picks up when the
        // screen starts.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        start(true);

        // Lying flat, with magnetic north to the device's left: its top points east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // Gravity along +z means the device lies face up, and the field lies along −x with a
        // downward part; the listener runs during this call, giving an azimuth of 90 and an arrow
        // rotation of −90.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build());
        assertEquals("90°", text(R.id.azimuthTextView));
        assertEquals(-90, activity.findViewById(R.id.compassImageView).getRotation(), 0.01);

        controller.pause();
        // The private compass field is the registered listener, and after pause it is registered
        // no more.
        assertFalse(shadowOf(sensors).hasListener((android.hardware.SensorEventListener) field(fragment(), "compass")));
    }

    @Test
    public void permissionIsAskedAndFixesShowAccuracyAndCentreTheMapOnce() throws Exception {
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the permission, the activity asks for exactly ACCESS_FINE_LOCATION and nothing
        // else.
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric shows no dialog, so the grant is applied to the shadow application and the
        // result is delivered by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(-33.8568, 151.2153, 5));
        idle();
        // Imperial is the default: 5 m / 0.3048 = 16.404 ft shows as 16.4, and the first fix also
        // centres the map at zoom 16.
        assertEquals("+/- 16.4FEET", text(R.id.txtGPSAccuracy));
        assertEquals(-33.8568, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(locations).simulateLocation(fix(40.6892, -74.0445, 3));
        idle();
        // A second fix two seconds later leaves the camera where the first one put it, yet its 3 m
        // accuracy replaces the text, as the metric reading shows.
        assertEquals(-33.8568, map.getCameraPosition().target.latitude, 1e-9);
        click(R.id.btnMetric);
        assertEquals("+/- 3.0METER", text(R.id.txtGPSAccuracy));
    }

    @Test
    public void coordinateRowsDescribeTheMapCentreInBothHemispheres() throws Exception {
        start(true);
        // The southern, eastern case covers a negative latitude, the S and E letters, and the
        // 10000 km false northing.
        moveTo(-33.8568, 151.2153, 12);
        assertEquals("-33.85680   151.21530", text(R.id.txtCoord1));
        assertEquals("33.856800° S   151.215300° E", text(R.id.txtCoord2));
        assertEquals("33° 51.4080' S   151° 12.9180' E", text(R.id.txtCoord3));
        // The whole-seconds row joins its two halves with two spaces; the other rows use three.
        assertEquals("33° 51' 24\" S  151° 12' 55\" E", text(R.id.txtCoord4));
        assertEquals("33° 51' 24.48\" S   151° 12' 55.08\" E", text(R.id.txtCoord5));
        assertEquals("56H 334900 6252288", text(R.id.txtCoord6));
        assertEquals("56H LH 34900 52288", text(R.id.txtCoord7));

        // The northern, western case covers W for a negative longitude and an MGRS northing with a
        // leading zero, 04695.
        moveTo(40.6892, -74.0445, 12);
        assertEquals("40° 41' 21\" N  74° 2' 40\" W", text(R.id.txtCoord4));
        assertEquals("18T 580735 4504695", text(R.id.txtCoord6));
        assertEquals("18T WL 80735 04695", text(R.id.txtCoord7));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving the pager to page 1 selects the second dot and clears the first.
        assertTrue(activity.findViewById(R.id.dot2).isSelected());
        assertFalse(activity.findViewById(R.id.dot1).isSelected());
    }

    @Test
    public void addressRowShowsTheFirstLineOrTheBuiltFallback() throws Exception {
        start(true);
        ShadowGeocoder geocoder = shadowOf((Geocoder) field(fragment(), "geocoder"));
        // A first line beginning with "Unnamed Road, " is shown without that prefix.
        geocoder.setFromLocation(Collections.singletonList(address("Unnamed Road, Sydney NSW 2000", null)));
        moveTo(-33.8568, 151.2153, 15);
        assertEquals("Sydney NSW 2000", text(R.id.lblAddress));

        // A first line that is only "Unnamed Road" gives way to admin area, locality, country and
        // postal code joined by commas.
        geocoder.setFromLocation(Collections.singletonList(address("Unnamed Road", "Australia")));
        moveTo(-33.85, 151.2, 15);
        assertEquals("NSW, Sydney, Australia, 2000", text(R.id.lblAddress));

        // An empty result, a failing shadow geocoder, and then no network each replace the
        // address; the first two share the same no-results text.
        geocoder.setFromLocation(Collections.emptyList());
        moveTo(-33.8, 151.2, 15);
        assertEquals("Sorry no results found", text(R.id.lblAddress));

        geocoder.setErrorMessage("service unavailable");
        moveTo(-33.7, 151.2, 15);
        assertEquals("Sorry no results found", text(R.id.lblAddress));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        moveTo(-33.6, 151.2, 15);
        assertEquals("No Internet Connection", text(R.id.lblAddress));
    }

    /** A geocoder service that answers with no list at all, which the platform allows. */
    @Implements(Geocoder.class)
    public static class NoListGeocoder {
        /**
         * Replaces Geocoder.getFromLocation only in tests whose Config lists this class.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = NoListGeocoder.class)
    public void addressRowReportsNoResultsWhenTheGeocoderGivesNoList() throws Exception {
        start(true);
        moveTo(-33.8568, 151.2153, 15);
        assertEquals("Sorry no results found", text(R.id.lblAddress));
    }

    private static Address address(String line, String country) {
        // Every address shares NSW, Sydney and 2000; only the line and the country vary, and the
        // country may be null.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setAdminArea("NSW");
        address.setLocality("Sydney");
        address.setCountryName(country);
        address.setPostalCode("2000");
        return address;
    }

    @Test
    public void scaleIsAFifthOfTheVisibleWidthInTheSavedUnits() throws Exception {
        // At the equator each zoom level halves the scale: 1.52 miles at zoom 12, and half of
        // that, 0.76 miles, shows as 4012 feet at zoom 13. At zoom 15 it is a quarter of that
        // again, 1003 feet.
        start(true);
        moveTo(0, 0, 12);
        assertEquals("1.52 miles", text(R.id.txtDistance));
        moveTo(0, 0, 13);
        assertEquals("4012 feet", text(R.id.txtDistance));
        click(R.id.btnMetric);
        assertEquals("1.23 km", text(R.id.txtDistance));
        assertTrue(activity.findViewById(R.id.btnMetric).isSelected());
        moveTo(0, 0, 15);
        assertEquals("305 m", text(R.id.txtDistance));

        controller.pause();
        // Pause writes the metric choice under isMetric in GPSLocations, and the unit buttons
        // still work while the screen is paused.
        assertTrue(prefs().getBoolean("isMetric", false));
        click(R.id.btnImperial);
        assertEquals("1003 feet", text(R.id.txtDistance));
        assertFalse(activity.findViewById(R.id.btnMetric).isSelected());
    }

    private android.content.SharedPreferences prefs() {
        // These are the same file and mode the screen's saved settings are asserted against.
        return app.getSharedPreferences("GPSLocations", Context.MODE_PRIVATE);
    }

    @Test
    public void gridButtonSwitchesBetweenGridAndTargetAndIsSaved() throws Exception {
        start(true);
        boolean showGrid = AppManager.getInstance().showGrid;
        GridView grid = activity.findViewById(R.id.gridView);
        // The starting mode comes from AppManager.showGrid, and showOnlyTarget is its negation.
        assertEquals(!showGrid, field(grid, "showOnlyTarget"));
        click(R.id.gridButton);
        assertEquals(showGrid, field(grid, "showOnlyTarget"));
        controller.pause();
        // The default argument equals the old value, so a missing key would fail this check.
        assertEquals(!showGrid, prefs().getBoolean("showGrid", showGrid));
    }

    @Test
    public void mapTypeMenuHighlightsTheCurrentOfNineTypesAndIsRestored() throws Exception {
        start(true);
        Menu menu = openMapMenu();
        // There are nine items, and only the first is highlighted at the start.
        assertEquals(9, menu.size());
        assertHighlighted(menu, 0);
        // Each type, the five styled ones too, becomes the highlighted current one.
        for (int i = 0; i < 9; i++) {
            choose(menu.getItem(i));
            menu = openMapMenu();
            assertHighlighted(menu, i);
        }
        // After the loop the ninth item is current, and it leaves the map at MAP_TYPE_NORMAL.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        choose(menu.findItem(R.id.satellite));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // The full teardown saves the menu item id, not the GoogleMap type constant, under
        // mapTypeId.
        controller.pause().stop().destroy();
        assertEquals(R.id.satellite, prefs().getInt("mapTypeId", -1));
        // A second start() replaces controller, so @After destroys only this new instance.
        start(true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Satellite is the second item, at position 1.
        assertHighlighted(openMapMenu(), 1);
    }

    private Menu openMapMenu() {
        click(R.id.mapModeButton);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void choose(MenuItem item) {
        // Calls the popup's item listener directly, as a tap would.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static void assertHighlighted(Menu menu, int position) {
        for (int i = 0; i < menu.size(); i++) {
            CharSequence title = menu.getItem(i).getTitle();
            // An item counts as highlighted when its title is a SpannableString with exactly one
            // ForegroundColorSpan; the title also serves as the failure message.
            boolean highlighted = title instanceof SpannableString
                    && ((SpannableString) title).getSpans(0, title.length(), ForegroundColorSpan.class).length == 1;
            assertEquals(title.toString(), i == position, highlighted);
        }
    }

    @Test
    public void zoomButtonsZoomAndMyLocationCentresTheCamera() {
        start(true);
        float zoom = map.getCameraPosition().zoom;
        click(R.id.btnZoomIn);
        // Each zoom button changes the zoom by exactly one level.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0);
        click(R.id.btnZoomOut);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // My location uses the last known GPS fix and centres on it at zoom 16.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.858844, 2.294351, 4));
        click(R.id.myLocationButton);
        assertEquals(48.858844, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(2.294351, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void shareSendsTheRowsAndLinkAndSmsCarriesTheLink() throws Exception {
        start(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(-33.8568, 151.2153, 5));
        moveTo(-33.8568, 151.2153, 16);

        click(R.id.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the address row and a blank line, puts each label above its
        // row, and ends with a blank line and a maps link with six-decimal coordinates.
        assertTrue(shared, shared.startsWith(text(R.id.lblAddress) + "\n\nDec Degs\n-33.85680   151.21530\nDec Degs Micro\n"));
        assertTrue(shared, shared.endsWith("UTM\n56H 334900 6252288\nMGRS,USNG\n56H LH 34900 52288\n\n"
                + "http://www.google.com/maps/place/-33.856800,151.215300"));

        click(R.id.smsButton);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS intent carries only that link, in sms_body.
        assertEquals("http://www.google.com/maps/place/-33.856800,151.215300", sms.getStringExtra("sms_body"));
    }

    @Test
    public void addressPanelSlidesOutAndBack() {
        start(true);
        View panel = activity.findViewById(R.id.layAddress);
        View arrow = activity.findViewById(R.id.btnArrow);
        float hidden = panel.getX();
        // When hidden, the panel sits left of the screen so that only the arrow's width plus 10 px
        // shows.
        assertEquals(-(panel.getWidth() - arrow.getWidth() - 10), hidden, 0.5);

        click(R.id.btnArrow);
        // 600 ms lets the slide finish before the position is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(arrow.isSelected());
        assertEquals(0, panel.getX(), 0.5);

        click(R.id.btnArrow);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A second tap returns the panel to the hidden offset measured at the start.
        assertEquals(hidden, panel.getX(), 0.5);
    }
}
