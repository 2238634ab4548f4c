/*
 * Keeps the fragment and log text given at construction, and on any button click writes that text
 * to the clipboard through the fragment's context.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.evvara.skyprayers.PrefsFragment;

/**
 * "Copy" button of the location debug log dialog: puts the logs on the clipboard.
 */
public final class CopyLogsListener implements DialogInterface.OnClickListener {
    public final PrefsFragment fragment;
    public final String logs;

    public CopyLogsListener(PrefsFragment fragment, String logs) {
        this.fragment = fragment;
        this.logs = logs;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the button is pressed.
        ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; the label only names the clip, and the copied text is
        // logs unchanged.
        clipboard.setPrimaryClip(ClipData.newPlainText("Location Debug Logs", logs));
    }
}
