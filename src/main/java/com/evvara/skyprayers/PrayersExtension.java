/*
 * Publishes a DashClock status for the next prayer at the user's chosen place. onUpdateData gets
 * the saved places from PrayerScheduler and picks the default one, or else the first. It scans
 * that day's times in order for the first one still ahead, or passed less than ten minutes ago,
 * and moves on to the next day's times if none qualifies. The result is packed into a
 * colon-separated string of index, title and time left. That string is then split to choose the
 * prayer labels and build the status, title and body; with no places, an add-first message is
 * shown instead.
 */
package com.evvara.skyprayers;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

public class PrayersExtension extends DashClockExtension {

    public PrayersExtension() {
    }

    @Override
    public final void onUpdateData(int reason) {
        PrayerScheduler pS = new PrayerScheduler(PrayersExtension.this.getApplicationContext());
        ArrayList<PrayLocation> preferredlocation= pS.locations;
        PrayLocation location = null; //for locations
        int i;// for prayer times
        String temp = null;
        if (preferredlocation.size() > 0) {//as user may not have added any places yet.
            // The loop stops at the first default place; until then, each non-default entry resets
            // location to the first entry, so the result is the first default or else the first
            // place.
            for (PrayLocation l : preferredlocation) //use the default location if found, else the first one
            {
                if (l.isDefaultLocation()) {
                    location = l;
                    break;
                } else {
                    location = preferredlocation.get(0);
                }
            }
            Calendar calendar = Calendar.getInstance();// get the day next prayer
            int todayInt = 0;//today
            ArrayList<String> todays = pS.getPrayerTimes(0, todayInt, location);
            do {
                for (i = 0; i < todays.size(); i++) {
                    if (i == 4) continue;//we don't care about sunset
                    else {
                        // A "-----" entry is a time the sun never reaches that day, so it is skipped.
                        if (todays.get(i).equals("-----")) {
                            continue;
                        } else {
                            // Only hour and minute are set, so the date is whatever this pass of
                            // the calendar holds, and seconds keep the current clock's values.
                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(todays.get(i).split(":")[0]));
                            calendar.set(Calendar.MINUTE, Integer.parseInt(todays.get(i).split(":")[1]));
                            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                                // The millisecond difference is cast to int, then divided into
                                // whole minutes with the remainder dropped. Example: 95 minutes
                                // ahead gives hr 1 and min 35, so "1:35"; 7 minutes gives "0:07",
                                // because of the zero padding.
                                int ml = (int) (calendar.getTimeInMillis() - System.currentTimeMillis()) / 60000;
                                int hr = ml / 60;
                                int min = ml - (hr * 60);
                                if (min < 10)
                                    temp = i + ":" + location.getTitle() + ":" + hr + ":" + "0" + min;
                                else
                                    temp = i + ":" + location.getTitle() + ":" + hr + ":" + min;
                                break;
                            } else if (System.currentTimeMillis() - calendar.getTimeInMillis() < 600000)//if prayer time was less than 10 minute ago
                            {
                                // A time passed by less than 600000 ms (ten minutes) is reported
                                // as now instead of being skipped.
                                temp = i + ":" + location.getTitle() + ":" + pS.context.getString(R.string.now);
                                break;
                            } else continue;
                        }
                    }
                } // or after next prayer time is from tomorrow

                // Also runs after a break. The calendar moves one day ahead so that the next day's
                // times are compared against the next day's date.
                todays = pS.getPrayerTimes(0, todayInt + 1, location);//get next day times
                calendar.add(Calendar.DATE, 1);
            }
            while (temp == null);
        } else {
            // This text has no colon, so the split below gives a single part and the add-first
            // branch runs.
            temp = "Add a location";
        }
        String fjr = "";
        String sur = "";
        String dhu = "";
        String as = "";
        String mag = "";
        String ish = "";
        String nqq = "";
        String place = "";

        // temp is "index:title:h:mm" or "index:title:now". A title may contain ':' itself, so the
        // time is read from the end and the title is taken from the location.
        String[] t = temp.split(":");
        if (t.length > 1) {
            // Only one short label is set, so joining all six later yields just that one; index 4
            // or anything above 6 leaves every label empty.
            if (t[0].equals("0")) {
                fjr = getApplicationContext().getString(R.string.fjr);
                nqq = getApplicationContext().getString(R.string.fajr);
            } else if (t[0].equals("1")) {
                sur = getApplicationContext().getString(R.string.sur);
                nqq = getApplicationContext().getString(R.string.sunrise);
            } else if (t[0].equals("2")) {
                dhu = getApplicationContext().getString(R.string.dhu);
                nqq = getApplicationContext().getString(R.string.dhuhr);
            } else if (t[0].equals("3")) {
                as = getApplicationContext().getString(R.string.as);
                nqq = getApplicationContext().getString(R.string.asr);
            } else if (t[0].equals("5")) {
                mag = getApplicationContext().getString(R.string.mag);
                nqq = getApplicationContext().getString(R.string.maghrib);
            } else if (t[0].equals("6")) {
                ish = getApplicationContext().getString(R.string.ish);
                nqq = getApplicationContext().getString(R.string.isha);
            }
            String msg1 = "";
            String msg2 = "";
            // The last part equals the now text only in the ten-minute case; otherwise the last
            // two parts are hours and minutes.
            if (t[t.length - 1].equals(getApplicationContext().getString(R.string.now))) {
                msg1 = fjr + sur + dhu + as + mag + ish + " " + getApplicationContext().getString(R.string.now);
                msg2 = nqq + " " + getApplicationContext().getString(R.string.now);
            } else {
                msg1 = fjr + sur + dhu + as + mag + ish + " " + t[t.length - 2] + ":" + t[t.length - 1] + " " + getApplicationContext().getString(R.string.s);
                msg2 = nqq + " " + t[t.length - 2] + ":" + t[t.length - 1] + " " + getApplicationContext().getString(R.string.s);
            }
            place = getApplicationContext().getString(R.string.extmsg1) + " " + nqq + " " + getApplicationContext().getString(R.string.extmsg2) + " " + location.getTitle();
            publishUpdate(new ExtensionData().visible(true).icon(R.drawable.ic_onoff).status(msg1).expandedTitle(msg2)
                    .expandedBody(place).clickIntent(new Intent(getApplicationContext(), MainActivity.class)));
        } else {
            String addFirst = getApplicationContext().getString(R.string.addfirst);
            publishUpdate(new ExtensionData().visible(true).icon(R.drawable.ic_onoff).status(addFirst).expandedTitle(addFirst)
                    .expandedBody(addFirst).clickIntent(new Intent(getApplicationContext(), MainActivity.class)));
        }

    }
}
