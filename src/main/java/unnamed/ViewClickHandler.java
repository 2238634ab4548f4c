package unnamed;

import android.view.View;

import com.evvara.skyprayers.MainMap;

/**
 * MainMap's title ("Cancel", or "Done" once the marker moved): closes the map and returns the
 * marker's place if it moved.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final MainMap activity;

    // kind is not used.
    public ViewClickHandler(int kind, MainMap activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Set before finish, so it is already true when the activity finishes.
        activity.returnResult = true;
        activity.finish();
    }
}
