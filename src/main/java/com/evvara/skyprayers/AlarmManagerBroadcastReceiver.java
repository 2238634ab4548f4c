/*
 * Turns alarm broadcasts into a high-priority prayer notification and plays the chosen athan
 * through one static MediaPlayer. onReceive routes by action. The stop action releases the player
 * and cancels notification id 0. A widget-update action goes to PrayerScheduler. Any other
 * broadcast builds the notification, calls playAthan and then posts it. playAthan resolves the
 * stored choice through getAthanUri, replaces any running player through stopAthan, and for a
 * positive stored duration arms an alarm through scheduleAthanStop that returns here with the stop
 * action.
 */
package com.evvara.skyprayers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.core.app.NotificationCompat;

import unnamed.ExactAlarmChecker;
import unnamed.AthanCompletionListener;

/**
 * Shows the prayer-time notification, plays the selected athan and handles the stop-athan action.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "ContentValues";

    /**
     * Kept static so a later stop broadcast, handled by a new receiver instance, can reach the
     * player started by an earlier one; it is null when no player is held.
     */
    public static MediaPlayer athanPlayer;

    public AlarmManagerBroadcastReceiver() {
    }

    /**
     * A null value or "silent" gives null, and "system" gives the default notification sound. The
     * seven named options give an android.resource URI built from the package name and raw
     * resource id. Any other string leaves resId at 0 and also returns null, so callers treat null
     * as no sound.
     */
    public static Uri getAthanUri(Context context, String athanOption) {
        if (athanOption == null || athanOption.equals("silent")) {
            return null;
        }

        if (athanOption.equals("system")) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }

        int resId = 0;
        if ("maka".equals(athanOption)) {
            resId = R.raw.maka;
        } else if ("madina".equals(athanOption)) {
            resId = R.raw.madina;
        } else if ("aqsa".equals(athanOption)) {
            resId = R.raw.aqsa;
        } else if ("abdulbasit".equals(athanOption)) {
            resId = R.raw.abdulbasit;
        } else if ("kazem_zadeh".equals(athanOption)) {
            resId = R.raw.kazem_zadeh;
        } else if ("salimi".equals(athanOption)) {
            resId = R.raw.salimi;
        } else if ("sharif".equals(athanOption)) {
            resId = R.raw.sharif;
        }

        if (resId != 0) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        }
        return null;
    }

    public static void playAthan(Context context, String selectedAthanUri) {
        // Get Prefs
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The duration is stored as a string in seconds. A missing key or non-numeric value leaves
        // 0, which means the athan plays to its end with no stop alarm.
        String athanDurationStr = prefs.getString("athanDuration", "0");
        int athanDurationInSeconds = 0;
        try {
            athanDurationInSeconds = Integer.parseInt(athanDurationStr);
        } catch (NumberFormatException e) {
        }

        Uri soundUri = getAthanUri(context, selectedAthanUri);
        // A null URI (silent or an unknown option) returns before stopAthan, so an athan that is
        // already playing keeps playing.
        if (soundUri == null) return;

        try {
            stopAthan(); // Ensure any previous MediaPlayer instance is stopped and released

            athanPlayer = new MediaPlayer();
            // Set audio attributes
            athanPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
            athanPlayer.setDataSource(context, soundUri);
            // Holds a partial wake lock while playing, so playback continues after the screen
            // turns off.
            athanPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // prepare is synchronous, so start is only reached once the data source is ready; a
            // failure throws into the fallback below.
            athanPlayer.prepare();
            athanPlayer.setOnCompletionListener(new AthanCompletionListener());
            athanPlayer.start();

            // Schedule a stop if the duration is configured
            if (athanDurationInSeconds > 0) {
                scheduleAthanStop(context, athanDurationInSeconds);
            }

        } catch (Exception exp) {
            // Any failure in the explicit setup ends up here; the failed player is released and the
            // fallback retries the same URI with MediaPlayer.create, which may return null, and
            // then no sound plays.
            Log.e(TAG, "Error playing notification sound: " + selectedAthanUri, exp);
            // Fall back to MediaPlayer.create with the same sound
            try {
                // Releases whatever the failed explicit setup left behind before the fallback
                // replaces the static reference.
                stopAthan();
                athanPlayer = MediaPlayer.create(context, soundUri);
                if (athanPlayer != null) {
                    athanPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                    athanPlayer.start();
                    // Schedule a stop for the fallback if needed
                    if (athanDurationInSeconds > 0) {
                        scheduleAthanStop(context, athanDurationInSeconds);
                    }
                }
            } catch (Exception fallbackErr) {
                Log.e(TAG, "Fallback MediaPlayer failed", fallbackErr);
            }
        }
    }

    /**
     * Stops only if playing, then releases and clears the reference. If release throws, the
     * reference is still dropped, so the next playAthan starts fresh. Calling it when nothing is
     * held does nothing.
     */
    public static void stopAthan() {
        if (athanPlayer != null) {
            try {
                if (athanPlayer.isPlaying()) {
                    athanPlayer.stop();
                }
                athanPlayer.release();
                athanPlayer = null;
            } catch (Exception e) {
                Log.e(TAG, "Error stopping player", e);
                athanPlayer = null;
            }
        }
    }

    public static void scheduleAthanStop(Context context, int durationInSeconds) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent stopIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // This action string must match the one checked in onReceive; otherwise the alarm would be
        // handled as a new prayer notification.
        stopIntent.setAction("com.evvara.skyprayers.ACTION_STOP_ATHAN");

        // Use a unique request code (e.g., 2) for the stop alarm
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The trigger is in wall-clock time: a duration of 90 gives now plus 90000 ms. The long
        // literal keeps the multiplication in long arithmetic.
        long triggerTime = durationInSeconds * 1000L + System.currentTimeMillis();

        // Exact scheduling is tried only when ExactAlarmChecker allows it. When it does not, or
        // when the system throws SecurityException, an inexact RTC_WAKEUP alarm is set, so the
        // stop may arrive later than the configured duration.
        try {
            if (ExactAlarmChecker.canScheduleExactAlarms(context)) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            } else if (ExactAlarmChecker.canScheduleExactAlarms(context)) {
                am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        } catch (SecurityException e) {
            am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = (intent != null) ? intent.getAction() : null;
        System.out.println("onRecieve " + action);


        // The stop action comes from the notification button or the scheduled stop alarm. It
        // cancels id 0, the same id the notify call below uses.
        if ("com.evvara.skyprayers.ACTION_STOP_ATHAN".equals(action)) {
            stopAthan();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(0);
            return;
        }

        // Handle widget update
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            PrayerScheduler scheduler = new PrayerScheduler(context);
            scheduler.updateWidgets();
            return;
        }

        // Falls back to "No title" when the extras carry no title string.
        String title = "No title";
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getString("title") != null) {
            title = bundle.getString("title");
        }

        // Uses a 12-hour clock with an AM/PM marker in the default locale, for example "05:42:10
        // PM", as the notification text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");
        String dateNotify = dateFormat.format(new Date());

        SharedPreferences preferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Uses "maka" when the user never picked an athan.
        String selectedAthanUri = preferences.getString("athanList", "maka");

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's settings are fixed once it exists, so it is created only when absent.
            // Editing the vibration or sound here has no effect on devices that already have the
            // channel.
            NotificationChannel existingChannel = mNotificationManager.getNotificationChannel("Prayer Times");
            if (existingChannel == null) {
                NotificationChannel mChannel = new NotificationChannel("Prayer Times", "Prayer Times", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                // The channel itself stays silent: the athan plays through MediaPlayer.
                mChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Prayer Times");
        builder.setContentTitle(title);  // title for notification
        builder.setSmallIcon(R.drawable.symbol); // icon for notification
        builder.setContentText(dateNotify); // message for notification content text
        builder.setDefaults(Notification.DEFAULT_ALL); // default sound, vibration and lights
        builder.setAutoCancel(true);
        builder.setTicker(title); // ticker text
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        builder.setVibrate(pattern);

        // Stop-athan action
        Intent stopIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        stopIntent.setAction("com.evvara.skyprayers.ACTION_STOP_ATHAN");
        // Request code 1 keeps this button's PendingIntent distinct from the stop alarm's code 2,
        // so FLAG_UPDATE_CURRENT on one never replaces the other.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        String stopLabel = context.getString(R.string.stop_athan);
        NotificationCompat.Action stopAction = new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, stopLabel, stopPendingIntent);
        builder.addAction(stopAction);

        // Open the activity if they tapped on the notification.
        Intent openIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK opens MainActivity in a fresh task and discards any
        // existing back stack.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE));

        // Build Notification
        notification = builder.build();
        // Playback starts before the notification is posted. The catch keeps a playback failure
        // from blocking the notify call.
        try {
            playAthan(context, selectedAthanUri);
        } catch (Exception exp) {
            Log.e(TAG, "Error in playNotification", exp);
        }
        // Display notification
        mNotificationManager.notify(0 , notification);

        // Reschedule when few stored alarms remain
        PrayerScheduler scheduler = new PrayerScheduler(context);
        // When fewer than two stored alarm times remain, the scheduler is asked to schedule more.
        // A null array skips rescheduling.
        long[] alarmTimes = scheduler.getStoredAlarmTimes();
        if (alarmTimes != null && alarmTimes.length < 2) {
            scheduler.scheduleAlarmsSafely();
        }
    }
}
