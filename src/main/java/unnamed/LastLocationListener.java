package unnamed;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import com.evvara.skyprayers.MainActivity;

/**
 * Answer to the second location lookup. onLocationFound also takes a null fix, which only ends
 * the lookup.
 */
public final class LastLocationListener implements OnSuccessListener<Location> {
    public final MainActivity activity;

    public LastLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Location location) {
        // Unlike the first lookup, a null fix is passed on here, since no further lookup follows.
        activity.onLocationFound(location);
    }
}
