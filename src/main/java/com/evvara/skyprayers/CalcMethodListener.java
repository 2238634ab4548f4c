/*
 * Applies a calculation-method choice. The clicked index is stored as the preference value of the
 * fragment's current location, then the location list is saved, the pager and view are refreshed
 * and a snackbar is shown. Unless the index is 5, the index is also written to "fmethod" in the
 * "MyPrefsFile" preferences. The dialog is dismissed whatever happened.
 */
package com.evvara.skyprayers;

import android.content.DialogInterface;
import android.content.SharedPreferences;

// Sets the calculation method of the fragment's location.
public final class CalcMethodListener extends Object
implements DialogInterface.OnClickListener {
    public final MainActivity.DummySectionFragment fragment;

    public CalcMethodListener(MainActivity.DummySectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        var fragment = this.fragment;
        // Nothing is changed when loadLocation fails or when host or the location list is null.
        // The dialog is still dismissed at the end.
        if(fragment.loadLocation()) {
            if (fragment.host != null && fragment.locations != null) {
                // The index is stored as a string, for example which 3 becomes "3".
                fragment.location.setPrefValue("" + which);
                PrayLocation.SavePrayList(fragment.host, fragment.locations);
                MainActivity.DummySectionFragment.refreshHostPager(fragment);
                fragment.refreshView();
                MainActivity.DummySectionFragment.showSnackbar(fragment, R.string.calChal);

                // Every method except 5 is remembered in "fmethod".
                if(which != 5) {
                    SharedPreferences.Editor editor =
                        fragment.host.getSharedPreferences("MyPrefsFile", 0).edit();
                    editor.putString("fmethod", which + "");
                    editor.apply();
                }
            }
        }

        if(dialog != null) dialog.dismiss();
    }
}
