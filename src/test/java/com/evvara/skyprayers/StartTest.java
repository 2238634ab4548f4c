/*
 * Checks MainActivity's first screen: with no place it shows the press-plus prompt, and with one
 * saved place it shows the place's title and six times.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoPlaceTheMainScreenAsksToPressPlus() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.placeholderText.getVisibility());
        assertEquals(activity.getString(R.string.pressplus), text(activity.placeholderText));
    }

    @Test
    public void withOnePlaceTheMainScreenShowsItsTitleAndSixTimes() {
        savePlace("Makkah", 21.4225, 39.8262);
        MainActivity activity = start();
        assertEquals("Makkah", text(activity, R.id.nav_city_title));
        for (int id : new int[]{R.id.fajirTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, R.id.mgrbTime, R.id.ishaTime}) {
            String time = text(activity, id);
            // Accepts both 24-hour times and 12-hour times with an AM/PM suffix.
            assertTrue(time, time.matches("\\d\\d:\\d\\d( AM| PM)?"));
        }
    }
}
