/*
 * Holds one Fragment reference, fixed at construction by a final field.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentHolder {
    public final Fragment fragment;

    public FragmentHolder(final Fragment fragment) {
        this.fragment = fragment;
    }
}
