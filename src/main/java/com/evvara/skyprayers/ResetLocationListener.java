/*
 * Saves the current location as the host activity's default when the view is clicked, then shows a
 * short confirmation.
 */
package com.evvara.skyprayers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ResetLocationListener implements View.OnClickListener {

    /**
     * Fragment whose host activity performs the save and supplies the Snackbar's parent view.
     */
    public final MainActivity.DummySectionFragment fragment;

    public ResetLocationListener(MainActivity.DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final MainActivity.DummySectionFragment f = fragment;
        // Shows a short Snackbar confirmation over the activity's content view.
        f.host.saveDefaultLocation();
        Snackbar.make(f.host.findViewById(android.R.id.content), R.string.default_location_set,
                Snackbar.LENGTH_SHORT).show();
    }
}
