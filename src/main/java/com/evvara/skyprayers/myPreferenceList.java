package com.evvara.skyprayers;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import unnamed.DialogClickHandler;

/**
 * List preference that previews sounds while choosing and always stops the preview when the dialog
 * closes.
 */
public class myPreferenceList extends ListPreference implements DialogInterface.OnClickListener {
    /**
     * Defaults to 1, not 0, and onClick resets -1 back to 1.
     */
    public int selectedIndex = 1;
    public Context context;
    public MediaPlayer mediaPlayer;
    public android.media.Ringtone ringtone;
    public int previewIndex = -1;

    public myPreferenceList(Context c, AttributeSet attrs) { super(c, attrs);context=c;}
    public myPreferenceList(Context c) { this(c, null); context=c; }

    /**
     * Safe to call repeatedly: each player is nulled after being stopped, and previewIndex returns
     * to -1.
     */
    public final void stopPlayback() {
        // Stop Ringtone
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        // Stop MediaPlayer
        if (mediaPlayer != null) {
            // stop and release are wrapped separately so that a failure in stop still lets release
            // run.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                // Ignore failures while stopping the preview
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                // Ignore failures while releasing the player
            }
            mediaPlayer = null;
        }
        previewIndex = -1;
    }

    // Builds and shows the single-choice list dialog
    @Override
    public final void onClick() {
        // Converts the stored value to its index; findIndexOfValue returns -1 when the value is not
        // in the list.
        selectedIndex = findIndexOfValue(getValue() + "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitle());

        builder.setSingleChoiceItems(getEntries(), selectedIndex, new DialogClickHandler(6, this));

        // Set positive button
        builder.setPositiveButton(R.string.ok, this);
        // Back or a tap outside closes the dialog without OK; the preview stops then too.
        builder.setOnDismissListener(dialog -> stopPlayback());
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Guards the getEntryValues()[selectedIndex] lookup when no entry matched.
        if (selectedIndex == -1) {selectedIndex = 1;}

        if (i == DialogInterface.BUTTON_POSITIVE) {
            setValue(getEntryValues()[selectedIndex] + "");
        }
        // Always stop the preview
        stopPlayback();
    }
}
