package unnamed;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.evvara.skyprayers.LocationRemover;
import com.evvara.skyprayers.MainActivity;
import com.evvara.skyprayers.R;

/**
 * The buttons of MainActivity's own dialogs. kind picks the button: 0 rate the app, 1 delete the
 * current location, 2 enable travel mode, 3 and 4 the location-permission prompt (Cancel, OK),
 * 5 and 6 the notification-permission prompt (Cancel, OK).
 */
public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainDialogListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                StoreListing.open(activity);
                return;
            case 1:
                // After the removal the pager goes back to the page before the removed one.
                int idx = activity.getCurrentPageIndex();
                // Removing page 3 shows page 2; removing page 0 stays on page 0.
                new LocationRemover(this, idx, Math.max(0, idx - 1)).run();
                return;
            case 2:
                activity.setFlightMode(true);
                return;
            case 3:
                // Without the location prompt, the first-run flow goes on as after its answer.
                if (!activity.ensureNotificationPermission()) activity.showDeferredHint();
                return;
            case 4:
                // Request code 1 is answered in MainActivity.onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            case 5:
                // Refusing notifications still continues to the first-run hint.
                ExactAlarmChecker.showMessage(activity, R.string.prayer_notifications_disabled_permission);
                activity.showDeferredHint();
                return;
            // Kind 6 lands here, and so does any kind above it.
            default:
                // Request code 101 is answered in MainActivity.onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS}, 101);
        }
    }
}
