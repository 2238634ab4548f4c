package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.evvara.skyprayers.MainActivity;
import com.evvara.skyprayers.R;

/**
 * The buttons of MainActivity's own top bar, which stands in for the hidden action bar and its
 * options menu. kind 0 help, 1 share, 2 add a location, 3 compass, 4 the whole menu. The choices
 * a button offers go to onOptionsItemSelected, as the menu's items would.
 */
public final class NavClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final int kind;

    public NavClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 2 || kind == 3) {
            // Same as the menu items action_new (2) and action_compass (3).
            activity.openMapForLocation(activity.getCurrentPageIndex(), kind == 3);
            return;
        }
        PopupMenu popup = new PopupMenu(activity, view);
        Menu menu = popup.getMenu();
        activity.getMenuInflater().inflate(R.menu.main, menu);
        if (kind == 4) {
            // Same preparation as the options menu, so visible and checked items match it.
            activity.onPrepareOptionsMenu(menu);
        } else {
            // Help offers help_text and help_image, share offers share_image and share_text,
            // wherever the menu places them.
            int first = kind == 0 ? R.id.help_text : R.id.share_image;
            int second = kind == 0 ? R.id.help_image : R.id.share_text;
            // Titles are read before clear(), which drops the items.
            CharSequence firstTitle = menu.findItem(first).getTitle();
            CharSequence secondTitle = menu.findItem(second).getTitle();
            menu.clear();
            // Re-added under the same ids, so onOptionsItemSelected treats them as the menu's own
            // items.
            menu.add(Menu.NONE, first, 0, firstTitle);
            menu.add(Menu.NONE, second, 1, secondTitle);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The activity's answer tells the popup whether the item was consumed.
        return activity.onOptionsItemSelected(item);
    }
}
