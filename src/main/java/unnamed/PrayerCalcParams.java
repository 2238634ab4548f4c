package unnamed;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The prayer-time calculation. The sun's declination and equation of time come from the Julian
 * date; each prayer is the local time at which the sun stands at that prayer's altitude. The
 * result depends only on the fields and the arguments.
 */
public final class PrayerCalcParams {
    /** 0 Jafari, 1 Karachi, 4 Makkah (the values PrayLocation sets). */
    public int calcMethod;
    /** 0 = 24-hour "HH:mm", the one format written. */
    public int timeFormat;
    /** High-latitude rule: 0 none, 1 middle of the night, 2 one-seventh of the night, 3 angle-based. */
    public int moon = 1;
    /** 1 = the observer is at a cruising altitude of 10,000 m. */
    public int onFlight;
    /** The Asr shadow is (1 + asrMethod) times the object plus its noon shadow. */
    public double asrMethod;

    // Per method: Fajr angle, Maghrib angle (0 = at sunset), Isha angle, Isha minutes after
    // Maghrib (0 = by angle).
    private static final double[] JAFARI = {16, 4, 14, 0};
    private static final double[] KARACHI = {18, 0, 18, 0};
    private static final double[] MAKKAH = {18.5, 0, 0, 90};
    // First guesses (local hours) for Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
    private static final double[] START = {5, 6, 12, 13, 18, 18, 18};

    /**
     * Returns Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha as "HH:mm", or "-----" for a time
     * the sun never reaches. month is 1-12; tzHours is the UTC offset in hours.
     */
    public ArrayList<String> computeTimes(int year, int month, int day, double lat, double lng, double tzHours) {
        // Any calcMethod other than 0 and 1 uses the Makkah values.
        double[] m = calcMethod == 0 ? JAFARI : calcMethod == 1 ? KARACHI : MAKKAH;
        // Sunrise and sunset: refraction and the sun's radius, plus the horizon dip at altitude.
        double horizon = 0.833 + (onFlight == 1 ? 0.0347 * Math.sqrt(10000) : 0);
        double jd = julianDay(year, month, day);
        double[] t = START.clone();
        // Each pass takes the sun's position at the time the previous pass found.
        for (int n = 0; n < 3; n++) {
            for (int i = 0; i < 7; i++) {
                // Local hours minus tzHours gives UT; dividing by 24 gives days after jd's 0h UT.
                double[] sun = sunPosition(jd + ((Double.isNaN(t[i]) ? START[i] : t[i]) - tzHours) / 24);
                // Noon is shifted by the time zone, by longitude at 15 degrees an hour, and by the
                // equation of time. At lng 15 and tzHours 1 with no equation of time, it is 12:00.
                double noon = 12 + tzHours - lng / 15 - sun[1];
                double alt = i == 0 ? -m[0] : i == 1 || i == 4 ? -horizon : i == 5 ? -m[1] : -m[2];
                if (i == 3) {
                    // Worked case: at lat equal to the declination with asrMethod 0, this is
                    // atan(1) = 45 degrees.
                    alt = Math.toDegrees(Math.atan(1 / (1 + asrMethod + Math.tan(Math.toRadians(Math.abs(lat - sun[0]))))));
                }
                double h = hourAngle(alt, lat, sun[0]);
                // Dhuhr is noon; Fajr and Sunrise come h hours before it, the rest after.
                t[i] = i == 2 ? noon : i < 2 ? noon - h : noon + h;
            }
        }
        // A Maghrib angle of 0 means Maghrib is at sunset.
        if (m[1] == 0) t[5] = t[4];
        // Isha by minutes: Makkah's 90 puts it 1.5 h after Maghrib.
        if (m[3] != 0) t[6] = t[5] + m[3] / 60;
        if (moon != 0) {
            // Night is 24 h minus the span from sunrise to sunset; sunrise 6 and sunset 18 give 12
            // h.
            double night = 24 - (t[4] - t[1]);
            t[0] = limit(t[0], t[1], -1, m[0], night);
            if (m[1] != 0) t[5] = limit(t[5], t[4], 1, m[1], night);
            if (m[3] == 0) t[6] = limit(t[6], t[4], 1, m[2], night);
        }
        ArrayList<String> times = new ArrayList<String>();
        for (double x : t) {
            if (Double.isNaN(x)) {
                times.add("-----");
            } else {
                // Wraps into 0..1439 minutes, negatives too: -0.5 h is -30 minutes, shown as
                // 23:30.
                int min = ((int) Math.round(x * 60) % 1440 + 1440) % 1440;
                times.add(String.format(Locale.ENGLISH, "%02d:%02d", min / 60, min % 60));
            }
        }
        return times;
    }

    // Keeps a time no further from base (sunrise before it, dir -1; sunset after it, dir 1) than
    // the high-latitude rule's portion of the night.
    private double limit(double time, double base, int dir, double angle, double night) {
        // Rule 3 uses angle/60 of the night, so an 18 degree angle gives 0.3 of it. Rule 1 uses
        // half, rule 2 one seventh.
        double portion = (moon == 1 ? 0.5 : moon == 2 ? 1 / 7.0 : angle / 60) * night;
        // A NaN time, for an angle the sun never reaches, is also replaced by the limit.
        if (Double.isNaN(time) || dir * (time - base) > portion) return base + dir * portion;
        return time;
    }

    // Hours from noon until the sun's altitude is alt degrees; NaN when it never is.
    private static double hourAngle(double alt, double lat, double decl) {
        double a = Math.toRadians(alt), p = Math.toRadians(lat), d = Math.toRadians(decl);
        // acos of a value outside -1..1 gives NaN, which is how an altitude the sun never reaches
        // shows up.
        return Math.toDegrees(Math.acos((Math.sin(a) - Math.sin(p) * Math.sin(d)) / (Math.cos(p) * Math.cos(d)))) / 15;
    }

    // The sun's declination (degrees) and the equation of time (hours) at Julian date jd.
    static double[] sunPosition(double jd) {
        // Days since the J2000.0 epoch, Julian date 2451545.0.
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = q / 15 - ra;
        // Wraps the equation of time into -12..12 hours.
        eqt -= 24 * Math.floor(eqt / 24 + 0.5);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }

    // Julian date at 0h UT of the given day.
    private static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the year before.
        if (month <= 2) {
            year--;
            month += 12;
        }
        int a = year / 100;
        // Integer division drops the fraction of a / 4. For 2000-01-01 the result is 2451544.5.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + 2 - a + a / 4 - 1524.5;
    }
}
