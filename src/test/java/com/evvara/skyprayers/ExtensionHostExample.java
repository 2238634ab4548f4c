package com.evvara.skyprayers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Example of the DashClock host, which is on no registry: binds PrayersExtension as DashClock does,
 * initializes and updates it, and prints the data it publishes. Run by name only:
 * mvn -B test -Dtest=ExtensionHostExample [-Dplace="Makkah:21.4225:39.8262"]
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionHostExample {

    @Test
    public void publish() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] f = System.getProperty("place", "Makkah:21.4225:39.8262").split(":");
        if (f.length == 3) {
            PrayLocation location = new PrayLocation(Double.parseDouble(f[1]), Double.parseDouble(f[2]), 0, false, "0");
            location.title = f[0];
            ArrayList<PrayLocation> places = new ArrayList<>();
            places.add(location);
            PrayLocation.SavePrayList(context, places);
        }
        PrayersExtension service = Robolectric.buildService(PrayersExtension.class).create().get();
        IExtension extension = IExtension.Stub.asInterface(
                service.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
        extension.onInitialize(new IExtensionHost.Stub() {
            @Override
            public void publishUpdate(ExtensionData data) {
                System.out.println("status:         " + data.status());
                System.out.println("expanded title: " + data.expandedTitle());
                System.out.println("expanded body:  " + data.expandedBody());
                System.out.println("click intent:   " + data.clickIntent());
            }
            @Override public void addWatchContentUris(String[] uris) { }
            @Override public void setUpdateWhenScreenOn(boolean on) { }
            @Override public void removeAllWatchContentUris() { }
        }, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL);
        // The extension works on its own handler thread; wait until it has published.
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
    }
}
