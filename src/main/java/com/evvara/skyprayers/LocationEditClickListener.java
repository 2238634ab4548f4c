/*
 * On a long click, opens a dialog whose text field is pre-filled with the title of the location on
 * the current page. OK hands the field to LocationRenameListener, and Cancel does nothing beyond
 * closing the dialog.
 */
package com.evvara.skyprayers;

import android.text.InputType;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;

// A long click pops an InputText to the user for renaming the location.
public final class LocationEditClickListener
        implements View.OnLongClickListener {
    public final MainActivity activity;

    public LocationEditClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        // a long click to rename the Location !
        var activity = this.activity;
        int index = activity.getCurrentPageIndex();
        // The click is ignored when the list is null or the page index falls outside it, for
        // example -1 or an index equal to the size.
        if(activity.prayLocations != null &&
            index >= 0 && index < activity.prayLocations.size()
        ) {
            PrayLocation loc = activity.prayLocations.get(index);
            final TextInputEditText input = new TextInputEditText(activity);
            input.setText(loc.getTitle());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            var builder = new AlertDialog.Builder(activity);
            builder.setView(input);
            builder.setPositiveButton("OK",
                new LocationRenameListener(activity, input));

            builder.setNegativeButton("Cancel", new NoOpClickListener());
            builder.show();
        }
        // Returns true even when no dialog opened, so the long click is always consumed.
        return true;
    }
}
