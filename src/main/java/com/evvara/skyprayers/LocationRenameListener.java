/*
 * Sets the text typed in a rename dialog as the title of the location on the top pager's current
 * page. It then saves the whole location list and refreshes the pager and its indicator.
 */
package com.evvara.skyprayers;

import android.content.DialogInterface;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public final class LocationRenameListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final TextInputEditText titleInput;

    public LocationRenameListener(MainActivity mainActivity, TextInputEditText titleInput){
        this.activity = mainActivity;
        this.titleInput = titleInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        // The fragment is looked up again on each click and stored back on the activity, so the
        // rest of this method uses the one now attached to R.id.top_page.
        mainActivity.pagerFragment = (PagerFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.top_page);

        PagerFragment topFragment = mainActivity.pagerFragment;
        if (topFragment != null) {
            ViewPager2 pager = topFragment.pager;
            if (pager != null) {
                // The dialog's button argument is reused to hold the pager position, which is also
                // the index into prayLocations; a position outside the list leaves everything
                // unchanged.
                i = pager.getCurrentItem();
                ArrayList arr = mainActivity.prayLocations;
                if (arr != null && i >= 0 && i < arr.size()) {
                    PrayLocation loc = mainActivity.prayLocations.get(i);
                    loc.setTitle(titleInput.getText().toString());
                    PrayLocation.SavePrayList(mainActivity, mainActivity.prayLocations);
                    PagerFragment topFragment3 = mainActivity.pagerFragment;
                    topFragment3.pagerAdapter.notifyDataSetChanged();
                    topFragment3.syncIndicator();
                }
            }
        }
    }
}
