/*
 * Builds a multi-select dialog for the notification types, with each item's initial tick taken
 * from the "notifications" string set in shared preferences. The selected array is handed to the
 * AlertDialog and to a MultiChoiceListener, while OK is routed to a DialogClickHandler built with
 * this fragment.
 */
package com.evvara.skyprayers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Set;

import unnamed.DialogClickHandler;
import unnamed.MultiChoiceListener;

public class ChoicesDialog extends DialogFragment {

    /**
     * Index i matches the string "i+1" in the saved set; for example, "3" ticks selected[2].
     */
    public final boolean[] selected = {false, false, false, false, false};
    public final PagerFragment pagerFragment;
    public final MainActivity mainActivity;

    public ChoicesDialog(PagerFragment pagerFragment, MainActivity mainActivity) {
        this.pagerFragment = pagerFragment;
        this.mainActivity = mainActivity;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        Set<String> stringSet = prefs.getStringSet("notifications", null);
        // A set that was never saved leaves every item unticked.
        if (stringSet != null) {
            if (stringSet.contains("1")) selected[0] = true;
            if (stringSet.contains("2")) selected[1] = true;
            if (stringSet.contains("3")) selected[2] = true;
            if (stringSet.contains("4")) selected[3] = true;
            if (stringSet.contains("5")) selected[4] = true;
        }
        builder.setTitle(R.string.nselector);
        // Multi-choice list of the notification types
        MultiChoiceListener listener = new MultiChoiceListener(this, 0);
        builder.setMultiChoiceItems(R.array.notificationsList, selected, listener);
        builder.setPositiveButton(R.string.ok, new DialogClickHandler(1, this));
        // Cancel does nothing beyond AlertDialog's default dismissal.
        builder.setNegativeButton(R.string.cancel, new NoOpClickListener());
        return builder.create();
    }
}
