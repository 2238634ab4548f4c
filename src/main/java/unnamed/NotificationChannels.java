package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.annotation.RequiresApi;

@RequiresApi(26)
public final class NotificationChannels {

    /** Quiet, since debug pings are only for checking auto location. */
    public static NotificationChannel debugLocationChannel() {
        return new NotificationChannel("debug_location_channel", "Location Debug", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel autoLocationChannel(CharSequence name) {
        return new NotificationChannel("auto_location_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
