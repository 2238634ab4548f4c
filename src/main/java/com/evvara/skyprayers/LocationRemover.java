/*
 * Deletes one location and brings the screen into line with the shortened list. run() cancels
 * alarms if the removed entry was the default, then saves and reloads the list and notifies the
 * pager adapter. It then switches between the timetable controls and the placeholder text,
 * depending on whether any locations remain. Finally it updates widgets, and either posts a
 * PageSwitchTask for row or, when the list is empty, syncs the page indicator.
 */
package com.evvara.skyprayers;

import android.view.View;
import android.widget.LinearLayout;

import unnamed.MainDialogListener;
import unnamed.PageSwitchTask;

// Removes the location at the given index and updates the screen.
public final class LocationRemover implements Runnable {
    public final MainDialogListener holder;
    /**
     * Position in activity.prayLocations. A negative or too-large value makes run() do nothing at
     * all.
     */
    public final int index;
    /**
     * Page given to PageSwitchTask after the removal; used only when locations remain.
     */
    public final int row;

    public LocationRemover(MainDialogListener holder, int index, int row) {
        this.holder = holder;
        this.index = index;
        this.row = row;
    }

    @Override
    public final void run() {
        MainDialogListener holder = this.holder;
        MainActivity activity = holder.activity;
        // Re-read from the fragment manager; the result may be null, which each later use checks.
        activity.pagerFragment = (PagerFragment)
            activity.getSupportFragmentManager().findFragmentById(R.id.top_page);

        int index = this.index;
        if((index >= 0) &&
            index < activity.prayLocations.size()) {
            PrayLocation other = activity.prayLocations.get(index);
            boolean defaultLoc = other.isDefaultLocation();
            // Alarms are cancelled only when the default location is removed. Removing any other
            // location leaves them as they are.
            if(defaultLoc) {
                new PrayerScheduler(activity).cancelAlarms();
            }

            activity.prayLocations.remove(index);

            PrayLocation.SavePrayList(activity, activity.
                    prayLocations);
            // Reloading renumbers the rest and, when the default was removed, makes the first one
            // the default.
            activity.prayLocations = PrayLocation.loadPrayList(activity);

            if(activity.pagerFragment != null) {
                if (activity.pagerFragment.pagerAdapter != null) {
                    activity.pagerFragment.pagerAdapter.notifyDataSetChanged();
                }
            }
            // Called after the reload, so the default index is found in the reloaded list.
            activity.findDefaultIndex();
            if(activity.prayLocations.isEmpty()) {
                // No locations left: show the placeholder.

                if (activity.flyingLabel != null &&
                        activity.flyingLabel.getVisibility() ==
                                View.VISIBLE) {
                    if (activity.flightSwitch != null) {
                        activity.flightSwitch.
                                setVisibility(View.INVISIBLE);
                    }
                    activity.flyingLabel.
                            setVisibility(View.INVISIBLE);

                    activity.placeholderText.
                            setVisibility(View.VISIBLE);
                    activity.timetableContainer.addView(
                            activity.placeholderText);
                    activity.timetableContainer.
                            invalidate();
                }

            } else {

                // Locations remain: hide the placeholder if it is shown.
                if (activity.placeholderText.
                        getVisibility() == View.VISIBLE) {
                    if (activity.flightSwitch != null) {
                        activity.flightSwitch.setVisibility(View.VISIBLE);
                    }
                    if (activity.flyingLabel != null) {
                        activity.flyingLabel.setVisibility(View.VISIBLE);
                    }
                    activity.placeholderText.setVisibility(View.INVISIBLE);
                    // The placeholder is detached only when its parent holds a view with id date.
                    // The cast assumes that parent is a LinearLayout.
                    if ((activity.placeholderText.getParent() != null) &&
                            ((LinearLayout)(activity.placeholderText.getParent())).
                                    findViewById(R.id.date) != null
                            ) {
                        ((LinearLayout)(activity.placeholderText.getParent())).
                                removeView(activity.placeholderText);
                    }
                }
            }
            new PrayerScheduler(activity).updateWidgets();

            if (activity.pagerFragment != null) {
                if (!activity.prayLocations.isEmpty()) {
                    // Posted to the pager's message queue, so the page switch runs after this
                    // run() has returned.
                    activity.pagerFragment.
                        pager.post(
                            new PageSwitchTask(
                                LocationRemover.this.row, 0, activity
                            )
                        );
                } else {
                    activity.pagerFragment.syncIndicator();
                }
            }
        }
    }
}
