/*
 * On each page selection, when the position lies within the adapter's item count, moves the tab
 * indicator, updates the activity's adjusted badge and refreshes that page's fragment; otherwise
 * indicator and badge both get -1 for the empty state. The fragment is found by the tag "f" plus
 * the item id, which FragmentStateAdapter uses for the fragments it adds; the adapter's ids equal
 * positions, so the position works as the id.
 */
package com.evvara.skyprayers;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page change callback that updates the tab indicator,
 * syncs the toolbar badge, and refreshes prayer rows on page selection.
 */
public final class PagerPageChangeListener extends ViewPager2.OnPageChangeCallback {

    public final PagerFragment pagerFragment;

    public PagerPageChangeListener(PagerFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
    }

    @Override
    public void onPageSelected(int position) {
        final PagerFragment f = pagerFragment;
        // A missing adapter counts as zero pages, which leads to the empty-state branch.
        int count = f.pagerAdapter != null ? f.pagerAdapter.getItemCount() : 0;
        if (position >= 0 && position < count) {
            f.updateIndicator(position);
            if (f.getActivity() instanceof MainActivity) {
                ((MainActivity) f.getActivity()).updateAdjustedBadge(position);
            }
            // Refresh the newly selected page
            Fragment fragment = f.getChildFragmentManager().findFragmentByTag("f" + position);
            if (fragment instanceof MainActivity.DummySectionFragment) {
                ((MainActivity.DummySectionFragment) fragment).refreshView();
            }
        } else {
            // Empty state
            f.updateIndicator(-1);
            if (f.getActivity() instanceof MainActivity) {
                ((MainActivity) f.getActivity()).updateAdjustedBadge(-1);
            }
        }
    }
}
