package unnamed;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import com.evvara.skyprayers.MainMap;

/**
 * MainMap's map-loaded callback and the answer to its last-location reads. Only an asked-for
 * location (the my-location button, or the compass, which aims from it) moves the marker.
 */
public final class LocationCallbackHandler implements OnSuccessListener<Location> {
    public final MainMap activity;

    public LocationCallbackHandler(MainMap activity) {
        this.activity = activity;
    }

    /** In compass mode the compass needs the device location; once the map is up, ask again if it is still unknown. */
    public final void onMapLoaded() {
        if (activity.compassMode && activity.currentLocation == null) {
            activity.getDeviceLocation();
        }
    }

    @Override
    public final void onSuccess(Location location) {
        // Read before the flags are cleared, so one answer serves one request.
        boolean requested = activity.followRequested || activity.myLocationClicked || activity.compassMode;
        activity.followRequested = false;
        activity.myLocationClicked = false;
        // A missing location is reported only when one was asked for; other reads stay silent.
        if (location == null) {
            if (requested) {
                Snackbar.make(activity.findViewById(android.R.id.content), "location is not available", Snackbar.LENGTH_SHORT).show();
            }
            return;
        }
        // Every fix is kept, whether it was asked for or not.
        activity.lastLocation = location;
        if (requested) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            // The current zoom is kept, so following the location does not undo the user's zoom.
            activity.map.moveCamera(CompatUtils.newLatLngZoom(position, activity.map.getCameraPosition().zoom));
            MainMap.onNewLocation(activity, position);
        }
    }
}
