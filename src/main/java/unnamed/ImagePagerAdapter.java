/*
 * Supplies a ViewPager2 with one page per entry in images, turning each entry's resource id into a
 * new FragmentImageView when the pager asks for that page.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evvara.skyprayers.FragmentImageView;

import java.util.ArrayList;

public final class ImagePagerAdapter extends FragmentStateAdapter {

    /**
     * ArrayList<Integer>
     */
    public ArrayList images;

    @Override
    public final int getItemCount() {
        // images must be assigned before the pager queries the count; while it is null this call
        // throws.
        return images.size();
    }

    @Override
    public final Fragment createFragment(final int i) {
        FragmentImageView fragmentImageView = new FragmentImageView();
        // Unboxing the raw list entry assumes it holds an Integer; any other element type fails
        // with ClassCastException when the page is created.
        fragmentImageView.resourceId = (Integer) this.images.get(i);
        return fragmentImageView;
    }

    public ImagePagerAdapter(final FragmentManager fragmentManager, final Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }
}
