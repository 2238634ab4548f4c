package unnamed;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import com.evvara.skyprayers.MainActivity;

/**
 * Answer to the first location lookup. Without a fix it asks once more with a last-location
 * request.
 */
public final class LocationSuccessListener implements OnSuccessListener<Location> {
    public final MainActivity activity;

    // kind is not used.
    public LocationSuccessListener(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Location location) {
        if (location != null) {
            activity.onLocationFound(location);
        } else {
            // A null fix is retried once. The second lookup ends the chain even if it also finds
            // nothing.
            MainActivity.requestLocation(activity);
        }
    }
}
