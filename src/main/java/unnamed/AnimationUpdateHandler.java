package unnamed;

import android.animation.ValueAnimator;

import com.evvara.skyprayers.MainMap;

/**
 * The location marker's drop: the animated value is its vertical anchor, from 20 marker heights
 * above its point down to its resting 0.5.
 */
public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final MainMap activity;

    // kind is not used.
    public AnimationUpdateHandler(int kind, MainMap activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // An anchor y above 1 puts the image that many heights above its point. The cast needs a
        // float animator.
        activity.locationMarker.setAnchor(0.5F, (Float) animation.getAnimatedValue());
    }
}
