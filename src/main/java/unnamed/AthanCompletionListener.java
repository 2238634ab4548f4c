package unnamed;

import android.media.MediaPlayer;

import com.evvara.skyprayers.AlarmManagerBroadcastReceiver;

/**
 * Releases the athan player once the athan has played to its end.
 */
public final class AthanCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Releasing here keeps a finished player from holding its resources.
        AlarmManagerBroadcastReceiver.stopAthan();
    }
}
