package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads an activity's root view by the system bars, called after setContentView in every activity,
 * which draws edge to edge.
 */
public final class WindowInsetsHelper {

    public static void applyInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets b = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Replaces whatever padding the view had from its layout.
            v.setPadding(b.left, b.top, b.right, b.bottom);
            // Returned unconsumed, so child views still receive the insets.
            return insets;
        });
    }
}
