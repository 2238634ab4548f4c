package unnamed;

import android.content.DialogInterface;

import com.evvara.skyprayers.ChoicesDialog;

/**
 * Keeps ChoicesDialog's selected flags in step with the rows the user checks.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ChoicesDialog dialog;

    public MultiChoiceListener(ChoicesDialog dialog, int kind) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        // which is the row index and indexes selected directly, so selected needs one flag per
        // row.
        dialog.selected[which] = isChecked;
    }
}
