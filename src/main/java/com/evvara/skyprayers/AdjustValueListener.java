/*
 * Handles a choice in the adjustment-option dialog by rewriting the selected prayer's
 * "minutes:option" string. The minutes stay and the clicked index goes after the colon. The result
 * is normalized into the location's adjValue. Then the location list is saved, the pager and view
 * are refreshed, alarms are rescheduled, widgets are updated and a snackbar is shown.
 */
package com.evvara.skyprayers;

import android.content.DialogInterface;

// Stores the chosen option as the second part of the prayer's adjustment.
public final class AdjustValueListener implements DialogInterface.OnClickListener {
    public final AddTimeDialogListener owner;
    public AdjustValueListener(AddTimeDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        var fragment = this.owner.fragment;
        int index = this.owner.prayerIndex;

        boolean adjusted = fragment.isAdjusted(index);
        // When the prayer is not adjustable, the dialog just closes and nothing is changed or
        // saved.
        if(!adjusted) {
            if(dialog != null)
                dialog.dismiss();
            return;
        }

        // keep the minutes, replace the option
        var adjust = fragment.adjustmentAt(index);
        // Example: "5:2" with which 0 gives "5:0". A string without a colon such as "5" also gives
        // "5:0", since split returns it whole.
        adjust = adjust.split(":")[0] + ":" + which;

        String oldadj = "0:" + fragment.location.getPrefValue();

        // A zero-minute adjustment whose option equals the location's preference value is replaced
        // by "0:9". For example, with preference value 3, "0:3" becomes "0:9".
        if(adjust.equals(oldadj)) {
            adjust = "0:9";
        }

        adjusted = fragment.isAdjusted(index);
        if(adjusted) {
            fragment.location.adjValue[index] =
                MainActivity.DummySectionFragment.normalizeAdjustment(adjust);
        }

        PrayLocation.SavePrayList(fragment.host, fragment.locations);
        MainActivity.DummySectionFragment.refreshHostPager(fragment);

        fragment.refreshView();
        PrayerScheduler sched = new PrayerScheduler(fragment.host);
        sched.scheduleAlarmsSafely();
        sched.updateWidgets();
        MainActivity.DummySectionFragment.showSnackbar(fragment, R.string.calCha);
        if(dialog != null) {
            dialog.dismiss();
        }
        }

}
