package unnamed;

import com.evvara.skyprayers.MainMap;

/**
 * Runs 2 s after MainMap started offline: it applies the offline map again once the map has
 * settled, unless the user has switched to an online map in the meantime.
 */
public final class DelayedAction implements Runnable {
    public final MainMap activity;

    // kind is not used.
    public DelayedAction(int kind, MainMap activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A null overlay means no offline map is in use any more, so nothing is reapplied.
        if (activity.offlineTileOverlay != null) {
            activity.showOfflineMap();
        }
    }
}
