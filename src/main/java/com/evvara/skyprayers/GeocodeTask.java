/*
 * Runnable that carries one step of renaming a location after geocoding. Kind 1 runs a blocking
 * reverse-geocode lookup for the stored coordinates and, if it yields a different name, posts a
 * kind 0 task to the activity's UI thread. Kind 0 and every other kind call
 * MainActivity.renameLocation. The activity comes straight from the owner for kind 0, and from a
 * GeocodeResultListener for other kinds. The payload holds a LatLng for kind 1 and the new name
 * otherwise.
 */
package com.evvara.skyprayers;

import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

// One geocoding step; the kind selects what run() does.
public final class GeocodeTask implements Runnable {
    public final int kind;
    public final Object owner;
    /**
     * run() casts payload and owner by kind, so an object of the wrong type for the kind throws
     * ClassCastException.
     */
    public final Object payload;
    public final PrayLocation location;
    /**
     * Holds the old name. For kind 1 it is also the starting name and the value the lookup result
     * is compared against.
     */
    public final String address;

    // Renames the location to the new place name.
    // Kind 0: the owner is the MainActivity, otherwise a GeocodeResultListener.
    public GeocodeTask(Object owner, PrayLocation location,
            String old, String _new, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = _new;
        this.address = old;
        this.location = location;
    }

    // Kind 1: reverse-geocodes the coordinates.
    public GeocodeTask(MainActivity activity, LatLng latlng, String name,
            PrayLocation location) {
        this.kind = 1;
        this.owner = activity;
        this.payload = latlng;
        this.address = name;
        this.location = location;
    }

    @Override
    public final void run() {

        switch(this.kind) {
            case 0: {
                var activity = (MainActivity)(this.owner);
                var _new = (String)this.payload;
                activity.renameLocation(location, address, _new);
                return;
            }

            case 1: {
                var activity = (MainActivity)(this.owner);
                var latlng = (LatLng)(this.payload);
                var name = this.address;

                try {
                    // Look up the place name for the coordinates in the
                    // app's locale.
                    var geocoder = new Geocoder(activity.getApplicationContext(),
                                    activity.getAppLocale());
                    // Asks for at most one address. The synchronous getFromLocation waits for the
                    // lookup, so this kind should not run on the UI thread.
                    var addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);

                    name = MainActivity.placeNameFrom(addresses, this.address);
                } catch(IOException | RuntimeException exc) {
                    System.out.println("GeocoderTest exciption" + exc.getMessage());
                }

                // A rename is posted only when the name actually changed.
                if(!name.equals(this.address)) {
                    // Back to the main thread.
                    var activity_ = activity;
                    var r = new GeocodeTask(activity_,
                            location, this.address, name, 0);
                    activity_.runOnUiThread(r);
                }
                return;

            }

            // Reached by any kind other than 0 and 1, such as the 2 created by
            // GeocodeResultListener.
            default: {
                var listener = (GeocodeResultListener)(this.owner);
                var _new = (String)this.payload;
                listener.activity.renameLocation(location,
                            address, _new);
                return;

            }

        }
    }
}
