/*
 * Drives the map-picking activity MainMap through Robolectric and reads what it drew by casting
 * the map's delegate binder to MapRenderer. That object holds markers, polylines, camera, UI
 * settings and tile overlays. The tests cover typed coordinates with the great-circle line to the
 * Kaaba, a dragged marker returned to MainActivity, and the compass turning the camera from
 * rotation-vector events. They also cover the offline tile overlay. open must run before renderer
 * is read, and idle follows each action so posted work settles before the model is checked.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.util.List;

import unnamed.MapRenderer;

@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    /**
     * Endpoint the Qibla polyline must end on; the line's last point is compared to it exactly.
     */
    private static final LatLng KAABA = new LatLng(21.42251, 39.826212);
    private final Application app = RuntimeEnvironment.getApplication();

    private MainMap open(Intent intent) {
        // setup carries the activity through create, start and resume, so the map exists before
        // renderer reads it.
        MainMap activity = Robolectric.buildActivity(MainMap.class, intent).setup().get();
        idle();
        return activity;
    }

    private static MapRenderer renderer(MainMap activity) {
        // Under Robolectric the map's delegate binder is the MapRenderer instance, so the cast
        // exposes what the activity asked the map to show.
        return (MapRenderer) activity.map.delegate.asBinder();
    }

    /**
     * Depth-first search for the Material snackbar's text view anywhere under view; returns the
     * first text found, or null when no snackbar is attached.
     */
    private static String snackbarText(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return text(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snackbarText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    @Test
    public void typedCoordinatesDrawTheLineToTheKaabaAndTheDirectionMarker() {
        MainMap activity = open(new Intent(app, MainMap.class).putExtra("empty", true));
        MapRenderer map = renderer(activity);
        // With the empty extra the marker starts at 0,0, and the compass, zoom controls, location
        // button and map toolbar are all switched off.
        assertEquals(new LatLng(0, 0), map.markers.get(0).options.position);
        MapRenderer.UiSettingsModel ui = map.uiSettings;
        assertFalse(ui.compassEnabled || ui.zoomControlsEnabled || ui.myLocationButtonEnabled || ui.mapToolbarEnabled);

        // A latitude of 95 lies outside -90..90, so editor action 6 (the IME done action) shows
        // the wrong-input snackbar and draws no line.
        activity.latInput.setText("95");
        activity.longInput.setText("10");
        activity.longInput.onEditorAction(6);
        idle();
        assertEquals(activity.getString(R.string.wrong), snackbarText(activity.getWindow().getDecorView()));
        assertTrue(map.polylines.isEmpty());

        activity.latInput.setText("40.7128");
        // The longitude is typed with the Unicode minus sign U+2212, which must still be read as
        // -74.006.
        activity.longInput.setText("\u221274.006");
        activity.longInput.onEditorAction(6);
        idle();
        LatLng newYork = new LatLng(40.7128, -74.006);
        assertEquals(newYork, map.markers.get(0).options.position);
        assertEquals(newYork, map.camera.target);
        List<LatLng> line = map.polylines.get(0).points;
        // 101 points make 100 equal steps, so index 25 is a quarter of the way and index 100 is
        // the Kaaba.
        assertEquals(101, line.size());
        assertEquals(newYork, line.get(0));
        assertEquals(KAABA, line.get(100));
        // A quarter of the way lies on the great circle, a quarter of its length from New York.
        double total = arc(newYork, KAABA);
        // Both arcs must match to 1e-9 radians, so the points have to follow the great circle
        // itself, not a straight line in latitude and longitude.
        assertEquals(total / 4, arc(newYork, line.get(25)), 1e-9);
        assertEquals(total * 3 / 4, arc(line.get(25), KAABA), 1e-9);
        MapRenderer.MarkerModel direction = map.markers.get(1);
        assertEquals(newYork, direction.options.position);
        // The direction marker sits on New York and is rotated to within a degree of 58.5, the
        // initial great-circle bearing from there toward the Kaaba.
        assertEquals(58.5, direction.options.rotation, 1.0);
        assertEquals(activity.getString(R.string.done), text(activity.titleView));

        // Up leaves without a place, though the marker moved.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Result code 0 is Activity.RESULT_CANCELED, and the result intent carries no lat extra.
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("lat"));
    }

    @Test
    public void aDraggedMarkerIsReturnedByDone() {
        // With London saved, the new-place action opens MainMap at London's coordinates, taken
        // here from the next activity started for result.
        savePlace("London", 51.5074, -0.1278);
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_new);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        MainMap activity = open(request);
        MapRenderer map = renderer(activity);
        MapRenderer.MarkerModel marker = map.markers.get(0);
        assertEquals(new LatLng(51.5074, -0.1278), marker.options.position);
        LatLng damascus = new LatLng(33.5138, 36.2765);
        // Dragging moves the marker and redraws the line, whose first point becomes the drop
        // point.
        map.dragMarker(marker, damascus);
        assertEquals(damascus, map.polylines.get(0).points.get(0));
        // Clicking the title acts as done: result code 1, with lat and long extras holding the
        // dragged position.
        activity.titleView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(damascus.latitude, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(damascus.longitude, result.getDoubleExtra("long", 0), 1e-9);
    }

    /** Turns the device to a magnetic azimuth (degrees), as the rotation-vector sensor reports it. */
    private static void face(MainMap activity, SensorManager sensors, Sensor rotation, double azimuth) {
        // A rotation about the vertical axis only, with the angle negated so the reported azimuth
        // equals the argument; e.g. 90 gives half = -pi/4 and values (0, 0, -0.707, 0.707).
        double half = Math.toRadians(-azimuth) / 2;
        activity.lastSensorTime = 0L; // onSensorChanged takes one event per 100 ms of wall time
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0F, 0F, (float) Math.sin(half), (float) Math.cos(half)}).build());
    }

    @Test
    public void compassTurnsTheCameraAndSaysFoundWhenFacingTheQibla() {
        // Location permission plus a last known GPS fix in London let the compass-mode activity
        // start its marker on London.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);

        MainMap activity = open(new Intent(app, MainMap.class).putExtra("empty", true).putExtra("compass", true));
        MapRenderer map = renderer(activity);
        assertEquals(new LatLng(51.5074, -0.1278), map.markers.get(0).options.position);
        // The activity itself is the registered sensor listener, so the events sent by face reach
        // its onSensorChanged.
        assertTrue(shadowOf(sensors).hasListener(activity));
        // The declination for London now lets the test predict the true bearing from a magnetic
        // azimuth.
        float declination = new GeomagneticField(51.5074F, -0.1278F, 0F, System.currentTimeMillis()).getDeclination();

        for (double azimuth : new double[]{119.0, 10.0}) {
            face(activity, sensors, rotation, azimuth);
            // Magnetic azimuth plus declination, normalised to 0..360; e.g. with a declination of
            // 1 degree, 119 gives 120. The camera bearing is normalised the same way and must
            // match to 0.1 degree.
            double expected = (azimuth + declination + 360.0) % 360.0;
            assertEquals(expected, (map.camera.bearing + 360.0) % 360.0, 0.1);
            // Facing 119 degrees magnetic from London counts as found; 10 degrees counts as
            // searching.
            assertEquals(activity.getString(azimuth == 119.0 ? R.string.found : R.string.searching), map.markers.get(0).title);
        }

        // Yaroslavl: the Qibla is just past 180 degrees true and the declination is about 11 degrees;
        // a true heading 3 degrees short of the Qibla is "found".
        LatLng yaroslavl = new LatLng(57.6261, 39.8845);
        // onNewLocation is static and moves the activity's reference point to Yaroslavl before the
        // next sensor event.
        MainMap.onNewLocation(activity, yaroslavl);
        declination = new GeomagneticField(57.6261F, 39.8845F, 0F, System.currentTimeMillis()).getDeclination();
        // Subtracting the declination turns the wanted true heading, three degrees short of
        // bearingToQibla, back into the magnetic azimuth the sensor reports.
        face(activity, sensors, rotation, MainMap.bearingToQibla(yaroslavl) - 3.0 - declination);
        assertEquals(activity.getString(R.string.found), map.markers.get(0).title);
    }

    @Test
    public void offlineMapServesBundledTilesAndNoTileForMissingOnes() throws Exception {
        // The map opens at given coordinates, then the offline menu item switches it to bundled
        // tiles.
        MainMap activity = open(new Intent(app, MainMap.class).putExtra("lat", 48.85).putExtra("long", 2.35));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.offline));
        MapRenderer map = renderer(activity);
        // Map type 0 shows no base map, and zoom is clamped to 0..6.
        assertEquals(0, map.mapType);
        assertEquals(0F, map.minZoom, 0F);
        assertEquals(6F, map.maxZoom, 0F);
        MapRenderer.TileOverlayModel offline = null;
        for (MapRenderer.TileOverlayModel overlay : map.tileOverlays) {
            // The offline overlay is told apart from any other overlay by its z-index of -10.
            if (overlay.options.zIndex == -10F) offline = overlay;
        }

        // getTile takes x, y and zoom, so tile (1, 0) at zoom 1 must carry the bytes of asset
        // Tiles/1/1/0.png, laid out as zoom/x/y.
        Tile bundled = offline.getTile(1, 0, 1);
        try (InputStream in = app.getAssets().open("Tiles/1/1/0.png")) {
            assertArrayEquals(in.readAllBytes(), bundled.data);
        }
        assertEquals(256, bundled.width);
        // A tile absent at zoom 3 and any tile at zoom 7, past the maximum, both return the
        // no-tile value: width -1 and null data.
        for (Tile missing : new Tile[]{offline.getTile(5, 5, 3), offline.getTile(0, 0, 7)}) {
            assertEquals(-1, missing.width);
            assertNull(missing.data);
        }
    }

    /** Central angle in radians (haversine). */
    private static double arc(LatLng a, LatLng b) {
        // h = sin^2(dLat/2) + cos(lat1) cos(lat2) sin^2(dLng/2), and the angle is 2 asin(sqrt h);
        // inputs are in degrees and are converted here.
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.sqrt(h));
    }
}
