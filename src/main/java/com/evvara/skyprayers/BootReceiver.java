/*
 * On any broadcast it receives, rebuilds the alarms through PrayerScheduler and then refreshes the
 * widgets.
 */
package com.evvara.skyprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        PrayerScheduler scheduler = new PrayerScheduler(context);
        scheduler.scheduleAlarmsSafely();
        scheduler.updateWidgets();
    }
}
