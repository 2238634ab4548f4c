package com.evvara.skyprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withNoPlaceTheMainScreenAsksToPressPlus() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.placeholderText.getVisibility());
        assertEquals(activity.getString(R.string.pressplus), activity.placeholderText.getText().toString());
    }

    @Test
    public void withOnePlaceTheMainScreenShowsItsTitleAndSixTimes() {
        PrayLocation place = new PrayLocation(21.4225, 39.8262, 0, false, "0");
        place.title = "Makkah";
        ArrayList<PrayLocation> places = new ArrayList<>();
        places.add(place);
        PrayLocation.SavePrayList(RuntimeEnvironment.getApplication(), places);

        MainActivity activity = start();
        assertEquals("Makkah", ((TextView) activity.findViewById(R.id.nav_city_title)).getText().toString());
        for (int id : new int[]{R.id.fajirTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, R.id.mgrbTime, R.id.ishaTime}) {
            String time = ((TextView) activity.findViewById(id)).getText().toString();
            assertTrue(time, time.matches("\\d\\d:\\d\\d( AM| PM)?"));
        }
    }
}
