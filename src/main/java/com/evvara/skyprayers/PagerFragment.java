/*
 * Hosts a ViewPager2 of section pages supplied by SectionPagerAdapter, with a row of dot
 * indicators beneath it. On creation it opens at MainActivity.currentIndex clamped into range,
 * sets the title and badge for that page, and registers a page-change listener. selectPage lets
 * the activity jump to a page and refresh it if that page already exists. updateIndicator rebuilds
 * every dot on each call and also asks the activity to update its title.
 */
package com.evvara.skyprayers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import androidx.fragment.app.Fragment;

public class PagerFragment extends Fragment {

    public ViewPager2 pager;
    public LinearLayout indicatorLayout;
    public SectionPagerAdapter pagerAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.top_page, container, false);
        pager = rootView.findViewById(R.id.pager);
        indicatorLayout = rootView.findViewById(R.id.page_indicator);

        MainActivity activity = (MainActivity) getActivity();
        // Without a MainActivity no adapter is set, so later calls see a null adapter and draw no
        // dots.
        if (activity == null) return rootView;


        pagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), getLifecycle());
        pagerAdapter.activity = activity;

        pager.setAdapter(pagerAdapter);

        int totalFragments = pagerAdapter.getItemCount();
        int page;
        int indicatorPosition;
        if (totalFragments > 0) {
            // Example: currentIndex 7 with 3 pages becomes min(7, 2) = 2, and -1 becomes 0.
            page = Math.max(0, Math.min(activity.currentIndex, totalFragments - 1));
        } else {
            // -1 tells updateIndicator and the badge that there is no page.
            page = -1;
        }
        indicatorPosition = page;

        if (indicatorPosition >= 0) {
            pager.setCurrentItem(indicatorPosition, false); // false = no animation
        }

        // Initialize indicator state with the position derived
        updateIndicator(indicatorPosition);
        activity.updateAdjustedBadge(indicatorPosition);

        pager.registerOnPageChangeCallback(new PagerPageChangeListener(this));

        return rootView;
    }

    public final void selectPage(int index, boolean smoothScroll) {
        // Called before onCreateView has run, this does nothing.
        if (pager == null) return;
        int totalFragments = (pagerAdapter != null) ? pagerAdapter.getItemCount() : 0;
        if (totalFragments <= 0) {
            updateIndicator(-1);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateAdjustedBadge(-1);
            }
            return;
        }
        
        // Same clamp as in onCreateView, so an out-of-range index lands on the nearest end page.
        int target = Math.max(0, Math.min(index, totalFragments - 1));
        pager.setCurrentItem(target, smoothScroll);
        updateIndicator(target);
        
        // Trigger a UI refresh if it's already instantiated in the FragmentManager
        String tag = "f" + target;
        // FragmentStateAdapter registers each page under "f" plus its item id, which equals the
        // position unless getItemId is overridden. A page that has not been created yet is
        // skipped.
        Fragment f = getChildFragmentManager().findFragmentByTag(tag);
        if (f instanceof MainActivity.DummySectionFragment) {
            ((MainActivity.DummySectionFragment) f).refreshView();
        }
    }

    public final void syncIndicator() {
        // Skipped while detached, because drawing dots needs the fragment's context.
        if (!isAdded()) return;
        if (pager != null) {
            updateIndicator(pager.getCurrentItem());
        }
    }

    public final void updateIndicator(int activeIndex) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // The title is updated before the null checks, so it follows the page even when no
            // dots can be drawn.
            activity.updateTitle(activeIndex);
        }

        if (indicatorLayout == null || pagerAdapter == null) return;

        int dotCount = pagerAdapter.getItemCount();
        // Old dots are always removed first, so a shrinking page count leaves no stale dots
        // behind.
        indicatorLayout.removeAllViews();

        Context ctx = getContext();
        if (dotCount <= 0 || ctx == null || !isAdded()) return;

        float density = ctx.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at a density of 2.75, 8 × 2.75 + 0.5 = 22.5 gives
        // 22 px, and the margin gives 14 px.
        int sizePx = (int) (8 * density + 0.5f);
        int marginPx = (int) (5 * density + 0.5f);

        for (int i = 0; i < dotCount; i++) {
            View dot = new View(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePx, sizePx);
            params.setMargins(marginPx, 0, marginPx, 0);
            dot.setLayoutParams(params);
            // An activeIndex of -1 marks every dot as inactive.
            dot.setBackgroundResource(i == activeIndex ? R.drawable.page_indicator_active : R.drawable.page_indicator_inactive);
            indicatorLayout.addView(dot);
        }
    }
}
