// Stand-in for Google Play services' fused location provider (the FusedLocationProviderClient a
// GoogleApi builds): it answers from android.location.LocationManager.
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class LocationClient {

    /**
     * Each LocationManager's update listeners by the PendingIntent they deliver to, shared by the
     * clients of one application. Both held weakly: the clients and their registered listeners
     * hold the map, so it goes with the application.
     */
    private static final Map<LocationManager, WeakReference<Map<PendingIntent, LocationListener>>> LISTENERS = new WeakHashMap<>();

    private final Context context;
    private final LocationManager locationManager;
    private final Map<PendingIntent, LocationListener> listeners;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        WeakReference<Map<PendingIntent, LocationListener>> shared = LISTENERS.get(locationManager);
        Map<PendingIntent, LocationListener> map = shared == null ? null : shared.get();
        if (map == null) {
            map = new HashMap<>();
            LISTENERS.put(locationManager, new WeakReference<>(map));
        }
        listeners = map;
    }

    public LocationClient(Activity activity, Context context, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
        this(context);
    }

    /** The only call the app builds is getLastLocation (method key 2414). */
    public Task<Location> doRead(int method, ApiCallBuilder call) {
        // Ignores method and call and always reads the last location, unlike GoogleApi.doRead,
        // which runs the call it is given.
        return getLastLocation(null);
    }

    /**
     * The newest last known fix of the enabled providers, or a null result when there is none.
     * Throws SecurityException without location permission.
     */
    public Task<Location> getLastLocation(LastLocationRequest request) {
        // request is ignored here, whereas the fused provider applies the age limit it carries.
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return Tasks.forResult(best);
    }

    /**
     * Sends each fix to the PendingIntent as the LocationResult extra that
     * LocationResult.extractResult reads, replacing an earlier registration of the same intent.
     */
    public void requestLocationUpdates(LocationRequest request, final PendingIntent intent) {
        // Returns nothing, where the real client returns a Task; the priority only chooses one
        // provider.
        removeLocationUpdates(intent);
        String provider = request.getPriority() != Priority.PRIORITY_HIGH_ACCURACY
                && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                SafeParcelableSerializer.serializeToIntentExtra(LocationResult.create(Collections.singletonList(location)),
                        fillIn, "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES");
                try {
                    intent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(intent);
                }
            }

            // Declared for API levels before 30, where these have no default.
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
        locationManager.requestLocationUpdates(provider, request.getIntervalMillis(),
                request.getMinUpdateDistanceMeters(), listener, Looper.getMainLooper());
        listeners.put(intent, listener);
    }

    public void removeLocationUpdates(PendingIntent intent) {
        LocationListener listener = listeners.remove(intent);
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
