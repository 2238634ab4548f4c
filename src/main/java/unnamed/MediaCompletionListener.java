package unnamed;

import android.media.MediaPlayer;

import com.evvara.skyprayers.myPreferenceList;

/**
 * Ends an athan preview when it has played to the end, so the list's player is released.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final DialogClickHandler handler;

    public MediaCompletionListener(DialogClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        ((myPreferenceList) handler.target).stopPlayback();
    }
}
