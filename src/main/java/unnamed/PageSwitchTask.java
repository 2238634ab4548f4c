/*
 * Deferred page change run as a Runnable: mode decides whether target is a MainActivity whose
 * pager switches instantly or smoothly, or a RecyclerView that scrolls smoothly. target is cast
 * according to mode, so the two must agree or run throws ClassCastException.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.evvara.skyprayers.MainActivity;

public final class PageSwitchTask implements Runnable {

    public final int mode;
    public final Object target;
    public final int index;

    public PageSwitchTask(int index, int mode, Object target) {

        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {

        int mode = this.mode;
        int index = this.index;
        Object target = this.target;

        // 0: jump to the clamped page without animation, 1: scroll smoothly, otherwise scroll the RecyclerView smoothly
        switch (mode) {
            case 0:
                // Clamps into the valid range: index 7 with 5 locations gives 4, -2 gives 0, and
                // with no locations min gives -1 and max lifts it to 0.
                index = Math.max(0, Math.min(index, ((MainActivity) target).prayLocations.size() - 1));
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.pagerFragment.selectPage(index, false);
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) target;
                // selectPage clamps the index itself.
                mainActivity2.pagerFragment.selectPage(index, true);
                return;
            default:
                ((RecyclerView) target).smoothScrollToPosition(index);
        }
    }
}
