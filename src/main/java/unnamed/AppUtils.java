package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvara.skyprayers.AutoLocationReceiver;
import com.google.android.material.color.DynamicColors;

public final class AppUtils {

    /** The theme call made before super.onCreate: wallpaper colours where the system offers them. */
    public static void applyTheme(Activity activity) {
        DynamicColors.applyToActivityIfAvailable(activity);
    }

    /**
     * The broadcast auto-location updates go to; mutable so the client can add each fix to it.
     * Registering and removing must use the same one.
     */
    static PendingIntent locationUpdateIntent(Context context) {
        Intent intent = new Intent(context, AutoLocationReceiver.class).setAction("com.evvara.skyprayers.LOCATION_UPDATE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void stopLocationUpdates(Context context) {
        new LocationClient(context).removeLocationUpdates(locationUpdateIntent(context));
    }
}
