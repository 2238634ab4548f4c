package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import com.evvara.skyprayers.ImageDialog;

/**
 * Keeps the image tour's page counter and navigation buttons in step with a swipe.
 */
public final class PageSelectionCallback extends ViewPager2.OnPageChangeCallback {
    public final ImageDialog dialog;

    // kind is not used.
    public PageSelectionCallback(int kind, ImageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPageSelected(int position) {
        // Kept in the dialog so its own navigation starts from the page swiped to.
        dialog.currentPage = position;
        dialog.updateNavButtons(position);
    }
}
