package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvara.skyprayers.MainActivity;

/**
 * Receives "com.evvara.skyprayers.REFRESH_UI", sent when automatic location has changed the saved
 * locations, and reloads them on screen.
 */
public final class RefreshReceiver extends BroadcastReceiver {
    /**
     * Held strongly, so the receiver keeps the activity reachable until it is unregistered.
     */
    public final MainActivity activity;

    // kind is not used.
    public RefreshReceiver(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.reloadLocations();
    }
}
