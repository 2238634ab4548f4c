/*
 * Static helpers that forward a selected-child enabled flag to an AbsListView and read it back.
 */
package unnamed;

import android.widget.AbsListView;

public abstract class AbsListViewCompat {

    public static void setSelectedChildEnabled(AbsListView view, boolean enabled) {
        view.setSelectedChildViewEnabled(enabled);
    }

    public static boolean getSelectedChildEnabled(AbsListView view) {
        return view.isSelectedChildViewEnabled();
    }
}
