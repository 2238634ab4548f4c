/*
 * Dialog click handler that does nothing, for buttons that should only let the dialog close.
 */
package com.evvara.skyprayers;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
