package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channel of the prayer reminders (Android O and later). Its id matches the
 * one AlarmManagerBroadcastReceiver builds its notifications with.
 */
public final class ReminderStore {

    public static NotificationChannel getPrayerChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("Prayer Times");
    }

    public static NotificationChannel createPrayerChannel() {
        return new NotificationChannel("Prayer Times", "Prayer Times", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void prepareChannel(NotificationChannel channel) {
        channel.enableLights(true);
        channel.enableVibration(true);
    }

    /**
     * The channel itself stays silent: the athan plays through MediaPlayer.
     */
    public static void finalizeChannel(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
