package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store listing, for the rate prompt and the "rate me" menu item.
 */
public final class StoreListing {

    /**
     * Tries the store app first; without one, the listing opens in the browser.
     */
    public static void open(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // Only a store app handles market: links; with none installed this throws
            // ActivityNotFoundException and the https listing is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException ex) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
