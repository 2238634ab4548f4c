package com.evvara.skyprayers;

import com.google.android.apps.dashclock.api.ExtensionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the DashClock host, which is on no registry: binds PrayersExtension as DashClock does
 * (PrayersExtensionTest.publish), initializes and updates it, and prints the data it publishes.
 * Run by name only:
 * mvn -B test -Dtest=ExtensionHostExample [-Dplace="Makkah:21.4225:39.8262"]
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionHostExample {

    @Test
    public void publish() throws Exception {
        String[] f = System.getProperty("place", "Makkah:21.4225:39.8262").split(":");
        // Only a name:lat:lng triple saves a place; any other shape publishes with the places
        // already saved.
        if (f.length == 3) TestSupport.savePlace(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]));
        ExtensionData data = PrayersExtensionTest.publish();
        System.out.println("status:         " + data.status());
        System.out.println("expanded title: " + data.expandedTitle());
        System.out.println("expanded body:  " + data.expandedBody());
        System.out.println("click intent:   " + data.clickIntent());
    }
}
