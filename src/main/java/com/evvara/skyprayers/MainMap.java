/*
 * Shows a map where a draggable marker picks a position, and a red line and a rotated arrow marker
 * show the great-circle direction from it to a fixed qibla point, with a compass mode that turns
 * the camera with the device. onCreate builds the layout and location client, and initMap, once
 * handed a GoogleMap, registers map callbacks, chooses online or offline tiles by network state,
 * places the marker from the intent extras and builds the action-bar title. A new position,
 * whether from onNewLocation or from typed coordinates in onEditorAction, flows through
 * drawQiblaLine and then updateQiblaMarker, which also refreshes the marker and the coordinate
 * fields. Compass mode listens to the rotation-vector sensor only while currentLocation is set,
 * and onSensorChanged turns the camera and reports whether the heading is within 5 degrees of the
 * qibla bearing. finish hands the marker position back to the caller only when returnResult is set
 * and the marker has moved.
 */
package com.evvara.skyprayers;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AnimationEndHandler;
import unnamed.AnimationUpdateHandler;
import unnamed.ApiCallBuilder;
import unnamed.BitmapDescriptor;
import unnamed.BitmapDescriptorFactoryHolder;
import unnamed.BitmapDescriptorFactoryProxy;
import unnamed.CallbackStub;
import unnamed.CompatUtils;
import unnamed.DelayedAction;
import unnamed.Features;
import unnamed.GoogleMap;
import unnamed.GoogleMapProxy;
import unnamed.GreatCircle;
import unnamed.IBitmapDescriptorFactoryDelegate;
import unnamed.InitRunnable;
import unnamed.LocationCallbackHandler;
import unnamed.LocationClient;
import unnamed.MapDialogListener;
import unnamed.Marker;
import unnamed.MarkerOptions;
import unnamed.MarkerProxy;
import unnamed.ParcelHelper;
import unnamed.Polyline;
import unnamed.PolylineDelegate;
import unnamed.PolylineOptions;
import unnamed.PolylineProxy;
import unnamed.RemoteProxy;
import unnamed.ThrowHelper;
import unnamed.TileOverlay;
import unnamed.TileOverlayOptions;
import unnamed.TileOverlayProxy;
import unnamed.TileProviderAdapter;
import unnamed.TimeTileProvider;
import unnamed.UiSettings;
import unnamed.UiSettingsProxy;
import unnamed.ViewClickHandler;
import unnamed.WindowInsetsHelper;

public class MainMap extends AppCompatActivity implements TileProvider, TextView.OnEditorActionListener, View.OnClickListener, SensorEventListener {

    public static final int INITIAL_FLAG = 0;

    /**
     * Set by initMap; showOnlineMap, showOfflineMap and updateLocationUI check it for null and do
     * nothing without it, but most other map calls assume initMap already ran.
     */
    public GoogleMap map;
    /**
     * The user's chosen position: flat, draggable, centred on its 150x150 icon and at z-index 100,
     * so it draws above directionMarker (10) and pathLine (1).
     */
    public Marker locationMarker;
    /**
     * Created on the first updateQiblaMarker call and reused after that, so there is never more
     * than one arrow.
     */
    public Marker directionMarker;
    /**
     * Replaced on every drawQiblaLine call; the old line is removed first, so only one line is on
     * the map at a time.
     */
    public Polyline pathLine;
    /**
     * Marker position saved at the end of initMap; finish compares against it to tell whether the
     * user moved the marker.
     */
    public LatLng startPosition;
    public LocationClient locationClient;
    public TextInputEditText latInput;
    public TextInputEditText longInput;
    /**
     * At most one offline overlay exists: both map-switching methods remove it and set this to
     * null before anything new is added.
     */
    public TileOverlay offlineTileOverlay;
    /**
     * Overlay fed by a TimeTileProvider; initMap adds it only while this is null, so it is created
     * once per activity.
     */
    public TileOverlay tileOverlay;
    /**
     * Degrees east of true north for currentLocation, set in onNewLocation and added to the sensor
     * azimuth to get a true heading; it stays 0 until the first device fix.
     */
    public float magneticDeclination;
    public SensorManager sensorManager;
    public Sensor rotationSensor;
    public boolean locationGranted;
    public Location lastLocation;
    public TextView titleView;
    public BitmapDescriptor markerIcon;
    public boolean followRequested = false;
    /**
     * Reused by every sensor event to avoid allocation; getRotationMatrixFromVector accepts either
     * a 9- or a 16-element array.
     */
    public final float[] rotationMatrix = new float[16];
    /**
     * Raw azimuth in degrees, without declination, from the last throttled sensor event; it is
     * used only to skip changes of 2 degrees or less.
     */
    public double lastBearing = 0.0;
    /**
     * When true, the rotation sensor is registered while the activity is resumed and
     * currentLocation is known; onStop clears it.
     */
    public boolean compassMode = false;
    /**
     * Null until a device location arrives; the compass button and updateCompass both need it,
     * because the qibla check in onSensorChanged measures from it.
     */
    public LatLng currentLocation = null;
    /**
     * Wall-clock time of the last sensor event that was processed; events that arrive within 100
     * ms of it are dropped.
     */
    public long lastSensorTime = 0L;
    public boolean myLocationClicked = false;
    public boolean loadingFlag = false;
    public boolean wasInitialized = false;
    /**
     * Decides in finish whether a result with the coordinates may be sent; the home button sets it
     * to false before finishing.
     */
    public boolean returnResult = false;

    public MainMap() {
        new LatLng(-33.8523341, 151.2106085);
    }

    /**
     * Turns text typed into a coordinate field into degrees. Surrounding and inner whitespace is
     * dropped and a Unicode minus becomes an ASCII '-'. For example " −33.85 " becomes "-33.85"
     * and "1 2.5" becomes "12.5". Any other character, such as a comma, is passed through
     * unchanged, so "12,5" fails in parseDouble with NumberFormatException. Null counts as empty.
     */
    public static double parseCoordinate(String s) {
        if (s == null) {
            s = "";
        } else {
            s = s.trim();
        }

        StringBuilder cleaned = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            // Keep normal numeric characters
            if (c >= '0' && c <= '9') {
                cleaned.append(c);
            }
            // Convert the Unicode minus sign to ASCII minus
            else if (c == '\u2212') {
                cleaned.append('-');
            }
            // Drop whitespace
            else if (Character.isWhitespace(c)) {
                continue;
            }
            // Keep everything else as it is
            else {
                cleaned.append(c);
            }
        }

        String result = cleaned.toString();

        // Catches inputs that are left with only a sign or a point, so they throw with a clearer
        // message than parseDouble would give; onEditorAction catches either exception and shows
        // the "wrong" snackbar.
        if (result.length() == 0 ||
                result.equals("-") ||
                result.equals(".") ||
                result.equals("-.")) {
            throw new NumberFormatException("Empty coordinate");
        }

        return Double.parseDouble(result);
    }

    /**
     * Initial great-circle bearing from p to the fixed qibla point, using atan2(sin Δλ, cos φ·tan
     * φq − sin φ·cos Δλ). Example: at latitude 0 on the qibla longitude, y is 0 and x is
     * tan(21.42°) > 0, so the result is 0 (due north). At latitude 60 on the same longitude, x =
     * 0.5·0.392 − 0.866 < 0, so the result is 180.
     */
    public static double bearingToQibla(LatLng p) {
        final double qiblaLat = Math.toRadians(21.422510);
        final double qiblaLng = Math.toRadians(39.826212);
        final double myLat = Math.toRadians(p.latitude);
        final double myLng = Math.toRadians(p.longitude);

        final double lngDif = qiblaLng - myLng;
        final double y = Math.sin(lngDif);
        final double x = Math.cos(myLat) * Math.tan(qiblaLat) - Math.sin(myLat) * Math.cos(lngDif);
        // The result is in degrees from true north, in the range -180 to 180.
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Handles a new device position: it records currentLocation, moves the location marker and
     * works out the magnetic declination there at sea level for the current time. It then redraws
     * the line before updating the arrow, because updateQiblaMarker finishes by refreshing the
     * location marker and the text fields. The compass is started or stopped again only when
     * compass mode is on.
     */
    public static void onNewLocation(MainMap activity, LatLng location) {
        System.out.println("handlenewlocation debug");
        activity.currentLocation = location;
        System.out.println("onConnected: angle is " + bearingToQibla(location));
        activity.locationMarker.setPosition(location);
        activity.setStatusText(R.string.done);
        activity.magneticDeclination = new GeomagneticField((float) location.latitude, (float) location.longitude, 0.0F,
                System.currentTimeMillis()).getDeclination();
        activity.drawQiblaLine(location);
        activity.updateQiblaMarker(location);
        if (activity.compassMode) {
            activity.updateCompass();
        }
    }

    /**
     * Prints with six decimals in the US locale, so the decimal point is always '.', then trims
     * trailing zeros and a bare trailing point. Example: 12.5 gives "12.500000" and then "12.5";
     * 3.0 gives "3.000000", then "3.", then "3".
     */
    public static String formatCoordinate(double value) {
        String s;
        // Strip trailing zeros after the decimal point
        for (s = String.format(Locale.US, "%.6f", Double.valueOf(value)); s.contains(".") && s.endsWith("0"); s = s.substring(0,
                s.length() - 1)) {}
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Asset path for one offline tile, for example x=3, y=5, zoom=2 gives "Tiles/2/3/5.png";
     * getTile opens it.
     */
    public static String tilePath(int x, int y, int zoom) {
        return "Tiles/" + zoom + "/" + x + "/" + y + ".png";
    }

    /**
     * Sets up everything that needs the GoogleMap. Each callback registration wraps a handler or
     * this activity in a CallbackStub and sends it to the map delegate under its own transaction
     * code. If any transaction throws RemoteException, it goes to ThrowHelper.rethrow, and if that
     * returns, the method stops there and skips all later setup.
     */
    public final void initMap(GoogleMap googleMap) {
        map = googleMap;
        LocationCallbackHandler handler = new LocationCallbackHandler(this);
        RemoteProxy mapProxy = (GoogleMapProxy) googleMap.delegate;
        try {
            CallbackStub stub = new CallbackStub(handler);
            Parcel parcel = mapProxy.obtainParcel();
            ParcelHelper.writeStrongInterface(parcel, stub);
            mapProxy.transactVoid(parcel, 42);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        // The "compass" extra is read before the permission branch, so getDeviceLocation and later
        // location handling already see the requested mode.
        if (getIntent() != null && getIntent().getExtras() != null) {
            compassMode = getIntent().getExtras().getBoolean("compass", false);
        }
        // With fine location already granted, the my-location layer turns on and a location
        // request starts now. Without it, a dialog is shown whose OK button goes to
        // MapDialogListener mode 1, and location stays off until onRequestPermissionsResult grants
        // it.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationGranted = true;
            updateLocationUI();
            getDeviceLocation();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.map_location_permission_title);
            builder.setMessage(R.string.map_location_permission_desc);
            builder.setPositiveButton(R.string.ok, new MapDialogListener(this, 1));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
        new LatLng(24.5, 44.4);
        PrayLocation.loadPrayList(this);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = false;
        if (activeNetworkInfo != null) {
            NetworkInfo.State state = activeNetworkInfo.getState();
            connected = state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
        }
        // CONNECTING also counts as online. Online uses map type 4, the same type the satellite
        // menu item picks. Offline shows the bundled tiles and posts a DelayedAction to run 2
        // seconds later.
        if (connected) {
            showOnlineMap(4);
        } else {
            showOfflineMap();
            new Handler().postDelayed(new DelayedAction(10, this), 2000L);
        }
        GoogleMap currentMap = map;
        // The time overlay sits at z-index -5, above the offline tiles at -10, and fading is off
        // so tiles appear at once.
        if (currentMap != null && tileOverlay == null) {
            TileOverlayOptions options = new TileOverlayOptions();
            TimeTileProvider timeProvider = new TimeTileProvider(System.currentTimeMillis());
            options.tileProviderDelegate = new TileProviderAdapter(timeProvider);
            options.zIndex = -5.0F;
            options.fadeIn = false;
            tileOverlay = currentMap.addTileOverlay(options);
        }
        // Register map listeners through the map delegate
        RemoteProxy proxy1 = (GoogleMapProxy) map.delegate;
        try {
            CallbackStub stub = new CallbackStub(this, 2);
            Parcel parcel = proxy1.obtainParcel();
            ParcelHelper.writeStrongInterface(parcel, stub);
            proxy1.transactVoid(parcel, 31);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        RemoteProxy proxy2 = (GoogleMapProxy) map.delegate;
        try {
            CallbackStub stub = new CallbackStub(this, 0);
            Parcel parcel = proxy2.obtainParcel();
            ParcelHelper.writeStrongInterface(parcel, stub);
            proxy2.transactVoid(parcel, 30);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        RemoteProxy proxy3 = (GoogleMapProxy) map.delegate;
        try {
            CallbackStub stub = new CallbackStub(this, 6);
            Parcel parcel = proxy3.obtainParcel();
            ParcelHelper.writeStrongInterface(parcel, stub);
            proxy3.transactVoid(parcel, 29);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        RemoteProxy proxy4 = (GoogleMapProxy) map.delegate;
        try {
            CallbackStub stub = new CallbackStub(this, 5);
            Parcel parcel = proxy4.obtainParcel();
            ParcelHelper.writeStrongInterface(parcel, stub);
            proxy4.transactVoid(parcel, 28);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        RemoteProxy proxy5 = (GoogleMapProxy) map.delegate;
        try {
            CallbackStub stub = new CallbackStub(this, 3);
            Parcel parcel = proxy5.obtainParcel();
            ParcelHelper.writeStrongInterface(parcel, stub);
            proxy5.transactVoid(parcel, 37);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        // The built-in my-location button is turned off because the layout has its own
        // my_location_custom button. The four UiSettings transactions that follow each send one
        // int flag to the settings delegate under its own code.
        map.getUiSettings().disableMyLocationButton();
        // Toggle UI settings through the settings delegate
        UiSettings settings1 = map.getUiSettings();
        try {
            RemoteProxy settingsProxy = (UiSettingsProxy) settings1.delegate;
            Parcel parcel = settingsProxy.obtainParcel();
            parcel.writeInt(0);
            settingsProxy.transactVoid(parcel, 2);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        UiSettings settings2 = map.getUiSettings();
        try {
            RemoteProxy settingsProxy = (UiSettingsProxy) settings2.delegate;
            Parcel parcel = settingsProxy.obtainParcel();
            parcel.writeInt(0);
            settingsProxy.transactVoid(parcel, 1);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        UiSettings settings3 = map.getUiSettings();
        try {
            RemoteProxy settingsProxy = (UiSettingsProxy) settings3.delegate;
            Parcel parcel = settingsProxy.obtainParcel();
            parcel.writeInt(1);
            settingsProxy.transactVoid(parcel, 7);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        UiSettings settings4 = map.getUiSettings();
        try {
            RemoteProxy settingsProxy = (UiSettingsProxy) settings4.delegate;
            Parcel parcel = settingsProxy.obtainParcel();
            parcel.writeInt(0);
            settingsProxy.transactVoid(parcel, 18);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        System.out.println("debug 0");
        double lat;
        double lng;
        // With the "empty" extra the marker starts at 0,0; otherwise it starts at the lat/long
        // extras. The camera jumps there at zoom 6, the highest zoom the offline tiles cover.
        if (getIntent().getExtras().getBoolean("empty")) {
            lat = 0.0;
            lng = 0.0;
        } else {
            lat = getIntent().getExtras().getDouble("lat");
            lng = getIntent().getExtras().getDouble("long");
        }
        LatLng position = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position = position;
        markerOptions.rotation = 360.0F;
        map.moveCamera(CompatUtils.newLatLngZoom(position, 6.0F));
        // The icon is built once and cached in markerIcon, which refreshLocationMarker reuses.
        if (markerIcon == null) {
            markerIcon = loadScaledIcon(R.drawable.location_marker, 150, 150);
        }
        markerOptions.icon = markerIcon;
        markerOptions.anchorU = 0.5F;
        markerOptions.anchorV = 0.5F;
        markerOptions.draggable = true;
        markerOptions.zIndex = 100.0F;
        markerOptions.flat = true;
        locationMarker = map.addMarker(markerOptions);
        RemoteProxy proxy6 = (GoogleMapProxy) map.delegate;
        try {
            CallbackStub stub = new CallbackStub(this, 4);
            Parcel parcel = proxy6.obtainParcel();
            ParcelHelper.writeStrongInterface(parcel, stub);
            proxy6.transactVoid(parcel, 97);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        latInput = (TextInputEditText) findViewById(R.id.latText);
        latInput.setOnEditorActionListener(this);
        longInput = (TextInputEditText) findViewById(R.id.longText);
        longInput.setOnEditorActionListener(this);
        ((ImageButton) findViewById(R.id.compass)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.my_location_custom)).setOnClickListener(this);
        // Runs from 20 down to 0.5 over one second, speeding up towards the end.
        // AnimationUpdateHandler and AnimationEndHandler get every frame and the end, with this
        // activity as context.
        ValueAnimator animator = ValueAnimator.ofFloat(20.0F, 0.5F);
        animator.setDuration(1000L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdateHandler(2, this));
        animator.addListener(new AnimationEndHandler(3, this));
        animator.start();
        // Replaces the action-bar title with a clickable custom TextView, which setStatusText then
        // writes to. Its size comes from dp values times density, e.g. 64 dp is 128 px at density
        // 2, and it uses the theme's borderless ripple as background.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            titleView = new TextView(this);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine(true);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(20.0F);
            float density = getResources().getDisplayMetrics().density;
            titleView.setMinWidth((int) (64.0F * density));
            TextView view = titleView;
            int padding = (int) (density * 16.0F);
            view.setPadding(padding, 0, padding, 0);
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
            titleView.setBackgroundResource(value.resourceId);
            titleView.setClickable(true);
            titleView.setOnClickListener(new ViewClickHandler(2, this));
            bar.setCustomView(titleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        setStatusText(R.string.cancel);
        // Must run after locationMarker is added; finish sends a result only if the marker is no
        // longer here.
        startPosition = locationMarker.getPosition();
    }

    /**
     * Puts the location marker back into its usual state after a map-type switch or an arrow
     * update: cached icon, info window hidden, two int flags sent to the marker delegate, and
     * z-index 100 so it stays above the arrow. Does nothing before initMap has created the marker.
     */
    public final void refreshLocationMarker() {
        Marker marker = locationMarker;
        if (marker == null) {
            return;
        }
        if (markerIcon == null) {
            markerIcon = loadScaledIcon(R.drawable.location_marker, 150, 150);
        }
        marker.setIcon(markerIcon);
        locationMarker.hideInfoWindow();
        Marker marker1 = locationMarker;
        try {
            RemoteProxy proxy = (MarkerProxy) marker1.delegate;
            Parcel parcel = proxy.obtainParcel();
            parcel.writeInt(1);
            proxy.transactVoid(parcel, 9);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        Marker marker2 = locationMarker;
        try {
            RemoteProxy proxy = (MarkerProxy) marker2.delegate;
            Parcel parcel = proxy.obtainParcel();
            parcel.writeInt(1);
            proxy.transactVoid(parcel, 20);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        locationMarker.setZIndex(100.0F);
    }

    /**
     * Switches the sensor on or off to match compassMode. The listener is registered at game rate
     * only when compass mode is on and a device location is known. In every other case it is
     * unregistered and code 12 goes to the marker delegate. Does nothing if the marker, sensor
     * manager or rotation-vector sensor is missing.
     */
    public final void updateCompass() {
        System.out.println("runcompass debug");
        if (locationMarker != null) {
            SensorManager manager = sensorManager;
            if (manager != null) {
                Sensor sensor = rotationSensor;
                if (sensor != null) {
                    if (compassMode && currentLocation != null) {
                        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                        System.out.println("debug compass1");
                        return;
                    }
                    manager.unregisterListener(this);
                    Marker marker = locationMarker;
                    try {
                        RemoteProxy proxy = (MarkerProxy) marker.delegate;
                        proxy.transactVoid(proxy.obtainParcel(), 12);
                        return;
                    } catch (RemoteException e) {
                        ThrowHelper.rethrow(e);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Prefers the custom title view from initMap and falls back to the plain action-bar title;
     * with neither, the text is dropped.
     */
    public final void setStatusText(int resId) {
        TextView view = titleView;
        if (view != null) {
            view.setText(resId);
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    /**
     * Switches to the online map of the given type, such as 1 from the map-view item or 4 from
     * satellite. It sends code 94 to the map first, then removes the offline overlay and clears
     * offlineTileOverlay so that showOfflineMap can add a fresh one later.
     */
    public final void showOnlineMap(int mapType) {
        GoogleMap googleMap = map;
        if (googleMap == null) {
            return;
        }
        try {
            RemoteProxy proxy = (GoogleMapProxy) googleMap.delegate;
            proxy.transactVoid(proxy.obtainParcel(), 94);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        map.setMapType(mapType);
        TileOverlay overlay = offlineTileOverlay;
        if (overlay != null) {
            try {
                RemoteProxy proxy = (TileOverlayProxy) overlay.delegate;
                proxy.transactVoid(proxy.obtainParcel(), 1);
            } catch (RemoteException e) {
                ThrowHelper.rethrow(e);
                return;
            }
            offlineTileOverlay = null;
        }
        refreshLocationMarker();
    }

    /**
     * Switches to bundled tiles. The two floats sent first, 0 and 6, span the zoom levels getTile
     * answers. If the camera is zoomed in past 6, it is moved back to zoom 6 through a camera
     * update built by the factory. The old overlay is removed before the new one is added, the map
     * type becomes 0 so only the tiles show, and this activity serves them at z-index -10.
     */
    public final void showOfflineMap() {
        GoogleMap googleMap = map;
        if (googleMap == null) {
            return;
        }
        try {
            RemoteProxy proxy = (GoogleMapProxy) googleMap.delegate;
            Parcel parcel = proxy.obtainParcel();
            parcel.writeFloat(0.0F);
            proxy.transactVoid(parcel, 92);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        GoogleMap googleMap1 = map;
        try {
            RemoteProxy proxy = (GoogleMapProxy) googleMap1.delegate;
            Parcel parcel = proxy.obtainParcel();
            parcel.writeFloat(6.0F);
            proxy.transactVoid(parcel, 93);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        // Offline tiles only go up to zoom 6
        if (map.getCameraPosition().zoom > 6.0F) {
            GoogleMap googleMap2 = map;
            IObjectWrapper cameraUpdate;
            try {
                RemoteProxy factory = CompatUtils.cameraUpdateFactory;
                CompatUtils.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                Parcel parcel = factory.obtainParcel();
                parcel.writeFloat(6.0F);
                Parcel reply = factory.transact(parcel, 4);
                cameraUpdate = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                reply.recycle();
                CompatUtils.requireNotNull(cameraUpdate);
            } catch (RemoteException e) {
                ThrowHelper.rethrow(e);
                return;
            }
            try {
                RemoteProxy proxy = (GoogleMapProxy) googleMap2.delegate;
                Parcel parcel = proxy.obtainParcel();
                ParcelHelper.writeStrongInterface(parcel, cameraUpdate);
                proxy.transactVoid(parcel, 5);
            } catch (RemoteException e) {
                ThrowHelper.rethrow(e);
                return;
            }
        }
        TileOverlay overlay = offlineTileOverlay;
        if (overlay != null) {
            try {
                RemoteProxy proxy = (TileOverlayProxy) overlay.delegate;
                proxy.transactVoid(proxy.obtainParcel(), 1);
            } catch (RemoteException e) {
                ThrowHelper.rethrow(e);
                return;
            }
            offlineTileOverlay = null;
        }
        map.setMapType(0);
        GoogleMap googleMap2 = map;
        TileOverlayOptions options = new TileOverlayOptions();
        options.tileProviderDelegate = new TileProviderAdapter(this);
        options.zIndex = -10.0F;
        options.fadeIn = false;
        offlineTileOverlay = googleMap2.addTileOverlay(options);
        refreshLocationMarker();
    }

    /**
     * Writes the position into both text fields with formatCoordinate; it does nothing until both
     * fields exist, which is after initMap.
     */
    public final void updateCoordinateFields(LatLng position) {
        TextView view = latInput;
        if (view != null && longInput != null && position != null) {
            view.setText(formatCoordinate(position.latitude));
            longInput.setText(formatCoordinate(position.longitude));
        }
    }

    /**
     * Matches the map's my-location layer to locationGranted. Without permission it also drops
     * lastLocation. Enabling the layer can throw SecurityException if the permission is missing at
     * call time; that is logged and then ignored.
     */
    public final void updateLocationUI() {
        GoogleMap googleMap = map;
        if (googleMap == null) {
            Snackbar.make(findViewById(android.R.id.content), "map is not ready", Snackbar.LENGTH_LONG).show();
            return;
        }
        try {
            if (locationGranted) {
                googleMap.setMyLocationEnabled(true);
                map.getUiSettings().disableMyLocationButton();
                return;
            }
            googleMap.setMyLocationEnabled(false);
            map.getUiSettings().disableMyLocationButton();
            lastLocation = null;
            return;
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
            return;
        }
    }

    /**
     * Serves offline tiles from assets for zoom 0 to 6 only; other zoom levels get NO_TILE. The
     * file is read in 16 KB chunks into memory. A missing asset or a read failure leaves data null
     * and also gives NO_TILE, and both streams are always closed.
     */
    @Override
    public final Tile getTile(int x, int y, int zoom) {
        float zoomLevel = zoom;
        Tile noTile = TileProvider.NO_TILE;
        if (zoomLevel < 0.0F || zoomLevel > 6.0F) {
            return noTile;
        }
        byte[] data = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = getAssets().open(tilePath(x, y, zoom));
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            while (true) {
                int read = in.read(buffer, 0, 16384);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            out.flush();
            data = out.toByteArray();
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {}
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {}
            }
        }
        // Each tile is handed over as 256x256 PNG bytes, taken straight from the asset file.
        return data != null ? new Tile(256, 256, data) : noTile;
    }

    /**
     * Sets the result before the real finish so that every exit path reports back. Without
     * returnResult, or when the marker is missing or still at startPosition, the result is
     * RESULT_CANCELED. Otherwise the result code is 1, with "lat" and "long" extras and a
     * "locality" string rounded to three decimals, e.g. 24.46789 becomes round(24467.89)/1000 =
     * 24.468.
     */
    @Override
    public final void finish() {
        Intent intent = new Intent();
        if (!returnResult) {
            setResult(RESULT_CANCELED, intent);
            super.finish();
            return;
        }
        Marker marker = locationMarker;
        LatLng start;
        if (marker != null && (start = startPosition) != null && !start.equals(marker.getPosition())) {
            intent.putExtra("lat", locationMarker.getPosition().latitude);
            intent.putExtra("long", locationMarker.getPosition().longitude);
            LatLng position = locationMarker.getPosition();
            intent.putExtra("locality",
                    Math.round(position.latitude * 1000.0) / 1000.0 + ", " + Math.round(position.longitude * 1000.0) / 1000.0);
            setResult(1, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        super.finish();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the LOW accuracy level prompts the calibration snackbar; other levels pass
        // silently.
        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            Snackbar.make(findViewById(android.R.id.content), R.string.calibration, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Of the two buttons wired to this listener, my_location_custom asks for a fresh device
     * location and sets the follow flags. Any other ImageButton is the compass button. With a
     * known location, it toggles compass mode when that mode is already on or the marker sits
     * exactly on the device position. Otherwise it turns compass mode on and asks for the
     * location, and onNewLocation starts the compass once it runs with the mode set.
     */
    @Override
    public void onClick(View v) {
        System.out.println("onClick debug");
        if (v.getId() == R.id.my_location_custom) {
            myLocationClicked = true;
            followRequested = true;
            getDeviceLocation();
            return;
        }
        if (v instanceof ImageButton) {
            System.out.println("onClick debug imagebutton");
            if (currentLocation != null && (compassMode || locationMarker.getPosition().equals(currentLocation))) {
                System.out.println("onClick debug out of condition1");
                compassMode ^= true;
                updateCompass();
                return;
            }
            System.out.println("onClick debug condition1");
            compassMode = true;
            getDeviceLocation();
        }
    }

    /**
     * DynamicColors and EdgeToEdge run before super.onCreate so that the theme and window changes
     * apply when the content view is created. The same online check as in initMap decides whether
     * InitRunnable mode 0 is posted after 5 seconds. InitRunnable mode 1 is posted to the map
     * view, so it runs after that view is attached.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        DynamicColors.applyToActivityIfAvailable(this);
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_map);
        View view = findViewById(R.id.map_root);
        view.requestFocus();
        WindowInsetsHelper.applyInsets(view);
        locationClient = new LocationClient(this, this, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        new LatLng(24.5, 44.4);
        PrayLocation.loadPrayList(this);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = false;
        if (activeNetworkInfo != null) {
            NetworkInfo.State state = activeNetworkInfo.getState();
            connected = state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
        }
        if (!connected) {
            new Handler().postDelayed(new InitRunnable(this, 0), 5000L);
        }
        findViewById(R.id.map).post(new InitRunnable(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Action 5 (IME_ACTION_NEXT) from the latitude field moves focus to longitude with its text
     * selected. Apart from that, only action 6 (IME_ACTION_DONE) or an Enter key-up (key code 66,
     * action 1) applies the coordinates; anything else returns false so the framework handles it.
     * Once parsing is attempted, the event is always consumed, even when the input is rejected.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == 5 && textView == latInput) {
            longInput.requestFocus();
            longInput.selectAll();
            return true;
        }
        if (actionId != 6 && (event == null || event.getKeyCode() != 66 || event.getAction() != 1)) {
            return false;
        }
        try {
            double lat = parseCoordinate(latInput.getText() == null ? "" : latInput.getText().toString());
            double lng = parseCoordinate(longInput.getText() != null ? longInput.getText().toString() : "");
            // Values outside ±90 latitude or ±180 longitude, or NaN, show the "wrong" snackbar
            // instead of moving the marker.
            if (lat >= -90.0 && lat <= 90.0 && lng >= -180.0 && lng <= 180.0) {
                LatLng position = new LatLng(lat, lng);
                Marker marker = locationMarker;
                if (marker != null && map != null) {
                    LatLng current = marker.getPosition();
                    // Differences within 1e-6 degrees on both axes count as no change: the fields
                    // are just rewritten in normalised form, e.g. "12.500" becomes "12.5". A real
                    // change moves the marker, keeps the current zoom, and redraws the line and
                    // arrow for the new point.
                    if (!(Math.abs(current.latitude - lat) > 1e-06) && !(Math.abs(current.longitude - lng) > 1e-06)) {
                        updateCoordinateFields(position);
                    } else {
                        locationMarker.setPosition(position);
                        GoogleMap googleMap = map;
                        googleMap.moveCamera(CompatUtils.newLatLngZoom(position, googleMap.getCameraPosition().zoom));
                        drawQiblaLine(position);
                        updateQiblaMarker(position);
                        setStatusText(R.string.done);
                    }
                    latInput.clearFocus();
                    longInput.clearFocus();
                }
                return true;
            }
            Snackbar.make(findViewById(android.R.id.content), R.string.wrong, Snackbar.LENGTH_SHORT).show();
            return true;
        } catch (NumberFormatException e) {
            Snackbar.make(findViewById(android.R.id.content), R.string.wrong, Snackbar.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * The home button cancels and finishes. The three map items switch tiles only when the map
     * exists, and otherwise fall through to return false. The help items open ImageDialog with
     * group 2 or a text dialog.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            System.out.println("home");
            returnResult = false;
            finish();
            return true;
        }
        if (itemId == R.id.offline) {
            if (map != null) {
                showOfflineMap();
                return true;
            }
        } else if (itemId == R.id.mapView) {
            if (map != null) {
                showOnlineMap(1);
                return true;
            }
        } else if (itemId == R.id.satellite) {
            if (map != null) {
                showOnlineMap(4);
                return true;
            }
        } else {
            if (itemId != R.id.rotate) {
                if (itemId == R.id.mhelp_image) {
                    startActivity(new Intent(this, ImageDialog.class).putExtra("group", 2));
                    return true;
                }
                if (itemId == R.id.mhelp_text) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.instruction);
                    builder.setMessage(R.string.helptextmap);
                    builder.setPositiveButton(R.string.close, new NoOpClickListener());
                    builder.setNegativeButton(null, null);
                    builder.show();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
            // Reads the marker's current rotation (code 23) and turns it back 45 degrees. The
            // marker starts at 360, so the first press gives 315. Java's % keeps the sign, so a
            // rotation of 30 gives -15.
            Marker marker = locationMarker;
            if (marker != null) {
                float rotation;
                try {
                    RemoteProxy proxy = (MarkerProxy) marker.delegate;
                    Parcel reply = proxy.transact(proxy.obtainParcel(), 23);
                    rotation = reply.readFloat();
                    reply.recycle();
                } catch (RemoteException e) {
                    ThrowHelper.rethrow(e);
                    return false;
                }
                marker.setRotation((rotation - 45.0F) % 360.0F);
                return true;
            }
        }
        return false;
    }

    /**
     * Unregisters only in compass mode, matching onResume, which registers only in compass mode.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (compassMode) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * locationGranted is cleared first, so a request code other than 1 also leaves location off.
     * Any single granted entry is enough, so fine or coarse location both count.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationGranted = false;
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    locationGranted = true;
                    updateLocationUI();
                    getDeviceLocation();
                    return;
                }
            }
        }
        // When neither location permission may show a rationale any more, the dialog offers only
        // settings (mode 2). Otherwise it offers retry (mode 0) and settings (mode 3).
        locationGranted = false;
        updateLocationUI();
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.location_permission_unavailable_title);
            builder.setMessage(R.string.location_permission_unavailable_desc);
            builder.setPositiveButton(R.string.open_settings, new MapDialogListener(this, 2));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.location_permission_not_granted_title);
        builder.setMessage(R.string.location_permission_not_granted_desc);
        builder.setPositiveButton(R.string.try_again, new MapDialogListener(this, 0));
        builder.setNeutralButton(R.string.open_settings, new MapDialogListener(this, 3));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (compassMode) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Turns the camera to the device heading and says whether it faces the qibla point. Processing
     * runs at most once per 100 ms and only after a device location is known. The camera keeps its
     * target, zoom and tilt and takes the true heading as its bearing: an azimuth of 10 with a
     * declination of 3 gives 13.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        long currentTimeMillis = System.currentTimeMillis();
        // Throttle updates to one every 100 ms
        if (currentTimeMillis - lastSensorTime > 100L) {
            lastSensorTime = currentTimeMillis;
            if (currentLocation != null && event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                float[] values = event.values;
                float[] matrix = rotationMatrix;
                SensorManager.getRotationMatrixFromVector(matrix, values);
                float[] orientation = new float[3];
                SensorManager.getOrientation(matrix, orientation);
                // Azimuth from getOrientation is in radians, -pi to pi. Changes of 2 degrees or
                // less, the short way round, are ignored to stop the camera jittering. lastBearing
                // is still updated below on every throttled event.
                if (Math.abs(Math.IEEEremainder(Math.toDegrees(orientation[0]) - lastBearing, 360.0)) > 2.0) {
                    float bearing = (float) Math.toDegrees(orientation[0]) + magneticDeclination;
                    CameraPosition position = map.getCameraPosition();
                    CompatUtils.checkNotNull(position, "previous must not be null.");
                    LatLng target = position.target;
                    float zoom = position.zoom;
                    float tilt = position.tilt;
                    CameraPosition newPosition = new CameraPosition(target, zoom, tilt, bearing);
                    GoogleMap googleMap = map;
                    IObjectWrapper cameraUpdate;
                    try {
                        RemoteProxy factory = CompatUtils.cameraUpdateFactory;
                        CompatUtils.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                        Parcel parcel = factory.obtainParcel();
                        ParcelHelper.writeParcelable(parcel, newPosition);
                        Parcel reply = factory.transact(parcel, 7);
                        cameraUpdate = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                        reply.recycle();
                        CompatUtils.requireNotNull(cameraUpdate);
                    } catch (RemoteException e) {
                        ThrowHelper.rethrow(e);
                        return;
                    }
                    try {
                        RemoteProxy proxy = (GoogleMapProxy) googleMap.delegate;
                        Parcel parcel = proxy.obtainParcel();
                        ParcelHelper.writeStrongInterface(parcel, cameraUpdate);
                        proxy.transactVoid(parcel, 4);
                    } catch (RemoteException e) {
                        ThrowHelper.rethrow(e);
                        return;
                    }
                    // IEEEremainder keeps the comparison right across ±180: a bearing of 178
                    // against a qibla bearing of -179 differs by 357, which wraps to -3, and that
                    // counts as found. On a match the device vibrates for 500 ms; either way the
                    // marker's info window is shown with the matching text.
                    double qibla = bearingToQibla(currentLocation);
                    // The true heading the camera got is compared with the true bearing from
                    // bearingToQibla, the short way round. The "found" window is any heading
                    // within 5 degrees either side.
                    if (Math.abs(Math.IEEEremainder(bearing - qibla, 360.0)) < 5.0) {
                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500L);
                        locationMarker.setTitle(getResources().getString(R.string.found));
                        locationMarker.showInfoWindow();
                    } else {
                        locationMarker.setTitle(getResources().getString(R.string.searching));
                        locationMarker.showInfoWindow();
                    }
                }
                lastBearing = Math.toDegrees(orientation[0]);
            }
        }
    }

    /**
     * Clearing compassMode here means that the onResume after a return from the background leaves
     * the sensor off until the compass button is pressed again.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (compassMode) {
            sensorManager.unregisterListener(this);
            compassMode = false;
        }
    }

    /**
     * Points the arrow along the great circle from location towards the qibla point. It takes a
     * point a tiny fraction (0.0001) along the GreatCircle and works out the bearing between the
     * two. Negating and adding 180 turns the atan2 result into a heading from 0 to 360. Example:
     * at the equator, with the next point just north, y is 0 and x is -sin ε, so atan2 gives 180,
     * then -180, then 0, which is north.
     */
    public final void updateQiblaMarker(LatLng location) {
        LatLng next = new GreatCircle(29, location).interpolate(0.0001);
        double lng1 = Math.toRadians(location.longitude);
        double lng2 = Math.toRadians(next.longitude);
        double lat1 = Math.toRadians(location.latitude);
        double lat2 = Math.toRadians(next.latitude);
        double lngDif = lng2 - lng1;
        double y = Math.sin(lngDif);
        double cos = Math.cos(lat2);
        double x1 = Math.tan(lat1) * cos;
        double sin = Math.sin(lat2);
        float rotation = (float) Math.toDegrees(Math.atan2(y, x1 - Math.cos(lngDif) * sin)) * -1.0F + 180.0F;
        Marker marker = directionMarker;
        // The first call creates the arrow at z-index 10, under the location marker. Later calls
        // reuse it and only update icon, rotation, position and z-index. The 600x600 icon is
        // decoded again on every call because it is not cached.
        if (marker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position = location;
            options.rotation = rotation;
            options.icon = loadScaledIcon(R.drawable.qib_seq_small, 600, 600);
            options.anchorU = 0.5F;
            options.anchorV = 0.5F;
            options.zIndex = 10.0F;
            options.flat = true;
            directionMarker = map.addMarker(options);
        } else {
            marker.hideInfoWindow();
            directionMarker.setIcon(loadScaledIcon(R.drawable.qib_seq_small, 600, 600));
            directionMarker.setRotation(rotation);
            directionMarker.setPosition(location);
            directionMarker.setZIndex(10.0F);
        }
        // This order is needed: refreshLocationMarker puts the location marker back on top, and
        // the fields then show the position that was just drawn.
        refreshLocationMarker();
        updateCoordinateFields(location);
    }

    /**
     * Removes the previous line, if any, before building the new one. The new line has 101 points:
     * location, then 99 points along the GreatCircle at fractions 0.01 to 0.99, then the exact
     * fixed endpoint. Geodesic is off, so the map joins these points with straight segments. The
     * polyline is created empty through code 9 and its points are set through code 3, and pathLine
     * is replaced only when both steps succeed.
     */
    public final void drawQiblaLine(LatLng location) {
        Polyline line = pathLine;
        int i = 1;
        if (line != null) {
            try {
                RemoteProxy proxy = (PolylineProxy) line.delegate;
                proxy.transactVoid(proxy.obtainParcel(), 1);
            } catch (RemoteException e) {
                ThrowHelper.rethrow(e);
                return;
            }
        }
        GreatCircle path = new GreatCircle(29, location);
        ArrayList<LatLng> points = new ArrayList<>();
        points.add(location);
        for (; i < 100; i++) {
            points.add(path.interpolate(i / 100.0));
        }
        points.add(new LatLng(21.42251, 39.826212));
        GoogleMap googleMap = map;
        PolylineOptions options = new PolylineOptions();
        options.width = 6.0F;
        options.color = Color.RED;
        options.geodesic = false;
        options.zIndex = 1.0F;
        Polyline newLine;
        try {
            RemoteProxy proxy = (GoogleMapProxy) googleMap.delegate;
            Parcel parcel = proxy.obtainParcel();
            ParcelHelper.writeParcelable(parcel, options);
            Parcel reply = proxy.transact(parcel, 9);
            IBinder binder = reply.readStrongBinder();
            PolylineDelegate delegate;
            if (binder == null) {
                delegate = null;
            } else {
                // A binder from this same process gives its local delegate directly; any other
                // binder is wrapped in a PolylineProxy for the named interface.
                IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                delegate = local instanceof PolylineDelegate ? (PolylineDelegate) local
                        : new PolylineProxy(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 3);
            }
            reply.recycle();
            newLine = new Polyline(delegate);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        try {
            RemoteProxy proxy = (PolylineProxy) newLine.delegate;
            Parcel parcel = proxy.obtainParcel();
            parcel.writeTypedList(points);
            proxy.transactVoid(parcel, 3);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        pathLine = newLine;
    }

    /**
     * Asks the location client for the last known location only when permission is granted. The
     * success listener is tied to this activity's lifecycle and gets a LocationCallbackHandler
     * bound to this activity. Without permission it only logs, and SecurityException is logged
     * too.
     */
    public final void getDeviceLocation() {
        System.out.println("getDeviceLocation debug");
        try {
            if (locationGranted) {
                System.out.println("getDeviceLocation permission is granted");
                LocationClient client = locationClient;
                ApiCallBuilder builder = ApiCallBuilder.builder();
                builder.features = Features.LAST_LOCATION_FEATURES;
                builder.methodKey = 2414;
                client.doRead(0, builder.build()).addOnSuccessListener(this, new LocationCallbackHandler(this));
                return;
            }
            System.out.println("getDeviceLocation permission is not granted");
            return;
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
            return;
        }
    }

    /**
     * Decodes the drawable, scales it to the given pixel size without filtering and sends the
     * bitmap to the bitmap descriptor factory under code 6, wrapping the reply in a
     * BitmapDescriptor. The factory must already be set up, or the not-initialized check fails.
     * Nothing is cached here, so callers such as refreshLocationMarker keep their own copy.
     */
    public final BitmapDescriptor loadScaledIcon(int resId, int width, int height) {
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), width, height, false);
        CompatUtils.checkNotNull(bitmap, "image must not be null");
        try {
            IBitmapDescriptorFactoryDelegate factory = BitmapDescriptorFactoryHolder.delegate;
            CompatUtils.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
            RemoteProxy proxy = (BitmapDescriptorFactoryProxy) factory;
            Parcel parcel = proxy.obtainParcel();
            ParcelHelper.writeParcelable(parcel, bitmap);
            Parcel reply = proxy.transact(parcel, 6);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
            reply.recycle();
            return new BitmapDescriptor(wrapper, 0);
        } catch (RemoteException e) {
            ThrowHelper.rethrow(e);
            return null;
        }
    }
}
