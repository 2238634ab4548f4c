package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.evvara.skyprayers.MainMap;

/**
 * The buttons of MainMap's location-permission dialogs. kind 0 ("Try again") and 1 ("OK") ask for
 * the permission, answered in MainMap.onRequestPermissionsResult with request code 1; kind 2 and
 * 3 ("Open settings") open the app's system settings page.
 */
public final class MapDialogListener implements DialogInterface.OnClickListener {
    public final MainMap activity;
    public final int kind;

    public MapDialogListener(MainMap activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // After a permanent refusal the system shows no prompt and answers denied at once. From
        // then on only the settings page can grant access.
        if (kind < 2) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        // The package URI opens this app's own details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
