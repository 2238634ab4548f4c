package com.evvara.skyprayers;

import unnamed.qf;
import unnamed.s00;

/**
 * Page change callback that updates the tab indicator,
 * syncs the toolbar badge, and refreshes prayer rows on page selection.
 */
public final class PagerPageChangeListener extends s00 {

    public final PagerFragment pagerFragment;

    public PagerPageChangeListener(PagerFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
    }

    @Override
    public void c(int position) {
        final PagerFragment f = pagerFragment;
        // With no adapter the count is 0, and every position falls into the empty-state branch.
        int count = f.pagerAdapter != null ? f.pagerAdapter.getItemCount() : 0;
        if (position >= 0 && position < count) {
            f.updateIndicator(position);
            if (f.m() instanceof MainActivity) {
                ((MainActivity) f.m()).updateAdjustedBadge(position);
            }
            // Refresh the newly selected page
            qf fragment = f.n().C("f" + position);
            if (fragment instanceof MainActivity.DummySectionFragment) {
                ((MainActivity.DummySectionFragment) fragment).refreshView();
            }
        } else {
            // Empty state
            f.updateIndicator(-1);
            if (f.m() instanceof MainActivity) {
                ((MainActivity) f.m()).updateAdjustedBadge(-1);
            }
        }
    }
}
