/*
 * Fills each small home-screen widget with the next prayer from PrayerScheduler: its label,
 * location, clock time, icon and a progress ring drawn into an image view. When no next prayer is
 * known, a fallback shows a title, the default location and the app logo instead. Every instance
 * gets the same PendingIntent to open MainActivity, attached to the root and to each text and
 * image view. Update, enable and disable each end by calling
 * WidgetUpdateScheduler.scheduleNextUpdate, and enable and disable also record the widget's
 * presence under "widgetSmall" in the "widget" preferences.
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

public class myAppWidgetSmallProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PrayerScheduler sched = new PrayerScheduler(context);
        // Raw Pair: first is a Pair of prayer index (Integer) and millis until it (Long), second
        // is the location text.
        Pair pTime = sched.nextPrayer();

        if (pTime != null) {
            Pair prayer = (Pair) pTime.first;
            Integer nextIdx = (Integer) prayer.first;
            // Millis from now until the next prayer; formatPrayerTime adds it to the current time
            // to get the clock time.
            Long ttime = (Long) prayer.second;
            // Used as the ring's total. Example: 30 min left with a 120 min span gives a sweep of
            // 1 - 0.25 = 0.75, a 270-degree arc and a label for 30 minutes.
            long span = sched.getTimeSinceLastPrayer(ttime);

            for (int widgetId : appWidgetIds) {
                // A new RemoteViews per widget id, so no instance shares view state with another.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.myappwidgetsmall);

                // Apply text sizing scaled to system font scale, capped and consistent
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.smText, 18f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.smCity, 14f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.smTitle, 14f);

                // Set text labels
                views.setTextViewText(R.id.smText, PrayerWidgetUtils.getPrayerLabel(context, nextIdx));
                // prefixInLocation returns an empty string when the location text is null or
                // empty.
                views.setTextViewText(R.id.smCity, PrayerWidgetUtils.prefixInLocation(context, (String) pTime.second));
                // Shows the "now" string instead of a time when ttime is zero or less.
                views.setTextViewText(R.id.smTitle, PrayerWidgetUtils.formatPrayerTime(context, ttime));

                // Set prayer icon
                views.setImageViewResource(R.id.smPrayerIcon, PrayerWidgetUtils.getPrayerIconRes(nextIdx));

                // Draw progress ring into the existing widgetimg ImageView
                android.graphics.Bitmap ring = PrayerWidgetUtils.drawProgressRing(
                    context, ttime, span, 50, false);
                // The 50 dp size with isXL false gives a 3 dp stroke and the smaller label font.
                views.setImageViewBitmap(R.id.widgetimg, ring);

                // Click intent
                Intent launchIntent = new Intent(context, MainActivity.class);
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TOP reuses a MainActivity already on the task.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same request code and intent each time, so every instance shares one
                // PendingIntent; FLAG_IMMUTABLE is required on newer Android versions.
                PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
                // Attaching the intent to the root and to each child view lets a tap anywhere on
                // the widget open the app.
                views.setOnClickPendingIntent(R.id.widget_small_root, pi);
                views.setOnClickPendingIntent(R.id.widgetimg, pi);
                views.setOnClickPendingIntent(R.id.smText, pi);
                views.setOnClickPendingIntent(R.id.smCity, pi);
                views.setOnClickPendingIntent(R.id.smTitle, pi);

                appWidgetManager.updateAppWidget(widgetId, views);
            }
        } else {
            for (int widgetId : appWidgetIds) {
                // Fallback: no prayer info available
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.myappwidgetsmall);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.smText, 18f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.smCity, 14f);
                PrayerWidgetUtils.setScaledTextSize(context, views, R.id.smTitle, 14f);

                // getWidgetTitle gives the "add first" message when there is no default location,
                // otherwise the app name with the location title.
                views.setTextViewText(R.id.smText, PrayerWidgetUtils.getWidgetTitle(context, sched));
                PrayLocation def0 = sched.getDefaultLocation();
                // With no default location, the city line is left empty.
                views.setTextViewText(R.id.smCity, def0 == null ? "" : PrayerWidgetUtils.prefixInLocation(context, def0.getTitle()));
                // The time line shows the app name when no default location exists, otherwise
                // "--:--" as a time placeholder.
                views.setTextViewText(R.id.smTitle, sched.getDefaultLocation() == null
                        ? context.getString(R.string.app_name) : "--:--");
                // The app logo is used for both image views when no prayer is known.
                views.setImageViewResource(R.id.smPrayerIcon, R.drawable.app_logo);
                views.setImageViewResource(R.id.widgetimg, R.drawable.app_logo);

                Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_small_root, pi);
                views.setOnClickPendingIntent(R.id.widgetimg, pi);
                views.setOnClickPendingIntent(R.id.smText, pi);
                views.setOnClickPendingIntent(R.id.smCity, pi);
                views.setOnClickPendingIntent(R.id.smTitle, pi);

                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }

        // Schedule the next widget update
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }

    @Override
    public final void onEnabled(Context context) {
        // Called when the first small widget instance is added; the flag records that one exists.
        SharedPreferences prefValues = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefValues.edit();
        editor.putBoolean("widgetSmall", true);
        // commit writes synchronously before the update is scheduled; its success result is not
        // checked.
        editor.commit();
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Called when the last small widget instance is removed; the same file and key are set to
        // false.
        SharedPreferences prefValues = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefValues.edit();
        editor.putBoolean("widgetSmall", false);
        editor.commit();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }
}
