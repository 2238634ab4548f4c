package unnamed;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.evvara.skyprayers.AutoLocationReceiver;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

/**
 * Starts and stops the periodic location updates behind automatic location.
 */
public final class LocationToggler {

    /**
     * Asks for location access first (request 102), then on API 29+ for background access (103);
     * the activity calls this again when the answer is yes. With both granted, updates go to
     * AutoLocationReceiver every five minutes, or every minute in debug mode, which is why the
     * debug switch registers again. fromSettings only tells the callers apart.
     */
    public static void enable(FragmentActivity activity, boolean fromSettings) {
        // Either fine or coarse access is enough. Access is asked for only when both are missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
            return;
        }
        // Background access exists from API 29 and is asked for separately, after foreground
        // access is held.
        if (Build.VERSION.SDK_INT >= 29
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 103);
            return;
        }
        boolean isDebug = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("debug_location", false);
        // Interval in milliseconds: 60000 is one minute in debug mode, 300000 is five minutes
        // otherwise.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, isDebug ? 60000 : 300000).build();
        // Registering again with the same PendingIntent replaces the earlier request, which is how
        // a new interval takes effect.
        new LocationClient(activity).requestLocationUpdates(request, locationUpdateIntent(activity));
    }

    /**
     * The broadcast auto-location updates go to; mutable so the client can add each fix to it.
     * Registering and removing must use the same one.
     */
    static PendingIntent locationUpdateIntent(Context context) {
        Intent intent = new Intent(context, AutoLocationReceiver.class).setAction("com.evvara.skyprayers.LOCATION_UPDATE");
        // The same class, action and request code 0 give the same PendingIntent on every call.
        // disable() relies on that.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void disable(Context context) {
        new LocationClient(context).removeLocationUpdates(locationUpdateIntent(context));
    }
}
