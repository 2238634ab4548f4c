package com.evvara.skyprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.PrayerCalcParams;

/** PrayerCalcParams, with the settings PrayLocation gives each preference. */
@RunWith(RobolectricTestRunner.class)
public class PrayerCalcTest {

    /**
     * tz is in hours from UTC. The list holds Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha
     * as "HH:MM", or "-----" when a time does not occur.
     */
    private static List<String> times(int method, double asr, int moon, int onFlight, int y, int m, int d, double lat, double lng, double tz) {
        PrayerCalcParams calc = new PrayerCalcParams();
        calc.calcMethod = method;
        calc.asrMethod = asr;
        calc.moon = moon;
        calc.onFlight = onFlight;
        return calc.computeTimes(y, m, d, lat, lng, tz);
    }

    private static int minutes(String hhmm) {
        // This reads a fixed "HH:MM" only; "-----" throws NumberFormatException.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    // expected: Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha; each within a minute.
    private static void assertNear(String expected, List<String> actual) {
        String[] e = expected.split(" ");
        // Index 4, sunset, is skipped because the expected strings hold no sunset.
        int[] slot = {0, 1, 2, 3, 5, 6};
        for (int i = 0; i < 6; i++) {
            // One minute of slack allows for rounding to whole minutes.
            assertTrue(expected + " vs " + actual, Math.abs(minutes(e[i]) - minutes(actual.get(slot[i]))) <= 1);
        }
    }

    @Test
    public void makkahUmmAlQuraMatchesThePublishedCalendar() {
        // Preference "3" in Arabia: method 4, Shafi'i Asr, no high-latitude rule. Expected: the
        // Umm al-Qura calendar's published times for Makkah (ummulqura.org.sa), UTC+3.
        assertNear("05:39 06:59 12:26 15:32 17:53 19:23", times(4, 0, 0, 0, 2016, 1, 5, 21.427009, 39.828685, 3));
        assertNear("04:11 05:37 12:20 15:37 19:01 20:31", times(4, 0, 0, 0, 2016, 6, 4, 21.427009, 39.828685, 3));
        assertNear("05:24 06:44 12:12 15:17 17:38 19:08", times(4, 0, 0, 0, 2016, 12, 4, 21.427009, 39.828685, 3));
    }

    @Test
    public void karachiWithHanafiAsrMatchesAnIndependentCalculation() {
        // Preference "0": method 1 (18/18 degrees), Hanafi Asr. Expected: astronomically derived,
        // computed with the adhan-js 4.4.3 library (Meeus's solar algorithms; Karachi method,
        // Hanafi madhab, no method adjustments), Karachi 24.8607 N 67.0011 E, UTC+5.
        assertNear("05:58 07:19 12:41 16:28 18:04 19:24", times(1, 1, 1, 0, 2024, 1, 15, 24.8607, 67.0011, 5));
        assertNear("04:14 05:43 12:34 17:17 19:24 20:54", times(1, 1, 1, 0, 2024, 6, 21, 24.8607, 67.0011, 5));
    }

    @Test
    public void farNorthTheHighLatitudeRuleFillsTheTimesTheSunNeverReaches() {
        // Tromsø on 1 May: the sun sets but never goes 18 degrees below the horizon.
        List<String> none = times(1, 1, 0, 0, 2024, 5, 1, 69.6492, 18.9553, 2);
        // With moon 0, Fajr (0) and Isha (6) are left blank.
        assertEquals("-----", none.get(0));
        assertEquals("-----", none.get(6));
        // Night runs from sunset to the next sunrise. For example, sunrise 04:00 (240) and sunset
        // 22:00 (1320) give a night of 1440 - 1080 = 360.
        int sunrise = minutes(none.get(1)), sunset = minutes(none.get(4)), night = 1440 - (sunset - sunrise);
        // Rule 1: middle of the night; rule 2: one-seventh of the night, from sunset and sunrise.
        List<String> middle = times(1, 1, 1, 0, 2024, 5, 1, 69.6492, 18.9553, 2);
        assertEquals(sunrise - night / 2.0, minutes(middle.get(0)), 1);
        // Isha wraps past midnight, hence the 1440. With the numbers above, 1320 + 180 - 1440 =
        // 60, which is 01:00.
        assertEquals(sunset + night / 2.0 - 1440, minutes(middle.get(6)), 1);
        List<String> seventh = times(1, 1, 2, 0, 2024, 5, 1, 69.6492, 18.9553, 2);
        assertEquals(sunrise - night / 7.0, minutes(seventh.get(0)), 1);
        assertEquals(sunset + night / 7.0, minutes(seventh.get(6)), 1);
        // The high-latitude rule changes only Fajr and Isha.
        assertEquals(none.subList(1, 6), middle.subList(1, 6));
    }

    @Test
    public void onFlightSeesTheSunRiseEarlierAndSetLater() {
        List<String> ground = times(4, 0, 0, 0, 2016, 6, 4, 21.427009, 39.828685, 3);
        List<String> air = times(4, 0, 0, 1, 2016, 6, 4, 21.427009, 39.828685, 3);
        // 3.47 degrees more of dip at 10,000 m is about a quarter of an hour at Makkah.
        assertTrue(air.toString(), minutes(ground.get(1)) - minutes(air.get(1)) >= 10);
        assertTrue(air.toString(), minutes(air.get(4)) - minutes(ground.get(4)) >= 10);
        // Noon does not depend on the horizon dip, so Dhuhr is the same.
        assertEquals(ground.get(2), air.get(2));
    }
}
