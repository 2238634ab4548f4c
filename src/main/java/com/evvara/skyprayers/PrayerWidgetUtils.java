package com.evvara.skyprayers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared utilities for prayer widgets (name mapping, arc painting, formatting).
 */
public abstract class PrayerWidgetUtils {

    /**
     * Maps prayer name index to localized prayer name string.
     */
    public static String getPrayerName(Context c, int idx) {
        if (idx == 0) return c.getString(R.string.fajr);
        if (idx == 1) return c.getString(R.string.sunrise);
        if (idx == 2) return c.getString(R.string.dhuhr);
        if (idx == 3) return c.getString(R.string.asr);
        if (idx == 5) return c.getString(R.string.maghrib);
        if (idx == 6) return c.getString(R.string.isha);
        return "";
    }

    /**
     * Maps prayer name index to prayer icon drawable resource.
     */
    public static int getPrayerIconRes(int idx) {
        if (idx == 0) return R.drawable.ic_prayer_fajr;
        if (idx == 1) return R.drawable.ic_prayer_sunrise;
        if (idx == 2) return R.drawable.ic_prayer_dhuhr;
        if (idx == 3) return R.drawable.ic_prayer_asr;
        if (idx == 5) return R.drawable.ic_prayer_maghrib;
        if (idx == 6) return R.drawable.ic_prayer_isha;
        return R.drawable.ic_prayer_fajr;
    }

    /**
     * Formats the clock time that lies the given millis from now.
     * Locale-aware display.
     */
    public static String formatPrayerTime(Context c, long timeMillis) {
        // A value of zero or less means the prayer is due, so "now" is shown instead of a clock
        // time.
        if (timeMillis <= 0) return c.getString(R.string.now);
        Date date = new Date(System.currentTimeMillis() + timeMillis);
        if (!isArabicLocale(c)) {
            return DateFormat.getTimeFormat(c).format(date);
        }
        // In Arabic, English am/pm markers are formatted and then replaced, so that the digits and
        // markers are predictable.
        boolean is24 = DateFormat.is24HourFormat(c);
        String fmt = is24 ? "HH:mm" : "hh:mm a";
        String out = new SimpleDateFormat(fmt, Locale.ENGLISH).format(date);
        return localizeAmPm(out);
    }

    /**
     * Prefixes location text with "in " or "في " depending on locale.
     */
    public static String prefixInLocation(Context c, String locationText) {
        if (locationText == null || locationText.length() == 0) return "";
        String prefixText = isArabicLocale(c) ? "في " : "in ";
        return prefixText.concat(locationText);
    }

    /**
     * Returns the prayer label with prefix.
     */
    public static String getPrayerLabel(Context c, int idx) {
        String prayerName = getPrayerName(c, idx);
        // Sunrise is not a prayer, so it gets no "Prayer" prefix or suffix.
        if (idx == 1) return prayerName;  // Sunrise has no prefix
        if (isArabicLocale(c)) {
            return c.getString(R.string.simprayerar) + " " + prayerName;
        }
        return prayerName + " Prayer";
    }

    /**
     * Builds the widget title for error states.
     */
    public static String getWidgetTitle(Context c, PrayerScheduler sched) {
        PrayLocation defaultLoc = sched.getDefaultLocation();
        if (defaultLoc == null) return c.getString(R.string.addfirst);
        String appName = c.getString(R.string.app_name);
        String title = defaultLoc.getTitle();
        return (title == null || title.length() == 0) ? appName : appName + " - " + title;
    }

    /**
     * Draws a progress-ring bitmap (circle background + progress arc + centered remaining-time text).
     * @param c Context for resources
     * @param remainingMillis Millis remaining until the next prayer
     * @param totalMillis Millis the remaining time is measured against for the progress
     * @param sizeDp Diameter in dp
     * @param isXL true for XL widget (larger stroke + font), false for smaller widgets
     * @return Bitmap ready to be set via RemoteViews.setImageViewBitmap
     */
    public static Bitmap drawProgressRing(Context c, long remainingMillis, long totalMillis,
                                          int sizeDp, boolean isXL) {
        int px = dpToPx(c, sizeDp);
        float strokeW = dpToPx(c, isXL ? 4 : 3);
        float inset = strokeW / 2f + dpToPx(c, isXL ? 5 : 3);

        Bitmap bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // Background circle (white with alpha)
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeW);
        bgPaint.setColor(Color.argb(54, 255, 255, 255));
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

        // Progress arc (pure white, no opacity)
        Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeW);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        RectF oval = new RectF(inset, inset, px - inset, px - inset);
        canvas.drawOval(oval, bgPaint);

        // Draw progress arc
        float sweep = 1f - (float) remainingMillis / Math.max(1L, totalMillis);
        // Clamped so that a value remaining larger than the total, or a negative one, cannot draw
        // outside 0..360°.
        float clampedSweep = Math.min(1f, Math.max(0f, sweep)) * 360f;
        canvas.drawArc(oval, -90f, clampedSweep, false, progressPaint);

        // Center label: remaining time
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(Color.WHITE);
        label.setTextAlign(Paint.Align.CENTER);
        label.setFakeBoldText(true);
        // The larger font needs both the XL flag and a diameter above 60dp.
        label.setTextSize(dpToPx(c, isXL && sizeDp > 60 ? 18 : 13));
        android.graphics.Paint.FontMetrics fm = label.getFontMetrics();
        // Centres the text vertically, since the baseline is offset by half of ascent plus
        // descent.
        float baseline = px / 2f - (fm.ascent + fm.descent) / 2f;

        String timeText;
        if (remainingMillis <= 0) {
            timeText = c.getString(R.string.now);
        } else {
            // Rounds up to whole minutes with at least 1: for example, 61 000 ms shows "2". From
            // 60 minutes on, only whole hours are shown, so 119 minutes shows "1".
            long mins = Math.max(1L, (remainingMillis + 59999L) / 60_000L);
            if (mins >= 60) {
                long hours = mins / 60;
                timeText = hours + " " + c.getString(R.string.s);
            } else {
                timeText = mins + " " + c.getString(R.string.m);
            }
            if (isArabicLocale(c)) timeText = localizeDigits(timeText);
        }
        canvas.drawText(timeText, px / 2f, baseline, label);

        return bmp;
    }

    /**
     * Configures large widget text elements with consistent scaling and caps.
     */
    public static void setupLargeWidgetText(Context c, RemoteViews views) {
        setScaledTextSize(c, views, R.id.lgCity, 16f);
        setScaledTextSize(c, views, R.id.lgLabel, 14f);
        setScaledTextSize(c, views, R.id.lgNextName, 16f);
        // Prayer rows - consistent ~15sp
        setScaledTextSize(c, views, R.id.lgFajrName, 15f);
        setScaledTextSize(c, views, R.id.lgFajrTime, 15f);
        setScaledTextSize(c, views, R.id.lgSunriseName, 15f);
        setScaledTextSize(c, views, R.id.lgSunriseTime, 15f);
        setScaledTextSize(c, views, R.id.lgDhuhrName, 15f);
        setScaledTextSize(c, views, R.id.lgDhuhrTime, 15f);
        setScaledTextSize(c, views, R.id.lgAsrName, 15f);
        setScaledTextSize(c, views, R.id.lgAsrTime, 15f);
        setScaledTextSize(c, views, R.id.lgMaghribName, 15f);
        setScaledTextSize(c, views, R.id.lgMaghribTime, 15f);
        setScaledTextSize(c, views, R.id.lgIshaName, 15f);
        setScaledTextSize(c, views, R.id.lgIshaTime, 15f);
    }

    // ── Shared low-level helpers ──────────────────────────────────────────────

    public static boolean isArabicLocale(Context c) {
        return "ar".equals(c.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    public static String localizeDigits(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Western and Extended Arabic-Indic digits both map to Arabic-Indic digits
            // U+0660..U+0669.
            if (ch >= '0' && ch <= '9') sb.append((char) ('\u0660' + (ch - '0')));
            else if (ch >= '\u06F0' && ch <= '\u06F9') sb.append((char) ('\u0660' + (ch - '\u06F0')));
            else sb.append(ch);
        }
        return sb.toString();
    }

    public static String localizeAmPm(String s) {
        return localizeDigits(s)
                .replace(" AM", " ص").replace(" PM", " م")
                .replace("AM", "ص").replace("PM", "م");
    }

    public static int dpToPx(Context c, int dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets text size scaled to the system font scale and capped at 1.3x to avoid clipping.
     */
    public static void setScaledTextSize(Context c, RemoteViews views, int viewId, float baseSp) {
        // Scales below 1 are treated as 1, so text never shrinks below baseSp.
        float scale = Math.max(1f, c.getResources().getConfiguration().fontScale);
        float useScale = Math.min(scale, 1.3f);
        // Divide base size by scale so final result = baseSp * useScale
        views.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, (baseSp * useScale) / scale);
    }
}
