package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * MainMap's window calls, the same as the other activities': edge-to-edge before super.onCreate,
 * and the root view padded by the system bars after setContentView.
 */
public final class WindowInsetsHelper {

    public static void enable(Activity activity) {
        PagerController.prepareWindow(activity);
    }

    public static void applyInsets(View view) {
        PagerController.adjustView(view);
    }
}
