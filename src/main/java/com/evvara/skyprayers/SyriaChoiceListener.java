/*
 * Handles the Syria-choice dialog for the most recently added location, which is the last entry of
 * prayLocations. Both kinds copy activity.syriaCity into that entry, save the list, refresh the
 * pager adapter if the pager fragment exists, and scroll to the last page. A kind other than 0
 * also sets the entry's preference value to "5".
 */
package com.evvara.skyprayers;

import android.content.DialogInterface;

// OnClickListener for listening when the user has chosen (or not) Syria
// for the last added location.

public final class SyriaChoiceListener
    implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    // Kind 0 only stores the Syria value; any other kind also sets the
    // preference value "5".
    public SyriaChoiceListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        var activity = this.activity;

        switch(this.kind) {
            case 0: {
                // The added location is taken to be the last one, for example size 3 gives index
                // 2. An empty list gives get(-1), which throws.
                int listsize = activity.prayLocations.size();
                int index = listsize - 1;
                var btnAdded = activity.prayLocations.get(index);
                btnAdded.setSyria(activity.syriaCity);
                System.out.println("syria " + btnAdded.getTitle() +
                    " " + btnAdded.getSyria());

                PrayLocation.SavePrayList(activity, activity.prayLocations);
                // The pager fragment is looked up again and null-checked before its adapter is
                // notified of the changed list.
                activity.pagerFragment =
                    (PagerFragment)activity.getSupportFragmentManager().findFragmentById(R.id.top_page);

                if(activity.pagerFragment != null &&
                    activity.pagerFragment.pagerAdapter != null) {
                    activity.pagerFragment.pagerAdapter.notifyDataSetChanged();
                }
                // Scrolls to the last page, where the location just updated is shown.
                activity.scrollToPage(activity.prayLocations.size() - 1);

                return;

            }
            default: {
                var p = activity.prayLocations;
                int listsize = p.size();
                // Same last-entry rule as kind 0: an empty list makes get(-1) throw.
                int index = listsize - 1;
                var btnAdded = p.get(index);
                btnAdded.setSyria(activity.syriaCity);
                // "5" is the one calculation-method index that CalcMethodListener does not record
                // in "fmethod".
                btnAdded.setPrefValue("5");

                System.out.println("syria " + btnAdded.getTitle() +
                    " " + btnAdded.getSyria());

                PrayLocation.SavePrayList(activity, activity.prayLocations);
                activity.pagerFragment =
                    (PagerFragment)activity.getSupportFragmentManager().findFragmentById(R.id.top_page);

                if(activity.pagerFragment != null &&
                    activity.pagerFragment.pagerAdapter != null) {
                    activity.pagerFragment.pagerAdapter.notifyDataSetChanged();
                }
                // No return is needed here because this is the last case of the switch.
                activity.scrollToPage(activity.prayLocations.size() - 1);
            }
        }
    }
}
