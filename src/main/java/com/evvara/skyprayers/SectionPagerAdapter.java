/*
 * Supplies ViewPager2 with one DummySectionFragment per entry of the activity's prayLocations
 * list. Each fragment gets its position, the shared list, its own location, the activity and this
 * adapter as page loader. The activity field must be set before the pager asks for pages; until
 * then the count is zero.
 */
package com.evvara.skyprayers;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class SectionPagerAdapter extends FragmentStateAdapter implements PageLoader {

    /**
     * Assigned after construction; while null, getItemCount returns 0.
     */
    public MainActivity activity;

    public SectionPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    @Override
    public int getItemCount() {
        return activity != null && activity.prayLocations != null ? activity.prayLocations.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the page positions
        return position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // Because ids are positions, after the list shrinks, ids at or past the new count are
        // reported gone and their fragments can be dropped.
        return itemId >= 0 && itemId < getItemCount();
    }

    @Override
    public Fragment createFragment(int position) {
        final MainActivity act = activity;
        MainActivity.DummySectionFragment fragment = new MainActivity.DummySectionFragment();
        ArrayList<PrayLocation> locations = act.prayLocations;
        fragment.pageIndex = position;
        fragment.locations = locations;
        // Falls back to null when the position is outside the list.
        fragment.location  = locations != null && position >= 0 && position < locations.size()
                ? locations.get(fragment.pageIndex) : null;
        fragment.pageLoader = this;
        fragment.host = act;
        Bundle bundle = new Bundle();
        // section_number is one-based: position 0 stores 1.
        bundle.putInt("section_number", position + 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refresh() {
        // Rebinds every page, for example after locations are added or removed.
        notifyDataSetChanged();
    }
}
