/*
 * Provider for the small widget, which shows the next prayer's label and icon, the location, the
 * time left and a progress ring. onUpdate takes the next prayer and its remaining millis from
 * PrayerScheduler. Without one, it shows a title from PrayerWidgetUtils, the default location if
 * any, and the logo. onEnabled and onDisabled keep the "widget" flag in the "widget" preferences,
 * and every entry point reschedules the next update through WidgetUpdateScheduler.
 */
package com.evvara.skyprayers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import androidx.core.util.Pair;

public class myAppWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onEnabled(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
        // commit() stores the flag synchronously before the update is rescheduled.
        editor.putBoolean("widget", true);
        editor.commit();
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }

    @Override
    public final void onDisabled(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
        // Cleared when the last small widget is removed; the next update is still rescheduled
        // below.
        editor.putBoolean("widget", false);
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        PrayerScheduler sched = new PrayerScheduler(context);
        Pair info = sched.nextPrayer();

        int length = appWidgetIds.length;
        if (info != null) {
            // info.first is a pair of prayer index and millis left, and info.second is the
            // location title. The casts below throw if other types arrive.
            Pair next = (Pair) info.first;
            Object nextIdx = next.first;
            Object remaining = next.second;
            // The time left is measured against the span since the last prayer, which drives the
            // progress ring.
            long span = sched.getTimeSinceLastPrayer((Long) remaining);
            for (int i = 0; i < length; i++) {
                int widgetId = appWidgetIds[i];
                String nextName = PrayerWidgetUtils.getPrayerName(context, (Integer) nextIdx);
                String locTitle = (String) info.second;
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.myappwidget);
                // Text sizes go through the scaling helper: 16 for the prayer label, 14 for the
                // city and detail lines.
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.widText, 16.0f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.widCity, 14.0f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.detText, 14.0f);

                views.setTextViewText(R.id.widText, PrayerWidgetUtils.getPrayerLabel(context, (Integer) nextIdx));
                views.setTextViewText(R.id.widCity, PrayerWidgetUtils.prefixInLocation(context, locTitle));
                // The detail line is built from the remaining millis, not from the prayer's clock
                // time.
                views.setTextViewText(R.id.detText, PrayerWidgetUtils.formatPrayerTime(context, (Long) remaining));
                views.setImageViewResource(R.id.widPrayerIcon, PrayerWidgetUtils.getPrayerIconRes((Integer) nextIdx));
                // Same ring helper as the large widget, with arguments 60 and true instead of 50
                // and false.
                views.setImageViewBitmap(R.id.widButton,
                        PrayerWidgetUtils.drawProgressRing(context, (Long) remaining, span,
                                60, true));
                Intent launch = new Intent(context, MainActivity.class);
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // One immutable PendingIntent opens MainActivity. It is attached to the root and
                // to each text and image view, so a tap on any of them launches the app.
                PendingIntent launchPending =
                        PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_root, launchPending);
                views.setOnClickPendingIntent(R.id.widButton, launchPending);
                views.setOnClickPendingIntent(R.id.detText, launchPending);
                views.setOnClickPendingIntent(R.id.widText, launchPending);
                views.setOnClickPendingIntent(R.id.widCity, launchPending);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        } else {
            for (int i = 0; i < length; i++) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.myappwidget);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.widText, 16.0f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.widCity, 14.0f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.detText, 14.0f);
                views.setTextViewText(R.id.widText, PrayerWidgetUtils.getWidgetTitle(context, sched));
                PrayLocation dl = sched.getDefaultLocation();
                // Without a default location, the city line is left empty.
                views.setTextViewText(R.id.widCity,
                        dl == null ? "" : PrayerWidgetUtils.prefixInLocation(context, dl.getTitle()));
                // The detail shows the app name when there is no default location, and "--:--"
                // when there is one but no next prayer.
                views.setTextViewText(R.id.detText,
                        sched.getDefaultLocation() == null ? context.getString(R.string.app_name) : "--:--");
                // The logo fills both the icon and the ring slot, since there is no time left to
                // draw.
                views.setImageViewResource(R.id.widPrayerIcon, R.drawable.app_logo);
                views.setImageViewResource(R.id.widButton, R.drawable.app_logo);
                Intent launch = new Intent(context, MainActivity.class);
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent launchPending =
                        PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_root, launchPending);
                views.setOnClickPendingIntent(R.id.widButton, launchPending);
                views.setOnClickPendingIntent(R.id.detText, launchPending);
                views.setOnClickPendingIntent(R.id.widText, launchPending);
                views.setOnClickPendingIntent(R.id.widCity, launchPending);
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }
        // Rescheduled once per onUpdate call, after either branch has updated all widget ids.
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }


}
