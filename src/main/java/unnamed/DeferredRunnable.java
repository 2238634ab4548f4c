package unnamed;

import com.evvara.skyprayers.MainActivity;

/**
 * Brings the visible timetable page and the adjusted badge up to date once the pager has laid out
 * its refreshed pages.
 */
public final class DeferredRunnable implements Runnable {
    public final MainActivity activity;

    // kind is not used.
    public DeferredRunnable(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This runs after layout, so the current page index belongs to the refreshed pages.
        activity.refreshTimetable();
        activity.updateAdjustedBadge(activity.getCurrentPageIndex());
    }
}
