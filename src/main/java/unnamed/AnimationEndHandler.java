package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

import com.evvara.skyprayers.ImageDialog;
import com.evvara.skyprayers.MainMap;

/**
 * End of the location marker's drop: the marker settles on its point. On the first run
 * (MainActivity's extra "first") the map help pictures follow.
 */
public final class AnimationEndHandler extends AnimatorListenerAdapter {
    public final MainMap activity;

    // kind is not used.
    public AnimationEndHandler(int kind, MainMap activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // onAnimationEnd also runs when the animation is cancelled, so the resting anchor is set
        // here rather than left to the last update.
        activity.locationMarker.setAnchor(0.5F, 0.5F);
        if (activity.getIntent().getBooleanExtra("first", false)) {
            // Removed first, so the help pictures show only once even if the drop runs again.
            activity.getIntent().removeExtra("first");
            activity.startActivity(new Intent(activity, ImageDialog.class).putExtra("group", 2));
        }
    }
}
