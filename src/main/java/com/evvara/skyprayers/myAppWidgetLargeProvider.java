/*
 * App widget provider for the large layout. It shows the location title, the next prayer with a
 * progress ring, and six prayer rows, each with its time and a dot on the next prayer. onUpdate
 * asks PrayerScheduler for the next prayer. When none is returned, it fills a fallback with the
 * logo and no dot; otherwise it draws the ring from the time left and the span since the last
 * prayer. onEnabled and onDisabled record in the "widget" preferences whether a large widget
 * exists, and every entry point reschedules the next widget update.
 */
package com.evvara.skyprayers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.ArrayList;

import androidx.core.util.Pair;

/**
 * Large widget: the next prayer plus the day's prayer times.
 */
public class myAppWidgetLargeProvider extends AppWidgetProvider {

    /**
     * Fills one row's icon, name, time and dot for prayer index prayerIdx. The time is the entry
     * of times at that index, or "--:--" when the list is null or too short, for example index 6
     * with a size-5 list. In an Arabic locale, any time other than "-----" has its AM/PM part
     * localized. The dot is visible only when prayerIdx equals nextIdx, so -1 hides every dot.
     */
    public static void fillPrayerRow(Context ctx, RemoteViews views, int prayerIdx,
                              int nextIdx, ArrayList times,
                              int iconId, int nameId, int timeId, int dotId) {
        views.setImageViewResource(iconId, PrayerWidgetUtils.getPrayerIconRes(prayerIdx));
        views.setTextViewText(nameId, PrayerWidgetUtils.getPrayerName(ctx, prayerIdx));
        String t = (times != null && times.size() > prayerIdx)
                ? (String) times.get(prayerIdx) : "--:--";
        if (t != null && !t.equals("-----") && PrayerWidgetUtils.isArabicLocale(ctx)) {
            t = PrayerWidgetUtils.localizeAmPm(t);
        }
        views.setTextViewText(timeId, t);
        // The dot marks the next prayer.
        views.setViewVisibility(dotId, prayerIdx == nextIdx
                ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
    }

    /**
     * Gets the default location's times with getPrayerTimes(1, 0, location) and fills six rows
     * using indexes 0, 1, 2, 3, 5 and 6, so entry 4 of the list is never shown. Without a default
     * location, times is null and every row shows "--:--".
     */
    public static void fillAllPrayerRows(Context ctx, PrayerScheduler sched, RemoteViews views,
                                  int nextIdx) {
        PrayLocation defaultLoc = sched.getDefaultLocation();
        ArrayList times = (defaultLoc == null) ? null
                : sched.getPrayerTimes(1, 0, defaultLoc);
        fillPrayerRow(ctx, views, 0, nextIdx, times,
                R.id.lgFajrIcon, R.id.lgFajrName, R.id.lgFajrTime, R.id.lgFajrDot);
        fillPrayerRow(ctx, views, 1, nextIdx, times,
                R.id.lgSunriseIcon, R.id.lgSunriseName, R.id.lgSunriseTime, R.id.lgSunriseDot);
        fillPrayerRow(ctx, views, 2, nextIdx, times,
                R.id.lgDhuhrIcon, R.id.lgDhuhrName, R.id.lgDhuhrTime, R.id.lgDhuhrDot);
        fillPrayerRow(ctx, views, 3, nextIdx, times,
                R.id.lgAsrIcon, R.id.lgAsrName, R.id.lgAsrTime, R.id.lgAsrDot);
        fillPrayerRow(ctx, views, 5, nextIdx, times,
                R.id.lgMaghribIcon, R.id.lgMaghribName, R.id.lgMaghribTime, R.id.lgMaghribDot);
        fillPrayerRow(ctx, views, 6, nextIdx, times,
                R.id.lgIshaIcon, R.id.lgIshaName, R.id.lgIshaTime, R.id.lgIshaDot);
    }

    @Override
    public final void onEnabled(Context context) {
        // commit() writes synchronously, so the flag is stored before scheduleNextUpdate runs;
        // apply() would not give this.
        SharedPreferences.Editor editor =
                context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
        editor.putBoolean("widgetLarge", true);
        editor.commit();
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Called when the last large widget is removed. The flag is cleared, but the next update
        // is still rescheduled.
        SharedPreferences.Editor editor =
                context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
        editor.putBoolean("widgetLarge", false);
        editor.commit();
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        PrayerScheduler sched = new PrayerScheduler(context);

        Pair info = sched.nextPrayer();

        int langBits = 0;
        SharedPreferences pref =
                context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        langBits = pref.getInt("widgetLargeInt", langBits);

        // Without a next prayer, each widget gets the fallback: the default location title or the
        // app name, the logo in place of the ring, and rows with no dot.
        if (info == null) {
            int N = appWidgetIds.length;
            for (int i = 0; i < N; i++) {
                int widgetId = appWidgetIds[i];
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.myappwidgetlarge);
                PrayerWidgetUtils.setupLargeWidgetText(context, views);
                PrayLocation dl = sched.getDefaultLocation();
                views.setTextViewText(R.id.lgCity,
                        dl == null ? context.getString(R.string.app_name) : dl.getTitle());
                views.setTextViewText(R.id.lgLabel, context.getString(R.string.widget_next_prayer));
                views.setTextViewText(R.id.lgNextName,
                        PrayerWidgetUtils.getWidgetTitle(context, sched));
                views.setImageViewResource(R.id.lgProgress, R.drawable.app_logo);
                fillAllPrayerRows(context, sched, views, -1);
                // A tap on the root opens MainActivity in a new task and clears any activities
                // above it.
                Intent lnch = new Intent(context, MainActivity.class);
                lnch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 and an equal intent yield the same immutable PendingIntent for
                // every widget id.
                PendingIntent pending =
                        PendingIntent.getActivity(context, 0, lnch, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_large_root, pending);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
            WidgetUpdateScheduler.scheduleNextUpdate(context);
            return;
        }

        // info holds a pair with the next prayer and the location title. The next prayer is itself
        // a pair of prayer index and the millis left until it.
        Pair next = (Pair) info.first;
        // The casts expect an Integer index and a Long of millis; other types throw
        // ClassCastException before any widget is touched.
        Integer nextIdx = (Integer) next.first;
        Long remaining = (Long) next.second;
        // The span since the last prayer is computed once and shared by all widget instances.
        long span = sched.getTimeSinceLastPrayer(remaining);
        String nextName = PrayerWidgetUtils.getPrayerName(context, nextIdx);
        // The title is read once and reused for each widget instance.
        String locTitle = (String) info.second;

        int n = appWidgetIds.length;
        for (int i = 0; i < n; i++) {
            int widgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.myappwidgetlarge);
            PrayerWidgetUtils.setupLargeWidgetText(context, views);
            views.setTextViewText(R.id.lgCity, locTitle);
            views.setTextViewText(R.id.lgLabel, context.getString(R.string.widget_next_prayer));
            views.setTextViewText(R.id.lgNextName, nextName);
            // Uses the same ring helper as the small widget, with arguments 50 and false instead
            // of 60 and true.
            views.setImageViewBitmap(R.id.lgProgress,
                    PrayerWidgetUtils.drawProgressRing(context, remaining, span,
                            50, false));
            // nextIdx is unboxed to int, so only the row filled with that index shows its dot. For
            // example, 5 marks the row using the lgMaghrib ids.
            fillAllPrayerRows(context, sched, views, nextIdx);
            Intent launch = new Intent(context, MainActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pending =
                    PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_large_root, pending);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        // Scheduled once, after all instances have been updated.
        WidgetUpdateScheduler.scheduleNextUpdate(context);
    }
}
