package unnamed;

import android.app.Activity;

/**
 * MainMap's theme call before super.onCreate, the same as the other activities'.
 */
public final class ThemeHelper {

    public static void apply(Activity activity) {
        AppUtils.applyTheme(activity);
    }
}
