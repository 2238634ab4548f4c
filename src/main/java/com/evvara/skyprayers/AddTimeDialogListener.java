/*
 * Handles a choice from a per-prayer menu and opens the matching follow-up dialog. Choice 0 opens
 * a single-choice list of calculation methods, and any other choice opens a minute-offset number
 * picker; for a prayer the fragment does not report as adjusted, it only dismisses the dialog. The
 * method list depends on the fragment's location, and the picker starts from the adjustment string
 * given at construction. The follow-up listeners (AdjustValueListener, AdjustPickerListener,
 * ResetAdjustListener) each receive this object to reach the fragment, prayer index and
 * adjustment.
 */
package com.evvara.skyprayers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import androidx.appcompat.app.AlertDialog;

public final class AddTimeDialogListener implements DialogInterface.OnClickListener {

    /**
     * Page fragment whose location, adjustments and host activity both dialogs use.
     */
    public final MainActivity.DummySectionFragment fragment;
    public final int prayerIndex;
    /**
     * Adjustment string whose first ':'-separated field is the signed minute offset that seeds the
     * picker.
     */
    public final String adjustment;

    public AddTimeDialogListener(MainActivity.DummySectionFragment fragment, int which, String adjustment) {
        this.fragment   = fragment;
        this.prayerIndex = which;
        this.adjustment = adjustment;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        final MainActivity.DummySectionFragment f = fragment;
        final int which = prayerIndex;

        // Both dialogs act on an adjustment, so an unadjusted prayer only closes the menu.
        if (!f.isAdjusted(which)) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }

        if (choice == 0) {
            String currentAdjustment = f.adjustmentAt(which);

            // Stays the default list when the fragment has no location.
            int methodList = R.array.methodList;
            final PrayLocation nL = f.location;
            if (nL != null) {
                // The Syria list needs both a Syria value and the preference value "5"; otherwise
                // the umm flag picks the Umm al-Qura list.
                if (nL.getSyria() != null && nL.getPrefValue().equals("5")) {
                    methodList = R.array.methodList_sy;
                } else if (nL.umm) {
                    methodList = R.array.methodList_qura;
                } else {
                    methodList = R.array.methodList;
                }
            }
            // The second ':'-separated field is the method code to preselect.
            String[] prex = currentAdjustment.split(":");
            // methodIndexFor turns the code into a row position in the chosen array, so the
            // current method shows as checked.
            int calc = f.methodIndexFor(methodList, prex[1]);
            // A code of "9" is replaced by the location's own preference value before the lookup.
            if (prex[1].equals("9")) {
                calc = f.methodIndexFor(methodList, f.location.getPrefValue() + "");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(f.host);
            builder.setTitle(R.string.calcum);
            final DialogInterface.OnClickListener listener = new AdjustValueListener(this);
            builder.setSingleChoiceItems(methodList, calc, listener);
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(f.host);
            builder.setTitle(R.string.addtime);
            builder.setPositiveButton(android.R.string.ok, new ResetAdjustListener(this));
            builder.setNegativeButton(android.R.string.cancel, new NoOpClickListener());
            LayoutInflater inflater = f.host.getLayoutInflater();
            final View pickerView = inflater.inflate(R.layout.numberpicker, null);
            builder.setView(pickerView);
            String[] ssegs = MainActivity.DummySectionFragment.normalizeAdjustment(adjustment).split(":");
            // Shifts the signed offset onto picker positions: for example, an offset of -30
            // becomes 90. The picker's range is 0..119 and its wheel wraps, so setValue turns an
            // offset of 0 or more, 120 and up, round onto 0 to 60.
            int ok = Integer.parseInt(ssegs[0]) + 120;

            // The dialog is built before the picker is set up; the picker lives in the inflated
            // view the dialog already holds, so later changes still show.
            final Dialog pickerDialog = builder.create();

            final NumberPicker np = pickerView.findViewById(R.id.myNumber);
            np.setMinValue(0);
            np.setMaxValue(119);
            np.setValue(ok);
            // Stops the picker's inner text field from taking focus, so the value changes only by
            // scrolling or tapping.
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            np.setOnValueChangedListener(new AdjustPickerListener(this));

            np.setFormatter(new OffsetFormatter());

            // Calls NumberPicker's non-public changeValueByOne(true) by reflection; if the method
            // is missing or the call fails, the error is only logged and the dialog still opens.
            try {
                Method f2 = np.getClass()
                        .getDeclaredMethod("changeValueByOne", boolean.class);
                f2.setAccessible(true);
                f2.invoke(np, true);
            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                     | InvocationTargetException e) {
                Log.e("MainActivity", "Reflection error in number picker", e);
            }

            final Window dialogWindow = pickerDialog.getWindow();
            if (dialogWindow != null) {
                // Keeps the soft keyboard hidden when the picker dialog appears.
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            pickerDialog.show();
        }
    }
}
