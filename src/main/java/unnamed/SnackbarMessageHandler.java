package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * Handles show (what 0) and hide (what 1) for the SnackbarRecord in obj. Other codes return false,
 * so the Handler's own handleMessage runs.
 */
public final class SnackbarMessageHandler implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                SnackbarRecord record = (SnackbarRecord) message.obj;
                SnackbarView snackbarView = record.view;
                if (snackbarView.getParent() == null) {
                    snackbarView.getLayoutParams();
                    ViewGroup parent = record.parentView;
                    snackbarView.suppressLayout = true;
                    parent.addView(snackbarView);
                    snackbarView.suppressLayout = false;
                    record.onViewAdded();
                    // Visibility 4 is View.INVISIBLE: the view is attached and laid out but not
                    // yet shown.
                    snackbarView.setVisibility(4);
                }
                // Show is dispatched only once the view has been laid out. Otherwise layoutPending
                // marks it for later.
                if (snackbarView.isLaidOut()) {
                    record.dispatchShow();
                } else {
                    record.layoutPending = true;
                }
                return true;
            case 1:
                SnackbarRecord hideRecord = (SnackbarRecord) message.obj;
                int event = message.arg1;
                SnackbarView hideView = hideRecord.view;
                AccessibilityManager accessibilityManager = hideRecord.accessibilityManager;
                if (accessibilityManager != null) {
                    // Argument 1 is FEEDBACK_SPOKEN, so only spoken-feedback services count. A
                    // null list is treated like a non-empty one.
                    List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(1);
                    // With accessibility services enabled the view is hidden without animation.
                    if (enabledAccessibilityServiceList == null || !enabledAccessibilityServiceList.isEmpty()) {
                        hideRecord.dispatchHide();
                        return true;
                    }
                }
                // Visibility 0 is VISIBLE; a view not showing is hidden at once without animation.
                if (hideView.getVisibility() == 0) {
                    // Mode 1 fades alpha from 1 to 0; any other mode slides.
                    if (hideView.getAnimationMode() == 1) {
                        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                        fadeAnimator.setInterpolator(hideRecord.fadeInterpolator);
                        fadeAnimator.addUpdateListener(new AnimatorUpdateListener(hideRecord, 0));
                        fadeAnimator.setDuration(hideRecord.fadeDuration);
                        // The hide event from arg1 reaches the end listener.
                        fadeAnimator.addListener(new AnimatorEndListener(hideRecord, event, 0));
                        fadeAnimator.start();
                    } else {
                        ValueAnimator slideAnimator = new ValueAnimator();
                        View view = hideRecord.view;
                        // Slide distance is height plus bottom margin, e.g. 48 px tall with an 8
                        // px margin slides 56 px.
                        int height = view.getHeight();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                            height += ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                        }
                        slideAnimator.setIntValues(0, height);
                        slideAnimator.setInterpolator(hideRecord.slideInterpolator);
                        slideAnimator.setDuration(hideRecord.slideDuration);
                        slideAnimator.addListener(new AnimatorEndListener(hideRecord, event, 2));
                        slideAnimator.addUpdateListener(new AnimatorUpdateListener(hideRecord, 3));
                        slideAnimator.start();
                    }
                } else {
                    hideRecord.dispatchHide();
                }
                return true;
            default:
                return false;
        }
    }
}
