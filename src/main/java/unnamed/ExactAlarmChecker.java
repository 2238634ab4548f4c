package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

/**
 * Whether prayer alarms may be exact, and what the app does when they may not.
 */
public final class ExactAlarmChecker {

    /**
     * Exact alarms need the user's permission from Android 12 (API 31); before that they are
     * always allowed.
     */
    public static boolean canScheduleExactAlarms(Context context) {
        // The check short-circuits, so below API 31 the AlarmManager method, which those versions
        // lack, is never called.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    /**
     * Called from receivers too, so it only logs.
     */
    public static void onSchedulingBlocked(Context context) {
        Log.w("ExactAlarmChecker", "Prayer alarms not scheduled: exact alarms or notifications are not allowed");
    }

    /**
     * Opens the exact-alarm permission screen for this app; when exact alarms are already allowed
     * it is the notifications that are off, so their settings screen opens instead.
     */
    public static void openAlarmSettings(Activity activity) {
        Intent intent;
        if (!canScheduleExactAlarms(activity)) {
            // The package URI opens this app's own entry instead of the list of all apps.
            intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName()));
        } else {
            // This action takes the package as an extra, not as a URI.
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }
        // No result comes back from the settings screen, so the permission has to be checked again
        // afterwards.
        activity.startActivity(intent);
    }

    /**
     * A Toast, so the message still shows over the settings screen opened just before.
     */
    public static void showMessage(Activity activity, int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns automatic location off when its permission was refused.
     */
    public static void disableAutoLocation(Activity activity) {
        // The flag is written first, so the stored value is already off when the settings switch
        // is redrawn from it.
        activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("auto_location", false).apply();
        // Removes the updates through the same PendingIntent they were registered with.
        LocationToggler.disable(activity);
    }
}
