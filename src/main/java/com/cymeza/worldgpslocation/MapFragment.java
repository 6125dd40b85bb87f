/*
 * Shows a map whose camera centre, each time the camera comes to rest, becomes the target point:
 * it is written out in seven coordinate formats, a background geocoder task looks up an address
 * for it, and a scale distance is shown for the visible width. Device fixes from the network and
 * GPS providers feed currentLocation, which drives the accuracy readout, the first automatic
 * centring and the SMS message; the listeners are registered in onResume and removed in onPause.
 * The map arrives asynchronously through onMapReady, so code that needs mMap either checks for
 * null and re-requests it through getMap, or catches the failure. A main-thread handler refreshes
 * the local time, UTC time and date once a second while the fragment is resumed. Unit choice, grid
 * visibility and map type are read from and written to the shared AppManager instance.
 */
package com.cymeza.worldgpslocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cymeza.worldgpslocation.utilities.Compass;
import com.cymeza.worldgpslocation.utilities.CoordinateConverter;
import com.cymeza.worldgpslocation.utilities.GridView;
import com.cymeza.worldgpslocation.utilities.UnitConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Acts as its own map-ready callback. Of the camera listeners, onMapReady registers only the idle
 * one, and that callback is what refreshes the target readouts.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener {
    /**
     * Null until onMapReady runs. Methods that use it either check it first and call getMap, or
     * wrap the call in a catch.
     */
    private GoogleMap mMap;

    private TextView localTimeTextView;
    private TextView gmtTimeTextView;
    private TextView dateTextView;
    private ImageButton btnArrow;
    private TextView azimuthTextView;
    /**
     * Seven readouts of the target point, in the order prepareText labels them: decimal degrees,
     * decimal degrees micro, decimal minutes, degrees minutes seconds, decimal minutes seconds,
     * UTM, and MGRS/USNG.
     */
    private TextView txtCoord1, txtCoord2, txtCoord3, txtCoord4, txtCoord5, txtCoord6, txtCoord7;
    private TextView txtGPSAccuracy;
    private TextView lblAddress;
    private TextView txtDistance;
    /**
     * Page indicator dots. The pager listener keeps exactly one of them selected, matching the
     * current page.
     */
    private View dot1, dot2;
    private GridView gridView;
    private RelativeLayout layAddress;
    private ImageView btnMetric, btnImperial;

    //location
    private LocationManager locationManager;
    /**
     * The device position. It comes from the latest provider fix, the GPS last known fix, or the
     * map's own my-location, and it is separate from the camera target.
     */
    private Location currentLocation;
    /**
     * The camera centre at the last idle event. It stays null until the first idle, and
     * updateLocation returns early while it is null.
     */
    private LatLng targetLocation;

    /**
     * Request code sent with the location permission request.
     */
    private final static int REQUEST_LOCATION = 777;

    private Compass compass;

    /**
     * No zone is given, so times print in the device's default zone. The next formatter forces UTC
     * for the GMT readout.
     */
    private final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    private final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    /**
     * Prints the abbreviated weekday directly followed by day.month.year with no space.
     * updateTimes upper-cases the result.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("EEEdd.MM.yyyy");

    /**
     * A denial sets this to false. The next requestLocationUpdates call then consumes it, resets
     * it to true and returns, so one resume passes without a new prompt and the following one
     * prompts again.
     */
    private boolean locationPermissionAllowed = true;
    /**
     * Ensures that only the first non-null fix from either provider moves the camera. Later fixes
     * just update the accuracy text.
     */
    private boolean isMapCentered = false;
    /**
     * Index of the menu item that matches the current map type. setMapType sets it, and
     * changeMapType highlights that item.
     */
    private int popUpPos = 0;
    /**
     * When true, the next getAddress call skips one lookup and clears the flag.
     */
    private boolean fromPlace = false;

    /**
     * Views are found before the listeners are wired, because the listeners read those fields. The
     * compass and geocoder exist before the map is requested, so the first idle event can already
     * run an address lookup. The compass itself is only started in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_fragment, container, false);

        try {
            // Any exception from map initialisation is swallowed, so the view is still built and
            // returned.
            MapsInitializer.initialize(requireActivity());
        } catch (Exception e) {
        }

        findViews(v);
        initListeners(v);

        // When showGrid is false, the grid view starts in its only-target mode. The grid button
        // later flips both together.
        gridView.setShowOnlyTarget(!AppManager.getInstance().showGrid);

        compass = new Compass(requireActivity());
        ImageView arrowView = v.findViewById(R.id.compassImageView);
        compass.setArrowImageView(arrowView);
        compass.setAzimuthTextView(azimuthTextView);

        geocoder = new Geocoder(requireActivity(), Locale.getDefault());

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Needs a SupportMapFragment with id map inside this layout. Without one, the cast result
        // is null and the call throws. onMapReady fires later on this fragment.
        mapFragment.getMapAsync(this);

        return v;
    }

    /**
     * Also sets the starting selection state of the page dots and the unit buttons.
     */
    private void findViews(View v) {
        localTimeTextView = v.findViewById(R.id.localTimeTextView);
        gmtTimeTextView = v.findViewById(R.id.gmtTimeTextView);
        dateTextView = v.findViewById(R.id.dateTextView);
        azimuthTextView = v.findViewById(R.id.azimuthTextView);

        txtCoord1 = v.findViewById(R.id.txtCoord1);
        txtCoord2 = v.findViewById(R.id.txtCoord2);
        txtCoord3 = v.findViewById(R.id.txtCoord3);
        txtCoord4 = v.findViewById(R.id.txtCoord4);
        txtCoord5 = v.findViewById(R.id.txtCoord5);
        txtCoord6 = v.findViewById(R.id.txtCoord6);
        txtCoord7 = v.findViewById(R.id.txtCoord7);

        dot1 = v.findViewById(R.id.dot1);
        dot2 = v.findViewById(R.id.dot2);

        // Matches the pager's initial page 0 before any page-change event arrives.
        dot1.setSelected(true);

        txtDistance = v.findViewById(R.id.txtDistance);
        gridView = v.findViewById(R.id.gridView);
        btnMetric = v.findViewById(R.id.btnMetric);
        btnImperial = v.findViewById(R.id.btnImperial);
        layAddress = v.findViewById(R.id.layAddress);
        lblAddress = v.findViewById(R.id.lblAddress);
        btnArrow = v.findViewById(R.id.btnArrow);
        txtGPSAccuracy = v.findViewById(R.id.txtGPSAccuracy);

        // Exactly one unit button is selected, mirroring AppManager.isMetric.
        btnMetric.setSelected(AppManager.getInstance().isMetric);
        btnImperial.setSelected(!AppManager.getInstance().isMetric);
    }

    /**
     * Wires the two-page pager, the sliding address panel and every button. Most buttons also call
     * showAd.
     */
    private void initListeners(View v) {
        WizardPagerAdapter pagerAdapter = new WizardPagerAdapter();
        ViewPager pager = v.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages attached. Since the adapter's destroyItem does nothing,
        // the pages are never removed anyway.
        pager.setOffscreenPageLimit(2);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dot1.setSelected(position == 0);
                dot2.setSelected(position == 1);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs once, after the first layout, when widths are known. It slides the address panel
        // left until only the arrow width plus 10 px remains inside its start position. For
        // example, x 0, panel 400, arrow 60 gives x -330. The listener removes itself first,
        // because later layouts would otherwise shift the panel again.
        btnArrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                btnArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layAddress.setX(layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10);
            }
        });

        // Each tap moves the panel from its current X by the same offset (panel width minus arrow
        // width minus 10) over 500 ms. Selected moves it right, back to the open position.
        // Unselected moves it left, back to the collapsed one.
        btnArrow.setOnClickListener(view -> {
            showAd();
            btnArrow.setSelected(!btnArrow.isSelected());
            if (btnArrow.isSelected()) {
                layAddress.animate().x(layAddress.getX() + layAddress.getWidth() - btnArrow.getWidth() - 10).setDuration(500);
            } else {
                layAddress.animate().x(layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10).setDuration(500);
            }
        });

        // Recomputes the scale text and the accuracy text in the new units. If there has been no
        // fix yet, update receives null and returns without change.
        btnMetric.setOnClickListener(view -> {
            showAd();

            AppManager.getInstance().isMetric = true;

            btnMetric.setSelected(true);
            btnImperial.setSelected(false);

            calcDistance();
            update(currentLocation);
        });

        btnImperial.setOnClickListener(view -> {
            showAd();

            AppManager.getInstance().isMetric = false;

            btnMetric.setSelected(false);
            btnImperial.setSelected(true);

            calcDistance();
            update(currentLocation);
        });

        v.findViewById(R.id.smsButton).setOnClickListener(view -> {
            try {

                // With no fix yet, this falls back to the map's own my-location. If the map is not
                // ready, it only requests the map and sends nothing; without any location it says so.
                if (currentLocation == null) {
                    if (mMap == null) {
                        getMap();
                        return;
                    }
                    currentLocation = mMap.getMyLocation();
                    if (currentLocation == null) {
                        Toast.makeText(requireActivity(), "Location not available yet", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Locale.US with %f gives six decimals and a dot separator. For example, 12.5 and
                // -3.25 become 12.500000 and -3.250000 in the map place link.
                String lat = String.format(Locale.US, "%f", currentLocation.getLatitude());
                lat = lat.replace(",", ".");
                String lng = String.format(Locale.US, "%f", currentLocation.getLongitude());
                lng = lng.replace(",", ".");
                String uri = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lng);
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                // Targets a messaging app, with the link in the sms_body extra. If no activity can
                // start, a toast is shown. Any other exception is swallowed by the outer catch.
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("sms_body", uri);
                try {
                    startActivity(smsIntent);
                } catch (Exception ex) {
                    Toast.makeText(requireActivity(), "SMS application not found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception x) {
            }
        });

        // The shared text comes from prepareText and is offered through a system chooser, so the
        // user picks the receiving app.
        v.findViewById(R.id.shareButton).setOnClickListener(view -> {
            final String text = prepareText();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, "Share Location"));
        });

        v.findViewById(R.id.gridButton).setOnClickListener(view -> {
            showAd();

            // The stored flag and the view's mode are flipped together, so the setting stays in
            // step with what onCreateView applies next time.
            AppManager.getInstance().showGrid = !AppManager.getInstance().showGrid;

            gridView.toggleShowOnlyTarget();
        });

        v.findViewById(R.id.mapModeButton).setOnClickListener(view -> {
            showAd();

            changeMapType(view);
        });

        // Requires the host activity to be MainActivity, because of the cast. It asks the activity
        // to check location settings, then centres on the device.
        v.findViewById(R.id.myLocationButton).setOnClickListener(view -> {
            ((MainActivity) requireActivity()).checkSettingsForLocationServices();

            showAd();

            centerMap();
        });

        // If the map is not ready yet, this requests it and returns before showAd, so no broadcast
        // is sent on that tap. The zoom buttons below behave the same way.
        v.findViewById(R.id.btnZoomIn).setOnClickListener(view -> {
            try {
                if (mMap == null) {
                    getMap();
                    return;
                }
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
            } catch (Exception x) {
            }

            showAd();
        });

        v.findViewById(R.id.btnZoomOut).setOnClickListener(view -> {
            try {
                if (mMap == null) {
                    getMap();
                    return;
                }
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
            } catch (Exception x) {
            }

            showAd();
        });
    }

    /**
     * Starts the compass and the clock. It fetches the LocationManager before
     * requestLocationUpdates, which uses it. onPause undoes each of these steps.
     */
    @Override
    public void onResume() {
        super.onResume();
        compass.start();

        startTimer();

        locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);

        requestLocationUpdates();
    }

    /**
     * Builds the share text: the address, then each coordinate readout under its label, then a map
     * place link for the camera target rather than the device. Without a map there is no link. An
     * exception keeps whatever text was built up to that point.
     */
    private String prepareText() {
        String txt = lblAddress.getText() + "\n\n";
        try {
            txt += "Dec Degs\n";
            txt += txtCoord1.getText() + "\n";
            txt += "Dec Degs Micro\n";
            txt += txtCoord2.getText() + "\n";
            txt += "Dec Mins\n";
            txt += txtCoord3.getText() + "\n";
            txt += "Deg Min Secs\n";
            txt += txtCoord4.getText() + "\n";
            txt += "Dec Mins Secs\n";
            txt += txtCoord5.getText() + "\n";
            txt += "UTM\n";
            txt += txtCoord6.getText() + "\n";
            txt += "MGRS,USNG\n";
            txt += txtCoord7.getText() + "\n\n";

            if (mMap != null) {
                LatLng target = mMap.getCameraPosition().target;
                String lat = String.format(Locale.US, "%f", target.latitude);
                lat = lat.replace(",", ".");
                String lng = String.format(Locale.US, "%f", target.longitude);
                lng = lng.replace(",", ".");
                String uri = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lng);
                txt += uri;
            }
        } catch (Exception x) {
        }

        return txt;
    }


    /**
     * Stops the clock, compass and provider listeners before calling the superclass.
     */
    @Override
    public void onPause() {
        stopTimer();
        compass.stop();

        cancelLocationUpdates();
        super.onPause();
    }

    /**
     * Combines the raw camera-target doubles with the address label, leaving the address out when
     * it holds the no-results text. It needs mMap to be non-null.
     */
    private String shareInfo() {
        String location = "";
        LatLng target = mMap.getCameraPosition().target;
        location += "LAT: " + target.latitude + " LNG: " + target.longitude + "\n";

        if (!lblAddress.getText().toString().contentEquals("Sorry no results found"))
            location += lblAddress.getText();

        return location;
    }

    /**
     * Falls back to the map's my-location when there is no fix. If both are null, the resulting
     * exception is caught and the camera does not move. Zoom level 16 is used.
     */
    private void centerMap() {
        if (mMap == null) {
            getMap();
            return;
        }
        try {
            if (currentLocation == null)
                currentLocation = mMap.getMyLocation();
            final LatLng target = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 16));
        } catch (Exception x) {
        }
    }

    /**
     * Prompts for fine location only when neither fine nor coarse permission is granted. Otherwise
     * it registers each enabled provider with a 1000 ms interval and a 1 m minimum distance.
     */
    private void requestLocationUpdates() {
        if (!locationPermissionAllowed) {
            locationPermissionAllowed = true;
            return;
        }
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            try {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, networkLocationListener);
                }
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, gpsLocationListener);
                }
                // Replaces currentLocation with the GPS provider's last known fix, which can be
                // null.
                currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // If the map is not ready, the request is made and onMapReady enables the my-location
            // layer itself.
            if (mMap == null) {
                getMap();
                return;
            }
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Returns without touching the manager when neither location permission is granted. Otherwise
     * it unregisters both listeners.
     */
    private void cancelLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(networkLocationListener);
        locationManager.removeUpdates(gpsLocationListener);
    }


    /**
     * Each resume creates a fresh main-looper handler. The first tick runs right away and then
     * reschedules itself.
     */
    private void startTimer() {
        handler = new Handler(Looper.getMainLooper());
        handler.post(timerRunnable);
    }

    /**
     * Removing the pending callback ends the self-rescheduling chain.
     */
    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    private Handler handler;
    /**
     * Refreshes the clock and reposts itself one second later, so it keeps running until stopTimer
     * removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Stores each network fix. It shares isMapCentered with the GPS listener, so whichever
     * provider delivers first does the one-time centring.
     */
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;

            if (currentLocation != null && !isMapCentered) {
                isMapCentered = true;
                centerMap();
            }

            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Same handling as the network listener. A fix from either provider overwrites
     * currentLocation.
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;

            if (currentLocation != null && !isMapCentered) {
                isMapCentered = true;
                centerMap();
            }

            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


    /**
     * One DateTime instance feeds all three readouts, so the local time, UTC time and date
     * describe the same instant.
     */
    private void updateTimes() {
        final DateTime dt = new DateTime();

        localTimeTextView.setText(String.format("LOCAL %s", dt.toString(localFormat)));
        gmtTimeTextView.setText(String.format("GMT %s", dt.toString(gmtFormat)));
        dateTextView.setText(dt.toString(dateFormat).toUpperCase(Locale.US));
    }

    /**
     * Shows fix accuracy with one decimal. For example, 12.34 m prints as "+/- 12.3METER". In
     * imperial mode the value is first passed through UnitConverter.meterToFeet.
     */
    private void update(Location location) {
        if (location == null) return;

        double acc = location.getAccuracy();

        if (AppManager.getInstance().isMetric)
            txtGPSAccuracy.setText(String.format(Locale.US, "+/- %.1fMETER", acc));
        else
            txtGPSAccuracy.setText(String.format(Locale.US, "+/- %.1fFEET", UnitConverter.meterToFeet(acc)));
    }

    /**
     * Writes the target in each format. The converters that take a flag receive true for latitude
     * and false for longitude. UTM and MGRS each take both values in one call.
     */
    private void updateLocation() {
        if (targetLocation == null) return;

        double latitude = targetLocation.latitude;
        double longitude = targetLocation.longitude;


        txtCoord1.setText(String.format("%s   %s",
                CoordinateConverter.decDegs(latitude),
                CoordinateConverter.decDegs(longitude)));
        txtCoord2.setText(String.format("%s   %s",
                CoordinateConverter.decDegsMicro(latitude, true),
                CoordinateConverter.decDegsMicro(longitude, false)));
        txtCoord3.setText(String.format("%s   %s",
                CoordinateConverter.decMins(latitude, true),
                CoordinateConverter.decMins(longitude, false)));
        txtCoord4.setText(String.format("%s  %s",
                CoordinateConverter.degMinSecs(latitude, true),
                CoordinateConverter.degMinSecs(longitude, false)));
        txtCoord5.setText(String.format("%s   %s",
                CoordinateConverter.decMinSecs(latitude, true),
                CoordinateConverter.decMinSecs(longitude, false)));
        txtCoord6.setText(CoordinateConverter.utmFromLatLon(latitude, longitude));
        txtCoord7.setText(CoordinateConverter.mgrsFromLatLon(latitude, longitude));
    }

    /**
     * The built-in my-location button is hidden because the fragment has its own. The saved map
     * type is applied before the permission check, so it takes effect even without location
     * permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnCameraIdleListener(this);

        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);

        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        setMapType(AppManager.getInstance().mapTypeId);

        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * requireActivity throws if the fragment is not attached, which stops the lookup early. Each
     * successful call registers this fragment again, and onMapReady then reassigns mMap.
     */
    private void getMap() {
        requireActivity();
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Only the first grant result is checked. On a grant, it asks the activity to check settings
     * and registers the listeners. On a denial, it sets the flag that skips the next request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationPermissionAllowed = true;
            ((MainActivity) requireActivity()).checkSettingsForLocationServices();

            requestLocationUpdates();
        } else {
            locationPermissionAllowed = false;
        }
    }

    /**
     * Only logs the cause of the move. It has no effect on the readouts.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d("MapDebug", "The user gestured on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d("MapDebug", "The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d("MapDebug", "The app moved the camera.");
        }
    }

    @Override
    public void onCameraMove() {
        Log.d("MapDebug", "The camera is moving");
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("MapDebug", "Camera movement canceled.");
    }

    @Override
    public void onCameraIdle() {
        if (mMap == null) {
            getMap();
            return;
        }

        // The target must be set first, because getAddress and updateLocation both read it.
        targetLocation = mMap.getCameraPosition().target;

        getAddress();
        updateLocation();
        calcDistance();
    }

    /**
     * Measures the visible east-west span at the centre latitude and shows one fifth of it. For
     * example, a 5000 m span gives 1000, shown as "1000 m"; a 6000 m span gives 1200, shown as
     * "1.2 km". In imperial mode, any value under one mile is shown in feet.
     */
    private void calcDistance() {
        if (mMap == null) {
            getMap();
            return;
        }

        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

        final double leftLng = visibleRegion.latLngBounds.southwest.longitude;
        final double rightLng = visibleRegion.latLngBounds.northeast.longitude;

        Location l1 = new Location("left");
        l1.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        l1.setLongitude(leftLng);

        Location l2 = new Location("right");
        l2.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        l2.setLongitude(rightLng);

        float distance = l1.distanceTo(l2);
        // Dividing by 5 gives the length of one fifth of the visible width.
        distance /= 5.f;

        //show
        if (AppManager.getInstance().isMetric) {
            if (distance <= 1000) {
                txtDistance.setText(String.format("%d m", (int) distance));
            } else {
                txtDistance.setText(String.format("%s km", stringDistance(UnitConverter.meterToKm(distance))));
            }
        } else {
            double dist = UnitConverter.meterToMiles(distance);

            int intPart = (int) dist;
            // Truncating to int checks for a whole mile. For example, 1200 m is under a mile, so
            // the value is shown in truncated feet instead.
            if (intPart > 0) {
                txtDistance.setText(String.format("%s miles", stringDistance(dist)));
            } else {
                int feets = (int) UnitConverter.meterToFeet(distance);
                txtDistance.setText(String.format("%d feet", feets));
            }
        }
    }

    /**
     * Formats with up to two decimals, no grouping, and the default locale's decimal separator.
     * RoundingMode.UP rounds away from zero, so 1.231 becomes "1.24", while 1.2 stays "1.2".
     */
    private String stringDistance(double value) {
        NumberFormat decimalFormat = NumberFormat.getNumberInstance();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setRoundingMode(RoundingMode.UP);
        decimalFormat.setGroupingUsed(false);

        return decimalFormat.format(value);
    }

    /**
     * Shows the map-type menu with the current type's title recoloured. The values of popUpPos set
     * in setMapType must match the item order in map_menu.
     */
    private void changeMapType(View v) {
        if (mMap == null) {
            getMap();
            return;
        }

        Context wrapper = new ContextThemeWrapper(requireActivity(), R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.map_menu);

        SpannableString s = new SpannableString(popup.getMenu().getItem(popUpPos).getTitle());
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#aeff00")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        popup.getMenu().getItem(popUpPos).setTitle(s);

        popup.setOnMenuItemClickListener(item -> {

            setMapType(item.getItemId());
            return true;
        });

        popup.show();
    }

    /**
     * Stores the id before applying it, so a failed style load still changes the saved type. An
     * unknown id is stored, but the map and popUpPos stay as they were. Needs a non-null mMap;
     * onMapReady calls this only after assigning it.
     */
    private void setMapType(int type) {
        AppManager.getInstance().mapTypeId = type;
        // Styled variants load a raw style resource and then switch to the normal type. If the
        // load throws, popUpPos is left unchanged.
        if (type == R.id.standard) {
            try {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        requireActivity(), R.raw.standard_map));

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                popUpPos = 0;
            } catch (Exception x) {
            }
        } else if (type == R.id.satellite) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            popUpPos = 1;

        } else if (type == R.id.terrain) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            popUpPos = 2;
        } else if (type == R.id.hybrid) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            popUpPos = 3;
        } else if (type == R.id.aubergine) {
            try {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        requireActivity(), R.raw.aubergine_map));

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                popUpPos = 4;
            } catch (Exception x) {
            }
        } else if (type == R.id.night) {
            try {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        requireActivity(), R.raw.night_map));

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                popUpPos = 5;
            } catch (Exception x) {
            }
        } else if (type == R.id.dark) {
            try {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        requireActivity(), R.raw.dark_map));

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                popUpPos = 6;
            } catch (Exception x) {
            }
        } else if (type == R.id.retro) {
            try {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        requireActivity(), R.raw.retro_map));

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                popUpPos = 7;
            } catch (Exception x) {
            }
        } else if (type == R.id.silver) {
            try {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        requireActivity(), R.raw.silver_map));

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                popUpPos = 8;
            } catch (Exception x) {
            }
        }
    }

    //address
    private boolean loadAddress = true;
    private Geocoder geocoder;

    /**
     * Expects targetLocation to be non-null. onCameraIdle sets it just before calling this.
     */
    private void getAddress() {
        if (fromPlace) {
            fromPlace = false;
            return;
        }
        if (loadAddress) {
            loadAddress = false;
            GetAddressTask task = new GetAddressTask();
            // Uses the thread pool executor, so the lookup does not wait behind other serial
            // AsyncTasks. It passes latitude then longitude as the two parameters.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetLocation.latitude, targetLocation.longitude);
        }
    }

    /**
     * Serves pages that already exist in the fragment's layout instead of creating them. Nothing
     * is added to the container, and destroyItem leaves pages in place.
     */
    class WizardPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int itemId;
            switch (position) {
                case 0:
                    itemId = R.id.page1;
                    break;
                case 1:
                    itemId = R.id.page2;
                    break;
                default:
                    // With getCount fixed at 2, this branch is not reached by the pager.
                    itemId = 0;
            }

            return requireView().findViewById(itemId);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Runs the reverse-geocoding lookup on a background thread and puts the resulting text into
     * the address label on the main thread.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... params) {
            String address = "Sorry no results found";
            String strAdd = "";

            // When offline, the lookup is skipped and this message becomes the label text.
            if (!isOnline())
                return "No Internet Connection";
            try {
                // Asks for at most one result for the latitude and longitude passed in from
                // getAddress.
                List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);

                if (addresses == null || addresses.isEmpty()) return address;

                Address returnedAddress = addresses.get(0);

                strAdd += returnedAddress.getAddressLine(0);

                String addressLine1 = returnedAddress.getAddressLine(0);
                String addressLine2 = returnedAddress.getAdminArea();
                String addressLine3 = returnedAddress.getLocality();
                String addressLine4 = returnedAddress.getCountryName();
                String addressLine5 = returnedAddress.getPostalCode();

                // The first address line is used unless it is missing, empty or "Unnamed Road". In
                // that case the admin area, locality, country and postal code are joined with ", "
                // and the trailing separator is cut. For example, "Region, Town, Land, 12345". If
                // none of these parts exist, the no-results text is used.
                if (addressLine1 == null || addressLine1.isEmpty() || addressLine1.contentEquals("Unnamed Road")) {
                    strAdd = "";
                    if (addressLine2 != null && !addressLine2.isEmpty()) {
                        strAdd += addressLine2;
                        strAdd += ", ";
                    }

                    if (addressLine3 != null && !addressLine3.isEmpty()) {
                        strAdd += addressLine3;
                        strAdd += ", ";
                    }

                    if (addressLine4 != null && !addressLine4.isEmpty()) {
                        strAdd += addressLine4;
                        strAdd += ", ";
                    }

                    if (addressLine5 != null && !addressLine5.isEmpty()) {
                        strAdd += addressLine5;
                        strAdd += ", ";
                    }
                    if (!strAdd.isEmpty())
                        strAdd = strAdd.substring(0, strAdd.length() - 2);
                    else
                        strAdd = address;
                }

            } catch (IOException e) {
                e.printStackTrace();
                strAdd = address;
            }
            return strAdd;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The longest variant is removed first, so its comma and space go with it. This also
            // strips the words from a first address line that merely contains them.
            result = result.replace("Unnamed Road, ", "");
            result = result.replace("Unnamed Road,", "");
            result = result.replace("Unnamed Road", "");
            // Reopens getAddress for the next camera idle.
            loadAddress = true;

            if (lblAddress != null) {
                lblAddress.setText(result);
            }
        }
    }

    /**
     * Returns false when the fragment is detached. Otherwise it reports whether the active network
     * is connected or connecting.
     */
    public boolean isOnline() {
        Context context = getContext();
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Sends a local broadcast with action NVApplication.SHOW_AD through the application context.
     * Whatever receiver is registered handles it.
     */
    private void showAd() {
        LocalBroadcastManager.getInstance(NVApplication.getContext()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }
}
