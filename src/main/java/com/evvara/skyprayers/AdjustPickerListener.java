/*
 * Copies each new number-picker value into the dialog fragment's unsetOffset. ResetAdjustListener
 * reads that field when the user confirms.
 */
package com.evvara.skyprayers;

// Remembers the value picked in the number picker.
public final class AdjustPickerListener implements android.widget.NumberPicker.OnValueChangeListener {
    public final AddTimeDialogListener owner;
    public AdjustPickerListener(AddTimeDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChange(android.widget.NumberPicker picker,
        int oldVal, int newVal) {
        // The raw picker value is stored as is. Values above 60 become negative minutes only when
        // the minutes dialog is confirmed.
        this.owner.fragment.unsetOffset = newVal;
    }
}
