package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.evvara.skyprayers.ChoicesDialog;
import com.evvara.skyprayers.MainActivity;
import com.evvara.skyprayers.NoOpClickListener;
import com.evvara.skyprayers.PagerFragment;
import com.evvara.skyprayers.R;

/**
 * Posted 5 s late by MainActivity. kind 0: after the first location is saved, asks which prayers
 * to be reminded of. kind 1: the first-run hint, whose OK button opens the help tour through
 * DialogClickHandler kind 3, which reads activity from this object.
 */
public final class DelayedRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public DelayedRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // After 5 s the activity may be finishing or stopped, when no dialog can be shown.
        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) return;
        if (kind == 0) {
            // This is a DialogFragment, so the fragment manager recreates it after rotation. The
            // builder dialog below is not recreated and is lost.
            new ChoicesDialog(
                    (PagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.top_page),
                    activity
            ).show(activity.getSupportFragmentManager(), "tag");
        } else {
            AlertDialog.Builder hint = new AlertDialog.Builder(activity);
            hint.setTitle(R.string.instruction);
            hint.setMessage(R.string.helptext);
            hint.setPositiveButton(R.string.ok, new DialogClickHandler(3, this));
            // Any button dismisses the dialog, so Close needs no action of its own.
            hint.setNegativeButton(R.string.close, new NoOpClickListener());
            hint.show();
        }
    }
}
