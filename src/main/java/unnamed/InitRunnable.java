package unnamed;

import com.evvara.skyprayers.MainMap;
import com.evvara.skyprayers.R;

/**
 * Sets MainMap's map up once: kind 1 as soon as the map view is laid out, kind 0 as the offline
 * fallback 5 s later, in case the first has not run yet.
 */
public final class InitRunnable implements Runnable {
    public final MainMap activity;

    // Both kinds run the same.
    public InitRunnable(MainMap activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Whichever kind runs first sets up the map; the other returns here, so initMap runs at
        // most once.
        if (activity.wasInitialized) {
            return;
        }
        activity.wasInitialized = true;
        activity.initMap(((MapView) activity.findViewById(R.id.map)).getMap());
    }
}
