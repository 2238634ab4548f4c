/*
 * Keeps home-screen widgets current by arming a single alarm that broadcasts back to this
 * receiver, whose onReceive refreshes them. scheduleNextUpdate picks the delay from the time left
 * until the next prayer: every minute in the last hour, longer steps further out, and the end of a
 * ten-minute window just after a passed prayer time. When no widget from any of the three
 * providers is placed, the alarm is cancelled instead.
 */
package com.evvara.skyprayers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.core.util.Pair;

public class WidgetUpdateScheduler extends BroadcastReceiver {
    public static void scheduleNextUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context, WidgetUpdateScheduler.class);
        intent.setAction("com.evvara.skyprayers.UPDATE_WIDGETS");
        // Request code 20 with the same component and action identifies one PendingIntent, so each
        // call replaces the pending alarm and cancel matches it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 20, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = awm.getAppWidgetIds(new ComponentName(context, myAppWidgetSmallProvider.class));
        int[] ids2 = awm.getAppWidgetIds(new ComponentName(context, myAppWidgetProvider.class));
        int[] ids3 = awm.getAppWidgetIds(new ComponentName(context, myAppWidgetLargeProvider.class));

        if (ids.length <= 0 && ids2.length <= 0 && ids3.length <= 0) {
            alarmManager.cancel(pi);
            return;
        }

        PrayerScheduler pS = new PrayerScheduler(context);
        Pair np = pS.nextPrayer();
        long delay = 60000;
        if (np != null) {
            // The remaining time sits in the second value of the pair's first element and is
            // compared in milliseconds.
            long remaining = (Long) ((Pair) np.first).second;
            if (remaining <= 0) {
                // Shortest time left in the 10 minutes following a prayer time of yesterday or today
                long nearestFardDelay = -1;
                PrayLocation pl = pS.getDefaultLocation();
                if (pl != null) {
                    long now = System.currentTimeMillis();
                    long minDelay = Long.MAX_VALUE;
                    // Offsets -1 and 0 cover yesterday and today, and each time is read as
                    // hours:minutes. For example, a time of 12:00 with now at 12:03:20 gives a
                    // diff of 200 s and 400 s left, so the alarm fires at 12:10:00.
                    for (int d = -1; d <= 0; d++) {
                        ArrayList<String> times = pS.getPrayerTimes(0, d, pl);
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, d);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        for (int j = 0; j < times.size(); j++) {
                            if (j == 4 || times.get(j).equals("-----")) continue;
                            String[] hm = times.get(j).split(":");
                            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                            cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                            long pt = cal.getTimeInMillis();
                            long diff = now - pt;
                            if (diff >= 0 && diff < 10 * 60 * 1000) {
                                long timeLeft = 10 * 60 * 1000 - diff;
                                minDelay = Math.min(minDelay, timeLeft);
                            }
                        }
                    }
                    if (minDelay != Long.MAX_VALUE) {
                        nearestFardDelay = minDelay;
                    }
                }

                if (nearestFardDelay > 0) {
                    // Held to at least one second, so a window that ends right now still gets a
                    // future alarm.
                    delay = Math.max(1000, nearestFardDelay);
                } else if (remaining <= 60 * 60 * 1000) {
                    delay = 60000;
                } else {
                    // For example, 3 h left gives 2 h, cut to 15 min; 1 h 10 min gives 10 min; 1 h
                    // 0 min 30 s gives 30 s, raised to 1 min.
                    delay = Math.max(60000, Math.min(15 * 60 * 1000, remaining - 60 * 60 * 1000));
                }
            } else if (remaining <= 60 * 60 * 1000) {
                delay = 60000;
            } else {
                // Between 1 and 15 minutes, aiming at one hour before the remaining time runs out
                delay = Math.max(60000, Math.min(15 * 60 * 1000, remaining - 60 * 60 * 1000));
            }
        }

        // Exact alarms may fire during idle; if the app may not set them, the SecurityException
        // falls back to an inexact alarm for the same time.
        long triggerTime = System.currentTimeMillis() + delay;
        try {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi);
        } catch (SecurityException e) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each received alarm only refreshes the widgets through PrayerScheduler.
        new PrayerScheduler(context).updateWidgets();
    }
}
