/*
 * Margin layout params that also carry a per-child position and a flags value alongside the usual
 * size and margins.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class CustomLayoutParams extends ViewGroup.MarginLayoutParams {
    public int position;
    public int flags;

    public CustomLayoutParams(Context c, final AttributeSet attrs) {
        super(c, attrs);
    }

    public CustomLayoutParams(final int i, final int i1) {
        super(i, i1);
        // Only this size constructor sets position to -1; the other constructors leave it at
        // Java's default of 0.
        position = -1;
        flags = 0;
    }

    public CustomLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public CustomLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
