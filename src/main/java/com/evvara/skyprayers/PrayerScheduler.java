/*
 * Computes the seven daily time slots for a stored location and uses them to find the next prayer,
 * measure time since the last one, and set exact notification alarms for up to five days. Times
 * come either from per-city string tables chosen by getSyria() or from PrayerCalcParams, then get
 * per-prayer method overrides and minute adjustments. Each alarm's trigger time, cast to int, is
 * also its PendingIntent request code. The times are kept as a comma list under "debugging" in
 * "MyPrefsFile", which lets cancelAlarms rebuild and cancel the same intents. scheduleAlarms
 * always cancels before it schedules. updateWidgets separately refreshes three widget providers.
 */
package com.evvara.skyprayers;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import unnamed.ExactAlarmChecker;
import unnamed.PrayerCalcParams;

public final class PrayerScheduler {

	public final Context context;


	/**
	 * Loaded once in the constructor from PrayLocation.loadPrayList and never reloaded here. Every
	 * element is cast to PrayLocation where it is read, so anything else in the list would fail
	 * with a ClassCastException.
	 */
	public final ArrayList locations;

	/**
	 * Haversine great-circle distance. The radius is in miles, so the arc comes out in miles and
	 * is converted at the end. Example: two points one degree of latitude apart give c ≈ 0.017453
	 * rad, dist ≈ 69.09 miles, and a result of about 111.2 km.
	 */
	public static double distanceKm(LatLng a, LatLng b) {
		double earthRadius = 3958.75;
		double latDiff = Math.toRadians(b.latitude - a.latitude);
		double lngDiff = Math.toRadians(b.longitude - a.longitude);
		double latDiffSin = Math.sin(latDiff / 2);
		double latTerm = latDiffSin * latDiffSin;
		double cosLatProduct = Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude));
		double lngDiffSin = Math.sin(lngDiff / 2);
		double lngTerm = cosLatProduct * (lngDiffSin * lngDiffSin);
		double haversine = latTerm + lngTerm;

		// c is the central angle in radians between the two points. The atan2 form stays stable
		// when haversine is close to 0 or 1.
		double c = 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine));

		double dist = earthRadius * c;

		// Meters per mile, rounded. Multiplying by it and dividing by 1000 turns the mile distance
		// into kilometres.
		int meterConversion = 1609;
		return dist * meterConversion / 1000;
	}

	/**
	 * Rebuilds a PendingIntent for each stored alarm time, with the same receiver and the same
	 * int-cast request code that scheduleAlarms used, and cancels it. It then overwrites the
	 * record with "0". Stored times already in the past are not rebuilt, because
	 * getStoredAlarmTimes drops them.
	 */
	public final void cancelAlarms() {
		// Disable existing alarms
		Context mContext = context;
		Intent i = new Intent(mContext, AlarmManagerBroadcastReceiver.class);
		// Only alarm times still in the future come back here, or {0} when none is left.
		long[] alarmRunningTime = getStoredAlarmTimes();
		if (alarmRunningTime != null) {
			if (alarmRunningTime.length > 0) {
				for (int sg = 0; sg < alarmRunningTime.length; sg++) {
					// PendingIntent matching ignores extras, so a bare intent to the same receiver
					// with the same request code finds the alarm whatever "title" it carried. The
					// (int) cast must match the one in scheduleAlarms.
					PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) alarmRunningTime[sg], i, PendingIntent.FLAG_IMMUTABLE);
					AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
					am.cancel(pi);
				}

				// SharedPreferences - keep a record of added alarms
				SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				// "0" parses as a single past entry, so later reads return {0} rather than null.
				ed.putString("debugging", "0");
				ed.commit();
			} else {
				System.out.println("hmm bad luck");
			}
		} else {
			System.out.println("long is null");
		}

	}

	public PrayerScheduler(Context context) {
		new LatLng(24.5, 44.4);
		this.context = context;
		this.locations = PrayLocation.loadPrayList(context);
	}

	/**
	 * Returns ((slot index, milliseconds until it), location title) for the first non-sunset slot
	 * of the default location that is still ahead, looking from today up to six days out. It
	 * returns null when there are no locations or nothing is found. It relies on getPrayerTimes
	 * with style 0 returning "H:mm" strings.
	 */
	public final Pair nextPrayer() {
		if (locations.size() > 0) {
			// Find default location first
			PrayLocation localPrayLocation = null;
			// Breaks out on the first location marked default. Each non-default entry resets the
			// choice to the first entry, so with no default the first location is used.
			searchForDefaultLocation:
			{
				for (Object locationObj : locations) {
					localPrayLocation = (PrayLocation) locationObj;
					if (localPrayLocation.isDefaultLocation()) {
						break searchForDefaultLocation;
					} else {
						//No location selected as default, I choose the first location
						localPrayLocation = (PrayLocation) locations.get(0);
					}
				}
			}

			// i is the day offset and goes 0 to 6. Each day starts a fresh Calendar with seconds
			// and milliseconds zeroed, so slot times land exactly on the minute.
			int i = 0;
			while (true) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, i);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				ArrayList localPrayerTimes = getPrayerTimes(0, i, localPrayLocation);
				for (int c = 0; c < localPrayerTimes.size(); c++) {
					// Slot 4 is sunset and is never a prayer. "-----" marks a time that could not
					// be computed for that slot.
					if (c != 4 && !((String) localPrayerTimes.get(c)).equals("-----")) {
						String prayerTime = (String) localPrayerTimes.get(c);
						int hour = Integer.parseInt(prayerTime.split(":")[0]);
						int min = Integer.parseInt(prayerTime.split(":")[1]);
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, min);
						// Slots are scanned in day order, so the first one still ahead is the next
						// prayer.
						if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
							return new Pair(new Pair(c, (calendar.getTimeInMillis() - System.currentTimeMillis())), localPrayLocation.getTitle());
						} else if (System.currentTimeMillis() - calendar.getTimeInMillis() < 10 * 60 * 1000) {
							return new Pair(new Pair(c, 0L), localPrayLocation.getTitle());
						}
					}
				}

				// Gives up after seven days without a usable slot.
				if (++i >= 7) return null;
			}
		}
		return null;
	}

	/**
	 * Returns 7 "HH:mm"-style strings indexed 0..6, with slot 4 for sunset. i is the day offset
	 * from today. timeStyle 0 gives 24-hour output; any other value gives 12-hour output with
	 * AM/PM.
	 */
	public final ArrayList getPrayerTimes(int timeStyle, int i, PrayLocation pr) {
		ArrayList arrayList = new ArrayList();

		double timeZone;

		// The table path applies only when the preference value is "5" and a city is set. Any
		// other city value than the five named ones falls to the last table.
		if (pr.getPrefValue().equals("5") && pr.getSyria() != null) {
			arrayList = new ArrayList();

			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, i);

			String syTimesString = "";
			if(pr.getSyria().equals("damascus")){
				// Rows are indexed by DAY_OF_YEAR, which starts at 1 and reaches 366 in leap
				// years. Each array therefore needs at least 367 rows, and row 0 is never read by
				// this lookup.
				syTimesString = context.getResources().getStringArray(R.array.damascus)[calendar.get(Calendar.DAY_OF_YEAR)];
			}else if(pr.getSyria().equals("homs")){
				syTimesString = context.getResources().getStringArray(R.array.homs)[calendar.get(Calendar.DAY_OF_YEAR)];
			}else if(pr.getSyria().equals("Hamah")){
				syTimesString = context.getResources().getStringArray(R.array.Hamah)[calendar.get(Calendar.DAY_OF_YEAR)];
			}else if(pr.getSyria().equals("Halab")){
				syTimesString = context.getResources().getStringArray(R.array.Halab)[calendar.get(Calendar.DAY_OF_YEAR)];
			}else if(pr.getSyria().equals("Latakia")){
				syTimesString = context.getResources().getStringArray(R.array.Latakia)[calendar.get(Calendar.DAY_OF_YEAR)];
			}else{
				syTimesString = context.getResources().getStringArray(R.array.Derazzour)[calendar.get(Calendar.DAY_OF_YEAR)];
			}

			// A row needs at least six comma-separated "H:mm" fields. Fields 0–3 fill slots 0–3
			// and fields 4–5 fill slots 5–6.
			String[] syTimes = syTimesString.split(",");

			boolean isDayLightSaving;
			TimeZone tz = TimeZone.getTimeZone("Asia/Damascus");
			// Daylight saving is taken for Asia/Damascus at the current instant, not for the
			// target day. When it is in effect, one hour is added to every table time.
			isDayLightSaving = tz.inDaylightTime(new Date());

			DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
			int DayLight = 0;
			if (isDayLightSaving) {
				DayLight = 1;
			}
			// The order of steps is set hour, add the DST hour, then set minute. Example: field
			// "4:30" in DST becomes 05:30. An hour pushed past midnight rolls the calendar
			// forward, but only HH:mm is kept.
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(syTimes[0].split(":")[0]));
			calendar.add(Calendar.HOUR_OF_DAY, DayLight);
			calendar.set(Calendar.MINUTE, Integer.parseInt(syTimes[0].split(":")[1]));
			arrayList.add(0, dateFormat.format(calendar.getTime()));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(syTimes[1].split(":")[0]));
			calendar.add(Calendar.HOUR_OF_DAY, DayLight);
			calendar.set(Calendar.MINUTE, Integer.parseInt(syTimes[1].split(":")[1]));
			arrayList.add(1, dateFormat.format(calendar.getTime()));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(syTimes[2].split(":")[0]));
			calendar.add(Calendar.HOUR_OF_DAY, DayLight);
			calendar.set(Calendar.MINUTE, Integer.parseInt(syTimes[2].split(":")[1]));
			arrayList.add(2, dateFormat.format(calendar.getTime()));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(syTimes[3].split(":")[0]));
			calendar.add(Calendar.HOUR_OF_DAY, DayLight);
			calendar.set(Calendar.MINUTE, Integer.parseInt(syTimes[3].split(":")[1]));
			arrayList.add(3, dateFormat.format(calendar.getTime()));
			// The tables have no sunset, so slot 4 stays empty here and is never reformatted
			// later.
			arrayList.add(4, "");

			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(syTimes[4].split(":")[0]));
			calendar.add(Calendar.HOUR_OF_DAY, DayLight);
			calendar.set(Calendar.MINUTE, Integer.parseInt(syTimes[4].split(":")[1]));
			arrayList.add(5, dateFormat.format(calendar.getTime()));

			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(syTimes[5].split(":")[0]));
			calendar.add(Calendar.HOUR_OF_DAY, DayLight);
			calendar.set(Calendar.MINUTE, Integer.parseInt(syTimes[5].split(":")[1]));
			arrayList.add(6, dateFormat.format(calendar.getTime()));

		} else {


			// Calculator path: settings come from the location plus the shared "onFlight" flag.
			Calendar localCalendar1 = Calendar.getInstance();
			PrayerCalcParams praierCalc = new PrayerCalcParams();

			praierCalc.calcMethod = pr.getMethod();
			praierCalc.timeFormat = 0;
			// A moon value outside 0–3 is not copied, and the calculator keeps its own default.
			if (pr.getMoon() >= 0 && pr.getMoon() <= 3) {
				praierCalc.moon = pr.getMoon();
			}
			if (context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("onFlight", false)) {
				praierCalc.onFlight = 1;
			} else {
				praierCalc.onFlight = 0;
			}
			praierCalc.asrMethod = pr.getAsrMethod();
			// The zone offset in hours is taken for now, before the day offset is applied.
			// Example: an offset of 10,800,000 ms gives 3.0, and 19,800,000 ms gives 5.5.
			timeZone = localCalendar1.getTimeZone().getOffset(System.currentTimeMillis()) / (1000.0d * 60.0d * 60.0d);

			localCalendar1.add(Calendar.DAY_OF_MONTH, i);

			// Calendar months start at 0, so 1 is added before the date is passed to computeTimes.
			arrayList = praierCalc.computeTimes(localCalendar1.get(Calendar.YEAR), localCalendar1.get(Calendar.MONTH) + 1, localCalendar1.get(Calendar.DAY_OF_MONTH),
					pr.getLatitude(), pr.getLongitude(), timeZone);
		}
		System.out.println("debug-1");
		// Transfer Prayer Adjustments
		if (pr.adjValue != null) {

			// Per-prayer adjustment entries are "minutes:method". Entry b maps to list slot a,
			// skipping sunrise and sunset: b 0,1,2,3,4 maps to a 0,2,3,5,6. For example, b=3 becomes 4 after
			// the first bump and 5 after the second.
			int a = 0;
			// Up to five adjustment entries are handled, and entries beyond the array's length are
			// skipped.
			for (int b = 0; b < 5; b++) {
				if (pr.adjValue.length > b) {
					a = b;
					if (a >= 1) a++;
					if (a >= 4) a++;
					String parts[];
					// A null entry becomes "0:9", meaning no shift and no method change.
					if (pr.adjValue[b] == null) {
						parts = new String[]{"0", "9"};
					} else {
						parts = pr.adjValue[b].split(":");
						String adjValCorrection = parts.length > 0 ? parts[0] : "0";
						String prayMethod = parts.length > 1 ? parts[1] : "9";
						int adj = 0;
						// An unparsable minute part falls back to 0 and an unparsable method to 9,
						// so parts always holds two numeric strings.
						try {
							adj = Integer.parseInt(adjValCorrection);
						} catch (Exception ex) {
						}
						adjValCorrection = Integer.toString(adj);

						adj = 9;
						try {
							adj = Integer.parseInt(prayMethod);
						} catch (Exception ex) {
						}

						parts = new String[]{adjValCorrection, Integer.toString(adj)};
					}

					// Any method other than 9 recomputes the whole day with a copy of the location
					// built with that method. It takes only slot a from the result and leaves the
					// other slots as they were.
					if (!parts[1].equals("9")) {

						PrayLocation prx = new PrayLocation(pr.latitude, pr.longitude, pr.position, pr.getOnFlight(), parts[1]);
						prx.setSyria(pr.getSyria());
						ArrayList prayArray = new ArrayList();
						Calendar calendar = Calendar.getInstance();
						PrayerCalcParams prayerCalcParams = new PrayerCalcParams();

						prayerCalcParams.calcMethod = prx.getMethod();
						prayerCalcParams.timeFormat = 0;
						if (prx.getMoon() >= 0 && prx.getMoon() <= 3) {
							prayerCalcParams.moon = prx.getMoon();
						}
						if (context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("onFlight", false)) {
							prayerCalcParams.onFlight = 1;
						} else {
							prayerCalcParams.onFlight = 0;
						}
						prayerCalcParams.asrMethod = prx.getAsrMethod();
						double timezone = calendar.getTimeZone().getOffset(System.currentTimeMillis()) / (1000.0d * 60.0d * 60.0d);

						calendar.add(Calendar.DAY_OF_MONTH, i);

						ArrayList parr = prayerCalcParams.computeTimes(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
								pr.getLatitude(), pr.getLongitude(), timezone);
						arrayList.set(a, parr.get(a));
					}

					int adjvalue = 0;

					try {
						int newValue = Integer.parseInt(parts[0]);
						adjvalue = newValue;
					} catch (Exception ex) {

					}

					//adjvalue cannot be more than 60 min
					if ((adjvalue > 0 && adjvalue <= 60) || (adjvalue < 0 && adjvalue > -60)) {
						System.out.println(arrayList.toString());
						DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

						System.out.println(adjvalue + "addd");

						Calendar cal = Calendar.getInstance();
						// Computable slots are moved by the given minutes and written back as
						// HH:mm. Example: "-5:9" on entry 0 turns 05:10 into 05:05. Crossing
						// midnight wraps the time without changing the day.
						if (!((String) arrayList.get(a)).equals("-----")) {
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((String) arrayList.get(a)).split(":")[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(((String) arrayList.get(a)).split(":")[1]));
							cal.add(Calendar.MINUTE, adjvalue);
							arrayList.set(a, dateFormat.format(cal.getTime()));
						}
					}
				}
			}//end for loop
		}
		// End Transfer Prayer Adjustments
		System.out.println("debug3");
		// The final pass re-renders every slot except sunset in the requested style. Sunset
		// stays as computed.
		DateFormat dateFormat;
		// Any non-zero style gives 12-hour strings with AM/PM. nextPrayer, getTimeSinceLastPrayer
		// and scheduleAlarms split on ":" and parseInt the result, so they all pass 0.
		if (timeStyle == 0) {
			dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		} else {
			dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		}
		Calendar cal = Calendar.getInstance();

		// Each slot must still be "H:mm" digits or "-----" at this point. Example: with style 1,
		// "13:05" becomes "01:05 PM".
		if (!((String) arrayList.get(0)).equals("-----")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((String) arrayList.get(0)).split(":")[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(((String) arrayList.get(0)).split(":")[1]));
			arrayList.set(0, dateFormat.format(cal.getTime()));
		}
		if (!((String) arrayList.get(1)).equals("-----")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((String) arrayList.get(1)).split(":")[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(((String) arrayList.get(1)).split(":")[1]));
			arrayList.set(1, dateFormat.format(cal.getTime()));
		}
		if (!((String) arrayList.get(2)).equals("-----")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((String) arrayList.get(2)).split(":")[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(((String) arrayList.get(2)).split(":")[1]));
			arrayList.set(2, dateFormat.format(cal.getTime()));
		}
		if (!((String) arrayList.get(3)).equals("-----")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((String) arrayList.get(3)).split(":")[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(((String) arrayList.get(3)).split(":")[1]));
			arrayList.set(3, dateFormat.format(cal.getTime()));
		}
		if (!((String) arrayList.get(5)).equals("-----")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((String) arrayList.get(5)).split(":")[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(((String) arrayList.get(5)).split(":")[1]));
			arrayList.set(5, dateFormat.format(cal.getTime()));
		}
		if (!((String) arrayList.get(6)).equals("-----")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((String) arrayList.get(6)).split(":")[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(((String) arrayList.get(6)).split(":")[1]));
			arrayList.set(6, dateFormat.format(cal.getTime()));
		}

		return arrayList;
	}

	/**
	 * Returns the first location marked default, or the first location when none is, or null when
	 * the list is empty. This fallback differs from scheduleAlarms, which requires an explicit
	 * default.
	 */
	public final PrayLocation getDefaultLocation() {
		// Find default location first
		if (locations.size() == 0) return null;

		PrayLocation localPrayLocation = (PrayLocation) locations.get(0);

		for (Object locationObj : locations) {
			localPrayLocation = (PrayLocation) locationObj;
			if (localPrayLocation.isDefaultLocation()) {
				return localPrayLocation;
			}
		}

		//No location selected as default, I choose the first location
		localPrayLocation = (PrayLocation) locations.get(0);

		return localPrayLocation;
	}

	/**
	 * Parses the comma-separated alarm times stored under "debugging" and drops the leading
	 * entries already at or before now. Returns null when nothing is stored. Returns {0} when
	 * no entry remains. Every entry must parse as a long or this throws.
	 */
	public final long[] getStoredAlarmTimes() {

		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String temtAlarms = prefs.getString("debugging", "");
		// Nothing stored returns null, which cancelAlarms treats as nothing to cancel.
		if (temtAlarms.equals("")) return null;

		// The record written by scheduleAlarms ends with a comma, and String.split drops the
		// trailing empty string.
		String[] sTypeArray = temtAlarms.split(",");
		int arrayElements = 0;

		// Skip the leading entries that are already in the past
		for (int sT = 0; sT < sTypeArray.length && Long.parseLong(sTypeArray[sT]) <= System.currentTimeMillis(); sT++) {
			arrayElements++;
		}

		int sTypeArrayLength = sTypeArray.length - arrayElements;
		if (sTypeArrayLength > 0) {
			long[] strAlarms = new long[sTypeArrayLength];
			for (int s = 0; s < strAlarms.length; s++) {
				strAlarms[s] = Long.parseLong(sTypeArray[s + arrayElements]);
			}
			return strAlarms;
		} else {
			return new long[]{0};
		}
	}

	/**
	 * Returns the time (in milliseconds) that has passed since the most recent
	 * prayer time, measured from currentTimeMillis() plus the given offset.
	 *
	 * Scans yesterday, today and tomorrow of the default location and takes the
	 * latest prayer time that is not after the current time.
	 *
	 * @return the elapsed time, or five hours if there is no default location
	 *         or no such prayer time.
	 */
	public final long getTimeSinceLastPrayer(long offsetMillis) {
		// With no location at all, the five-hour fallback (18,000,000 ms) is returned.
		PrayLocation location = this.getDefaultLocation();
		if (location == null) return 5 * 60 * 60 * 1000L;
		long currentMillis = System.currentTimeMillis();
		// A negative offset is clamped to 0, so now is never before the current clock.
		long now = Math.max(0L, offsetMillis) + currentMillis;
		long bestScheduledAt = Long.MIN_VALUE;
		for (int day = -1; day <= 1; day++) {
			ArrayList times = getPrayerTimes(0, day, location);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			for (int i = 0; i < times.size(); i++) {
				// slot 4 is sunset, which is not a prayer
				if (i == 4) continue;
				String t = (String) times.get(i);
				if (t.equals("-----")) continue;
				String[] parts = t.split(":");
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
				cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
				long timeMillis = cal.getTimeInMillis();
				// Candidates are compared with the real current time, not with now. Shifting the
				// offset therefore changes only how much time is reported, not which prayer is
				// picked.
				if (timeMillis <= currentMillis && timeMillis > bestScheduledAt) {
					bestScheduledAt = timeMillis;
				}
			}
		}
		// Example: the last prayer was at 12:00, the clock reads 12:30, and the offset is 10
		// minutes. now is 12:40, so 2,400,000 ms is returned.
		if (bestScheduledAt != Long.MIN_VALUE && bestScheduledAt < now) {
			return now - bestScheduledAt;
		}

		return 5 * 60 * 60 * 1000L;
	}

	/**
	 * Returns false, after reporting through ExactAlarmChecker.onSchedulingBlocked, when there is
	 * no manager, exact alarms are not allowed, or the system throws SecurityException. Callers
	 * stop scheduling on false.
	 */
	public final boolean scheduleExactAlarm(AlarmManager alarmMgr, long triggerAtMillis, PendingIntent pi) {
		if (alarmMgr == null || !ExactAlarmChecker.canScheduleExactAlarms(context)) {
			ExactAlarmChecker.onSchedulingBlocked(context);
			return false;
		}
		try {
			alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
			return true;
		} catch (SecurityException e) {
			ExactAlarmChecker.onSchedulingBlocked(context);
			return false;
		}
	}

	/**
	 * Any SecurityException escaping scheduleAlarms is reported the same way as a blocked exact
	 * alarm, instead of propagating.
	 */
	public final void scheduleAlarmsSafely() {
		try {
			scheduleAlarms();
		} catch (SecurityException e) {
			ExactAlarmChecker.onSchedulingBlocked(context);
		}
	}


	/**
	 * Cancels the previous alarms, then sets an exact alarm for each enabled prayer over the next
	 * five days and records their times under "debugging". The early returns for a missing
	 * location, missing settings or missing permission happen after cancelling, which leaves no
	 * alarms and the "0" record.
	 */
	public final void scheduleAlarms() {
		// Must run first: it reads the old record that is overwritten at the end of this method.
		cancelAlarms();

		Context mContext = context;

		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, AlarmManagerBroadcastReceiver.class);

		PrayLocation localPrayLocation = null;
		{
			// Only a location explicitly marked default is used here. With none, nothing is
			// scheduled.
			for (Object locationObj : locations) {
				if (((PrayLocation) locationObj).isDefaultLocation()) {
					localPrayLocation = (PrayLocation) locationObj;
					break;
				}
			}
		}

		if(localPrayLocation == null) return;

		SharedPreferences locPrefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// The "notifications" set is looked up first in "MyPrefsFile" and then in the default
		// preferences.
		Set<String> notificationSet = locPrefs.getStringSet("notifications", null);
		if (notificationSet == null) {
			locPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			notificationSet = locPrefs.getStringSet("notifications", null);
		}
		if (notificationSet == null) {
			return;
		}

		// Notifications need POST_NOTIFICATIONS on API 33+, and exact alarms must be allowed.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
				|| !ExactAlarmChecker.canScheduleExactAlarms(context)) {
			ExactAlarmChecker.onSchedulingBlocked(context);
			return;
		}

		// -- Schedule future prayer notifications --------------------------
		int maxDaysToSchedule = 5;
		int maxPrayerTimesToSchedule = 0;

		// Counts the enabled keys "1"–"5". Example: three enabled gives 3 × 5 days = 15 array
		// slots.
		for (int x = 1; x <= 5; x++) {
			if (notificationSet.contains(x + "")) {
				maxPrayerTimesToSchedule++;
			}
		}
		maxPrayerTimesToSchedule = maxDaysToSchedule * maxPrayerTimesToSchedule;

		// Slots for times already past are never filled and stay 0. They are still written to the
		// record below.
		long[] alarmRunningTime = new long[maxPrayerTimesToSchedule];
		int scheduledAlarmsCount = 0;
		for (int g = 0; g < maxDaysToSchedule; g++) {
			// Keys "1"–"5" map to slots 0, 2, 3, 5 and 6, with one notification title each. Slots
			// 1 and 4 are never scheduled.
			ArrayList prayerTimes = getPrayerTimes(0, g, localPrayLocation);
			if (notificationSet.contains("1")) {
				Calendar cal = Calendar.getInstance();
				// g = 0 is today, and each later g moves the calendar forward by g days. Seconds
				// and milliseconds keep the current clock's values.
				if (g > 0) cal.add(Calendar.DAY_OF_MONTH, g);

				if (!((String) prayerTimes.get(0)).equals("-----")) {
					String[] tempTimes = ((String) prayerTimes.get(0)).split(":");
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTimes[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(tempTimes[1]));

					// Times at or before now are skipped and not counted.
					if (System.currentTimeMillis() < cal.getTimeInMillis()) {
						alarmRunningTime[scheduledAlarmsCount] = cal.getTimeInMillis();
						intent.putExtra("title", mContext.getString(R.string.notify_fajr));
						// The trigger time cast to int is the request code, which lets
						// cancelAlarms find this alarm from its stored time. The shared intent
						// gets a new "title" before each call.
						PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) alarmRunningTime[scheduledAlarmsCount], intent, PendingIntent.FLAG_IMMUTABLE);
						scheduledAlarmsCount++;
						// Returning here skips the record write, so alarms already set in this run
						// are not saved to "debugging".
						if (!scheduleExactAlarm(alarmMgr, alarmRunningTime[scheduledAlarmsCount - 1], pi)) {
							return;
						}
					}
				}
			}

			if (notificationSet.contains("2")) {
				Calendar cal = Calendar.getInstance();
				if (g > 0) cal.add(Calendar.DAY_OF_MONTH, g);

				if (!((String) prayerTimes.get(2)).equals("-----")) {
					String[] tempTimes = ((String) prayerTimes.get(2)).split(":");
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTimes[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(tempTimes[1]));

					if (System.currentTimeMillis() < cal.getTimeInMillis()) {
						alarmRunningTime[scheduledAlarmsCount] = cal.getTimeInMillis();
						intent.putExtra("title", mContext.getString(R.string.notify_Dhuhr));
						PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) alarmRunningTime[scheduledAlarmsCount], intent, PendingIntent.FLAG_IMMUTABLE);
						scheduledAlarmsCount++;
						if (!scheduleExactAlarm(alarmMgr, alarmRunningTime[scheduledAlarmsCount - 1], pi)) {
							return;
						}
					}
				}
			}

			if (notificationSet.contains("3")) {
				Calendar cal = Calendar.getInstance();
				if (g > 0) cal.add(Calendar.DAY_OF_MONTH, g);

				if (!((String) prayerTimes.get(3)).equals("-----")) {
					String[] tempTimes = ((String) prayerTimes.get(3)).split(":");
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTimes[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(tempTimes[1]));

					if (System.currentTimeMillis() < cal.getTimeInMillis()) {
						alarmRunningTime[scheduledAlarmsCount] = cal.getTimeInMillis();
						intent.putExtra("title", mContext.getString(R.string.notify_asr));
						PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) alarmRunningTime[scheduledAlarmsCount], intent, PendingIntent.FLAG_IMMUTABLE);
						scheduledAlarmsCount++;
						if (!scheduleExactAlarm(alarmMgr, alarmRunningTime[scheduledAlarmsCount - 1], pi)) {
							return;
						}
					}
				}
			}

			if (notificationSet.contains("4")) {
				Calendar cal = Calendar.getInstance();
				if (g > 0) cal.add(Calendar.DAY_OF_MONTH, g);

				if (!((String) prayerTimes.get(5)).equals("-----")) {
					String[] tempTimes = ((String) prayerTimes.get(5)).split(":");
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTimes[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(tempTimes[1]));

					if (System.currentTimeMillis() < cal.getTimeInMillis()) {
						alarmRunningTime[scheduledAlarmsCount] = cal.getTimeInMillis();
						intent.putExtra("title", mContext.getString(R.string.notify_maghrib));
						PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) alarmRunningTime[scheduledAlarmsCount], intent, PendingIntent.FLAG_IMMUTABLE);
						scheduledAlarmsCount++;
						if (!scheduleExactAlarm(alarmMgr, alarmRunningTime[scheduledAlarmsCount - 1], pi)) {
							return;
						}
					}
				}
			}

			if (notificationSet.contains("5")) {
				Calendar cal = Calendar.getInstance();
				if (g > 0) cal.add(Calendar.DAY_OF_MONTH, g);

				if (!((String) prayerTimes.get(6)).equals("-----")) {
					String[] tempTimes = ((String) prayerTimes.get(6)).split(":");
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTimes[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(tempTimes[1]));

					if (System.currentTimeMillis() < cal.getTimeInMillis()) {
						// The post-increment here has the same effect as the separate increment in
						// the other four blocks.
						alarmRunningTime[scheduledAlarmsCount++] = cal.getTimeInMillis();
						intent.putExtra("title", mContext.getString(R.string.notify_isha));
						PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) alarmRunningTime[scheduledAlarmsCount - 1], intent, PendingIntent.FLAG_IMMUTABLE);
						if (!scheduleExactAlarm(alarmMgr, alarmRunningTime[scheduledAlarmsCount - 1], pi)) {
							return;
						}
					}
				}

			}

		}

		// Writes every slot, including unfilled zeros, each followed by a comma.
		StringBuilder alarmsString = new StringBuilder();
		for (int o = 0; o < maxPrayerTimesToSchedule; o++) {
			alarmsString.append(alarmRunningTime[o]).append(",");
		}

		// SharedPreferences - keep a record of added alarms
		SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("debugging", alarmsString.toString());
		// commit writes synchronously, so a following getStoredAlarmTimes sees the new record.
		ed.commit();
	}

	/**
	 * For each of three widget providers with placed widgets, bumps a counter, sets a presence
	 * flag and broadcasts ACTION_APPWIDGET_UPDATE with their ids. Providers without widgets get
	 * their flag cleared. Further updates are scheduled only when any widget exists.
	 */
	public final void updateWidgets() {

		boolean anyWidgetPresent = false;


		Context context = this.context;

		int[] iDs = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, myAppWidgetSmallProvider.class));
		if (iDs.length > 0) {
			anyWidgetPresent = true;
			// The per-provider counter in the "widget" preferences grows by one on every refresh.
			// It starts from 0 when absent.
			int widgetIntNew = context.getSharedPreferences("widget", Context.MODE_PRIVATE).getInt("widgetSmallInt", 0) + 1;

			SharedPreferences.Editor edd = context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
			edd.putBoolean("widgetSmall", true);
			edd.putInt("widgetSmallInt", widgetIntNew);
			edd.commit();

			Intent intent = new Intent(context.getApplicationContext(), myAppWidgetSmallProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDs);
			context.sendBroadcast(intent);
		} else {
			// With no widgets of this kind, only the flag is cleared, asynchronously through
			// apply. The counter is left as it is.
			context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putBoolean("widgetSmall", false).apply();
		}


		ComponentName thisWidget = new ComponentName(context, myAppWidgetProvider.class);
		iDs = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
		if (iDs.length > 0) {
			anyWidgetPresent = true;

			int widgetIntNew = context.getSharedPreferences("widget", Context.MODE_PRIVATE).getInt("widgetInt", 0) + 1;
			SharedPreferences.Editor edd = context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
			edd.putBoolean("widget", true);
			edd.putInt("widgetInt", widgetIntNew);
			edd.commit();

			Intent intent = new Intent(context.getApplicationContext(), myAppWidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDs);
			context.sendBroadcast(intent);
		} else {
			context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putBoolean("widget", false).apply();
		}

		iDs = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, myAppWidgetLargeProvider.class));
		if (iDs.length > 0) {
			anyWidgetPresent = true;
			int widgetIntNew = context.getSharedPreferences("widget", Context.MODE_PRIVATE).getInt("widgetLargeInt", 0) + 1;

			SharedPreferences.Editor edd = context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
			edd.putBoolean("widgetLarge", true);
			edd.putInt("widgetLargeInt", widgetIntNew);
			edd.commit();

			Intent intent = new Intent(context.getApplicationContext(), myAppWidgetLargeProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDs);
			context.sendBroadcast(intent);
		} else {
			context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putBoolean("widgetLarge", false).apply();
		}

		// Schedule further widget updates only while at least one widget is present.
		if (anyWidgetPresent) {
			WidgetUpdateScheduler.scheduleNextUpdate(context);
		}

	}
}
