package unnamed;

import com.evvara.skyprayers.MainActivity;

public final class AutoLocationHelper {

    public static void init(MainActivity activity) {
        AppUtils.applyTheme(activity);
    }

    public static void requestAutoLocation(MainActivity activity, boolean fromSettings) {
        LocationToggler.enable(activity, fromSettings);
    }
}
