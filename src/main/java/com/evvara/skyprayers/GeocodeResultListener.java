/*
 * Receives the result of an asynchronous geocode request. When the result gives a place name
 * different from the stored address, it posts a kind 2 GeocodeTask to the UI thread to rename the
 * location.
 */
package com.evvara.skyprayers;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

// Receives the geocoder result and renames the location on the UI thread.
public final class GeocodeResultListener implements Geocoder.GeocodeListener {

    public final MainActivity activity;
    public final String address;
    public final PrayLocation location;

    public GeocodeResultListener(MainActivity activity, String address,
        PrayLocation location) {
        this.activity = activity;
        this.address = address;
        this.location = location;
    }

    @Override
    public final void onGeocode(List<Address> addresses) {
        String _new = this.address;
        // placeNameFrom is given the current address as its second argument.
        _new = MainActivity.placeNameFrom(addresses, _new);


        // If the returned name equals the old address, no rename is posted and no work reaches the
        // UI thread.
        if(!_new.equals(this.address)) {
            var loc = this.location;
            var activity = this.activity;
            var r = new GeocodeTask(this, loc, this.address, _new, 2);
            activity.runOnUiThread(r);
        }
    }
}
