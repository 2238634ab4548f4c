/*
 * Inflates the toolbar layout and, on each resume, shows the "adjusted" indicator when the host
 * MainActivity reports adjustments, otherwise hides it while keeping its space.
 */
package com.evvara.skyprayers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ToolbarFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.toolbar_fragment, viewGroup, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The host must be MainActivity, and the indicator is looked up among its views.
        MainActivity activity = (MainActivity) getActivity();
        TextView adjustedIndicator = activity.findViewById(R.id.adjusted);
        if (activity.hasAdjustments) {
            adjustedIndicator.setVisibility(View.VISIBLE);
        } else {
            adjustedIndicator.setVisibility(View.INVISIBLE);
        }
        System.out.println("onResume toolbar");
    }
}
