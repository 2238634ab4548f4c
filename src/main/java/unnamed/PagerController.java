package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window set-up every activity shares: edge-to-edge drawing before super.onCreate, and padding of
 * the root view by the system bars after setContentView.
 */
public final class PagerController {

    public static void prepareWindow(Activity activity) {
        EdgeToEdge.enable((ComponentActivity) activity);
    }

    public static void applyLocale(Activity activity) {
        prepareWindow(activity);
    }

    public static void adjustView(View v) {
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> {
            Insets b = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(b.left, b.top, b.right, b.bottom);
            return insets;
        });
    }

    public static void applyWindowInsets(View v) {
        adjustView(v);
    }
}
