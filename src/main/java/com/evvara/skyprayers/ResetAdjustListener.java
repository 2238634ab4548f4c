/*
 * On confirming the minutes dialog, turns the fragment's unsetOffset into signed minutes and
 * writes it as the first part of the prayer's "minutes:option" adjustment. It keeps the existing
 * option, or uses 9 when there is none. It then resets unsetOffset to -500, saves the locations,
 * refreshes the pager and view, reschedules alarms, updates widgets and shows a snackbar.
 */
package com.evvara.skyprayers;

import android.content.DialogInterface;

// Stores the minutes picked in the number picker as the prayer's adjustment.
public final class ResetAdjustListener extends Object
implements DialogInterface.OnClickListener {
    public final AddTimeDialogListener owner;
    public ResetAdjustListener(AddTimeDialogListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        var fragment = this.owner.fragment;
        int i = this.owner.prayerIndex;
        boolean adjusted = fragment.isAdjusted(i);

        if(adjusted) {
            // -500 means nothing was picked.
            if(fragment.unsetOffset != -500) {
                // picker values above 60 stand for negative minutes
                if (fragment.unsetOffset > 60) {
                    // Same mapping as OffsetFormatter, so the stored value matches what the picker
                    // showed. For example, 70 becomes -(60 - 10) = -50.
                    fragment.unsetOffset = -(60 - (fragment.unsetOffset - 60));
                }
                var adjust = fragment.adjustmentAt(i);
                var array = adjust.split(":");
                // Example with offset 15: "0:2" becomes "15:2", and a plain "0" becomes "15:9".
                if (array.length > 1) {
                    adjust = fragment.unsetOffset + ":" + array[1];
                } else {
                    adjust = fragment.unsetOffset + ":9";
                }

                adjusted = fragment.isAdjusted(i);
                if (adjusted) {
                    fragment.location.adjValue[i] =
                        MainActivity.DummySectionFragment.normalizeAdjustment(adjust);
                }
            }


        }
        else {
            // For a prayer that is not adjustable, nothing is saved or refreshed and unsetOffset
            // keeps its value.
            return;
        }

        // Reset even when nothing was picked, so the next dialog again starts from -500.
        fragment.unsetOffset = -500; // reset the memory

        PrayLocation.SavePrayList(fragment.host, fragment.locations);
        MainActivity.DummySectionFragment.refreshHostPager(fragment);
        fragment.refreshView();
        PrayerScheduler sched = new PrayerScheduler(fragment.host);
        sched.scheduleAlarmsSafely();
        sched.updateWidgets();
        MainActivity.DummySectionFragment.showSnackbar(fragment, R.string.hasadj);
    }

}
