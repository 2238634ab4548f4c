/*
 * Watches location broadcasts and, while the "auto_location" preference is on, decides whether the
 * device has reached another saved prayer location or has moved far enough away to need a new one.
 * onReceive drops disabled, empty or non-location intents, takes the newest fix from the
 * LocationResult and passes it to handleLocationUpdate. That method loads the saved list and
 * measures the distance to the current default. It then either moves the default flag to a nearby
 * entry or appends an auto-added entry that copies the default's settings. After either change it
 * saves the list, shows a notification, calls AlarmManagerBroadcastReceiver.stopAthan, refreshes
 * widgets and alarms and broadcasts a UI refresh. With "debug_location" on, each decision is also
 * written to a rolling log in shared preferences, and some are shown as low-priority
 * notifications.
 */
package com.evvara.skyprayers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.app.NotificationCompat;
import unnamed.LocationToggler;

public class AutoLocationReceiver extends BroadcastReceiver {

    /**
     * Keeps the log newest-first in one preference string and trims it to 50 lines on each call;
     * the write uses apply, so it is stored asynchronously.
     */
    public static void appendDebugLog(Context context, String message) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String existing = prefs.getString("location_debug_logs", "");
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        // The new line goes in front, so trimming the tail drops the oldest entries.
        String newLog = time + ": " + message + "\n" + existing;
        
        // Keep only the last 50 lines to prevent log overflow
        String[] lines = newLog.split("\n");
        // Example: 50 stored lines plus the new one split into 51 entries, and the loop keeps
        // indices 0 to 49, dropping the oldest line. split discards trailing empty strings, so the
        // final newline does not count as a line.
        if (lines.length > 50) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 50; i++) {
                sb.append(lines[i]).append("\n");
            }
            newLog = sb.toString();
        }
        prefs.edit().putString("location_debug_logs", newLog).apply();
    }

    /**
     * Uses the fixed id 1002, so each debug notification replaces the one before instead of
     * stacking. Re-creating a channel with the same id does not add a second channel.
     */
    public static void showDebugNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "debug_location_channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "Location Debug", NotificationManager.IMPORTANCE_LOW));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setAutoCancel(true);

        manager.notify(1002, builder.build());
    }

    /**
     * Location is taken to be non-null here; onReceive only calls this method with a non-null fix.
     */
    public static void handleLocationUpdate(Context context, Location location) {
        ArrayList<PrayLocation> pray_list = PrayLocation.loadPrayList(context);
        // With no saved entries there is nothing to compare against, so no entry is auto-added
        // either.
        if (pray_list.isEmpty()) return;

        LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());

        // Find current default location for distance tracking
        PrayLocation defaultLoc = null;
        // If several entries are flagged as default, the first one in the list wins.
        for (PrayLocation p : pray_list) {
            if (p.isDefaultLocation()) {
                defaultLoc = p;
                break;
            }
        }
        // Because the empty list returned earlier, defaultLoc is non-null from this line on.
        if (defaultLoc == null && !pray_list.isEmpty()) defaultLoc = pray_list.get(0);

        boolean isDebug = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getBoolean("debug_location", false);

        // 0.5km in debug mode, otherwise 5km for a new entry and 2km for matching
        final double CONFIG_THRESHOLD = isDebug ? 0.5 : 5.0; 
        final double MATCH_THRESHOLD = isDebug ? 0.5 : 2.0;

        double distanceToDefault = 0;
        if (defaultLoc != null) {
            LatLng defaultLatLng = new LatLng(defaultLoc.getLatitude(), defaultLoc.getLongitude());
            distanceToDefault = PrayerScheduler.distanceKm(currentLoc, defaultLatLng);
            if (isDebug) appendDebugLog(context, String.format(Locale.getDefault(), "Dist to default (%s): %.2fkm", defaultLoc.getTitle(), distanceToDefault));
            // Example in normal mode: 1.2 km from the default is below 2.0, so the method stops
            // here without saving or notifying.
            if (distanceToDefault < MATCH_THRESHOLD) {
                if (isDebug) appendDebugLog(context, "Still in same area (radius " + MATCH_THRESHOLD + "km)");
                return;
            }
        }

        // Step 1: Check if we moved to a DIFFERENT existing location (Match Threshold)
        for (int i = 0; i < pray_list.size(); i++) {
            PrayLocation pl = pray_list.get(i);
            double distance = PrayerScheduler.distanceKm(currentLoc, new LatLng(pl.getLatitude(), pl.getLongitude()));
            if (isDebug) appendDebugLog(context, String.format(Locale.getDefault(), "Checking match with %s: %.2fkm", pl.getTitle(), distance));

            if (distance < MATCH_THRESHOLD) {
                if (isDebug) {
                    String msg = "Match found, switching to " + pl.getTitle();
                    appendDebugLog(context, msg);
                    showDebugNotification(context, "Area Matched", msg);
                }
                // All flags are cleared first so that exactly one entry ends up as the default.
                for (PrayLocation p : pray_list) p.setDefaultLocation(false);
                pray_list.get(i).setDefaultLocation(true);
                // The list is saved before the scheduler and UI refresh steps below run.
                PrayLocation.SavePrayList(context, pray_list);
                
                showLocationNotification(context, pray_list.get(i).getTitle());
                AlarmManagerBroadcastReceiver.stopAthan();
                PrayerScheduler scheduler = new PrayerScheduler(context);
                scheduler.updateWidgets();
                scheduler.scheduleAlarmsSafely();
                context.sendBroadcast(new Intent("com.evvara.skyprayers.REFRESH_UI"));
                return;
            }
        }

        // Step 2: Did we move SIGNIFICANTLY far from our current default? (Config Threshold)
        if (defaultLoc != null && distanceToDefault > CONFIG_THRESHOLD) {
            if (isDebug) {
                String msg = String.format(Locale.getDefault(), "Major change detected (%.2fkm > %.1fkm). Adding new entry.", distanceToDefault, CONFIG_THRESHOLD);
                appendDebugLog(context, msg);
                showDebugNotification(context, "New City Detected", msg);
            }
            
            // Auto-generate a title for a new location
            String title = "" + Math.round(location.getLatitude() * 100) / 100.0 + ", " + Math.round(location.getLongitude() * 100) / 100.0;
            // The new entry takes onFlight and the pref value from the default, then method,
            // moonsighting, asrm, syria and adjValue below, so it carries the same settings.
            PrayLocation newLoc = new PrayLocation(location.getLatitude(), location.getLongitude(), 0, defaultLoc.getOnFlight(), defaultLoc.getPrefValue());
            newLoc.setTitle(title);
            newLoc.autoAdded = true; // Mark as automatically detected
            newLoc.method = defaultLoc.method;
            newLoc.moonsighting = defaultLoc.moonsighting;
            newLoc.asrm = defaultLoc.asrm;
            newLoc.syria = defaultLoc.syria;
            // A clone is assigned rather than the same object, so adjValue is not shared between
            // the two entries.
            if (defaultLoc.adjValue != null) newLoc.adjValue = defaultLoc.adjValue.clone();

            // Cleanup: If list is too long, remove the last auto-added entry in the list
            if (pray_list.size() > 50) {
                for (int i = pray_list.size() - 1; i >= 0; i--) {
                    if (pray_list.get(i).autoAdded) {
                        pray_list.remove(i);
                        break;
                    }
                }
            }

            // newLoc is added after the cleanup, so the cleanup can never remove it.
            for (PrayLocation p : pray_list) p.setDefaultLocation(false);
            newLoc.setDefaultLocation(true);
            pray_list.add(newLoc);
            PrayLocation.SavePrayList(context, pray_list);
            
            showLocationNotification(context, title);
            AlarmManagerBroadcastReceiver.stopAthan();
            PrayerScheduler scheduler = new PrayerScheduler(context);
            scheduler.updateWidgets();
            scheduler.scheduleAlarmsSafely();
            context.sendBroadcast(new Intent("com.evvara.skyprayers.REFRESH_UI"));
        } else if (isDebug && defaultLoc != null) {
            appendDebugLog(context, String.format(Locale.getDefault(), "Not a major change (%.2fkm <= %.1fkm). Waiting...", distanceToDefault, CONFIG_THRESHOLD));
        }
    }

    /**
     * Uses the fixed id 1001, so a new location notice replaces the previous one; tapping it opens
     * MainActivity. FLAG_IMMUTABLE sets the mutability that newer Android versions require for
     * PendingIntents.
     */
    public static void showLocationNotification(Context context, String locationName) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("auto_location_channel", context.getString(R.string.auto_location), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "auto_location_channel");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.auto_location_notify_title));
        // The notify_msg resource is a format string that receives the location title.
        builder.setContentText(String.format(Locale.getDefault(), context.getString(R.string.auto_location_notify_msg), locationName));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        manager.notify(1001, builder.build());
    }

    /**
     * The whole body sits in a try block, so any exception is logged and written to the debug log
     * instead of escaping the receiver.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {

            if (intent != null) {
                SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                boolean isAutoLocation = prefs.getBoolean("auto_location", false);
                boolean isDebug = prefs.getBoolean("debug_location", false);
                
                if (isDebug) appendDebugLog(context, "onReceive raw: " + intent.getAction());

                if (!isAutoLocation) {
                    // Cancel location updates if the feature is turned off
                    LocationToggler.disable(context);
                    String action = intent.getAction();
                    if ("com.evvara.skyprayers.LOCATION_UPDATE".equals(action)) {
                        // This line is logged even when debug mode is off.
                        appendDebugLog(context, "onReceive: ACTION_LOCATION_UPDATE received, but auto_location is OFF. Stopped future updates.");
                    }
                    return;
                }

                // extractResult returns null when the intent carries no location result, such as a
                // ping sent with only the action set.
                LocationResult result = LocationResult.extractResult(intent);
                if (result == null) {
                    String action = intent.getAction();
                    if ("com.evvara.skyprayers.LOCATION_UPDATE".equals(action)) {
                        if (isDebug) appendDebugLog(context, "onReceive: Manual Ping / No LocationResult. Triggering diagnostic.");
                    }
                    return;
                }

                List<Location> locations = result.getLocations();
                // Of several batched fixes, the last one is used, because the locations list is
                // ordered oldest to newest.
                Location location = locations.isEmpty() ? null : locations.get(locations.size() - 1);
                if (location != null) {
                    if (isDebug) {
                        String msg = String.format(Locale.getDefault(), "Location: %.5f, %.5f (Acc: %.1fm)", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                        appendDebugLog(context, msg);
                        showDebugNotification(context, "Raw Location Ping", msg);
                    }
                    handleLocationUpdate(context, location);
                } else {
                    if (isDebug) appendDebugLog(context, "onReceive: location is null");
                }
            }
        } catch (Exception e) {

            Log.e("AutoLocationReceiver", "Error in onReceive", e);
            // Errors are written to the debug log whether or not debug mode is on.
            appendDebugLog(context, "FATAL ERROR in onReceive: " + e.getMessage());
        }
    }
}
