/*
 * Robolectric checks of the main screen's top-bar buttons and what they lead to: the first-run
 * hint and the paged help tour in ImageDialog, the help text, sharing as text and as a PNG served
 * by the FileProvider, items disabled while no place is saved, the compass button opening MainMap,
 * and the rate prompt with its store and web listings. A button's choices are read from the latest
 * PopupWindow by finding its ListView, whose adapter items are MenuItems, and choose taps an item
 * by id rather than by position. lastStarted empties the queue of started activities, so a call
 * before an action discards earlier starts and a call after returns only what that action started.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpShareRateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The last activity started so far (the queue is emptied). */
    private Intent lastStarted() {
        // The whole queue is drained and the last intent kept, so a second call straight after
        // returns null.
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /**
     * Depth-first search returning the first ListView under view, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a top-bar button and returns the items of the popup it shows. */
    private ListView popup(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        // The button's popup is the latest PopupWindow, and it must be showing before its list is
        // read.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return findList(window.getContentView());
    }

    /**
     * Returns null when the popup does not offer that id, as the "more" check for test_settings
     * needs.
     */
    private static MenuItem item(ListView list, int itemId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            MenuItem item = (MenuItem) adapter.getItem(i);
            if (item.getItemId() == itemId) return item;
        }
        return null;
    }

    private void choose(MainActivity activity, int button, int itemId) {
        ListView list = popup(activity, button);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // performItemClick with the position and the adapter's id reaches the list's item
                // click listener; no row view is needed. With no such id the loop ends in an
                // AssertionError.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    @Test
    public void firstRunHintOpensTheHelpTourWhichPagesForwardAndBack() {
        savePlace("Makkah", 21.4225, 39.8262);
        MainActivity activity = start();
        // Discards what the launch itself started, so the next call sees only the tour.
        lastStarted();
        // The first-run hint comes after a delay; advancing the main looper five seconds lets it
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent tour = lastStarted();
        assertEquals(ImageDialog.class.getName(), tour.getComponent().getClassName());
        // Group 1 selects the tour that the help button's image choice opens too.
        assertEquals(1, tour.getIntExtra("group", 0));
        // The help button's second choice opens the same tour.
        choose(activity, R.id.nav_help, R.id.help_image);
        assertEquals(1, lastStarted().getIntExtra("group", 0));

        // Built from the same intent, so ImageDialog gets group 1 and its five pages, numbered 0
        // to 4.
        ImageDialog dialog = Robolectric.buildActivity(ImageDialog.class, tour).setup().get();
        idle();
        assertEquals(5, dialog.viewPager.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, dialog.previousButton.getVisibility());
        // Each next press moves one page; previous shows from page 1 on, and on the last page, 4,
        // next hides.
        for (int page = 1; page <= 4; page++) {
            dialog.nextButton.performClick();
            idle();
            assertEquals(page, dialog.viewPager.getCurrentItem());
            assertEquals(View.VISIBLE, dialog.previousButton.getVisibility());
        }
        assertEquals(View.INVISIBLE, dialog.nextButton.getVisibility());
        dialog.previousButton.performClick();
        idle();
        // previous from page 4 goes back to 3 and brings next back.
        assertEquals(3, dialog.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, dialog.nextButton.getVisibility());
        // A swipe moves the buttons through PageSelectionCallback.
        dialog.viewPager.setCurrentItem(0, false);
        // With no smooth scroll the pager jumps straight to page 0, and the selection callback
        // alone updates currentPage and the buttons.
        idle();
        assertEquals(0, dialog.currentPage);
        assertEquals(View.INVISIBLE, dialog.previousButton.getVisibility());
        dialog.closeButton.performClick();
        // The close button finishes the activity.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void topBarButtonsOfferTheirChoicesAndOpenTheMap() {
        MainActivity activity = start();
        choose(activity, R.id.nav_help, R.id.help_text);
        // The help text choice shows R.string.helptext as the dialog's message.
        assertEquals(activity.getString(R.string.helptext), text(dialog().findViewById(android.R.id.message)));
        ListView share = popup(activity, R.id.nav_share);
        // Share offers exactly two choices.
        assertEquals(2, share.getAdapter().getCount());
        assertNotNull(item(share, R.id.share_text));
        // With no place, sharing only asks for a place first.
        lastStarted();
        choose(activity, R.id.nav_share, R.id.share_image);
        assertNull(lastStarted());
        // The snackbar carries R.string.addfirst instead of starting a share.
        assertEquals(activity.getString(R.string.addfirst), text(activity, com.google.android.material.R.id.snackbar_text));
        // With no place, "more" offers delete and notifications disabled, and never the test alarm.
        ListView more = popup(activity, R.id.nav_more);
        assertFalse(item(more, R.id.action_delete).isEnabled());
        assertFalse(item(more, R.id.action_notification).isEnabled());
        assertTrue(item(more, R.id.action_settings).isEnabled());
        // test_settings is not offered at all, as opposed to disabled.
        assertNull(item(more, R.id.test_settings));
        lastStarted();
        activity.findViewById(R.id.nav_compass).performClick();
        Intent map = lastStarted();
        assertEquals(MainMap.class.getName(), map.getComponent().getClassName());
        // Both extras are true: the compass button asks for compass mode, and empty is set while
        // no place is saved.
        assertTrue(map.getBooleanExtra("compass", false));
        assertTrue(map.getBooleanExtra("empty", false));
    }

    @Test
    public void shareTextCarriesTheShownTimes() {
        savePlace("Makkah", 21.4225, 39.8262);
        MainActivity activity = start();
        lastStarted();
        choose(activity, R.id.nav_share, R.id.share_text);
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent as EXTRA_INTENT; its text must hold the place name,
        // the method shown, and each of the six shown times as ": time" ending in "\r\n".
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Makkah"));
        assertTrue(shared, shared.contains(text(activity, R.id.method)));
        for (int id : new int[]{R.id.fajirTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, R.id.mgrbTime, R.id.ishaTime}) {
            assertTrue(shared, shared.contains(": " + text(activity, id) + "\r\n"));
        }
    }

    @Test
    public void shareImageSendsAPngTheFileProviderServes() throws Exception {
        savePlace("Makkah", 21.4225, 39.8262);
        MainActivity activity = start();
        lastStarted();
        choose(activity, R.id.nav_share, R.id.share_image);
        Intent chooser = lastStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The image is handed out as a content URI under the app's FileProvider authority, not as
        // a file path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evvara.skyprayers.fileprovider", uri.getAuthority());
        byte[] head = new byte[8];
        // Left open: closing a provider's descriptor under Robolectric needs --add-opens java.io.
        InputStream in = app.getContentResolver().openInputStream(uri);
        // The first eight bytes must be the PNG file signature, which shows the provider serves
        // the written image.
        assertEquals(8, in.read(head));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);
    }

    /**
     * Seeds the counters in the "apprater" preferences: launch_count as before this launch and the
     * first launch daysAgo days back, at 86400000 ms a day. Example: rater(3, 4) makes the next
     * start the fourth launch, four days after the first.
     */
    private SharedPreferences rater(long launches, long daysAgo) {
        SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
        prefs.edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 86400000L).commit();
        return prefs;
    }

    /**
     * The prompt is recognised by its message mentioning "Sky Prayers", which tells it from other
     * dialogs.
     */
    private static boolean ratePromptShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(android.R.id.message) != null
                && text(dialog.findViewById(android.R.id.message)).contains("Sky Prayers");
    }

    @Test
    public void ratePromptShowsOnlyWhenItsCountersSaySoAndNoThanksStopsIt() {
        savePlace("Makkah", 21.4225, 39.8262);
        SharedPreferences prefs = rater(2, 4);   // third launch
        start();
        // No prompt on the third launch, and the count is stored raised to 3.
        assertFalse(ratePromptShown());
        assertEquals(3, prefs.getLong("launch_count", 0));
        ShadowDialog.reset();
        rater(3, 2);                             // fourth launch, too soon
        start();
        // Four launches but only two days since the first: still no prompt.
        assertFalse(ratePromptShown());
        ShadowDialog.reset();
        rater(3, 4);
        start();
        // Four launches and four days show it; with the two cases before, the prompt needs a
        // fourth launch and more than two days.
        assertTrue(ratePromptShown());
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button stores dontshowagain.
        assertTrue(prefs.getBoolean("dontshowagain", false));
        ShadowDialog.reset();
        start();
        assertFalse(ratePromptShown());
        // With dontshowagain set no prompt shows and the launch is no longer counted: launch_count
        // stays at 4.
        assertEquals(4, prefs.getLong("launch_count", 0));
    }

    @Test
    public void rateOpensTheStoreListingOrTheWebPage() {
        savePlace("Makkah", 21.4225, 39.8262);
        rater(3, 4);
        MainActivity activity = start();
        lastStarted();
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the market listing for the app's own package.
        assertEquals("market://details?id=com.evvara.skyprayers", lastStarted().getDataString());
        // Without a store app, "rate me" falls back to the web listing.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evvara.skyprayers"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        choose(activity, R.id.nav_more, R.id.rate_me);
        assertEquals(web.getDataString(), lastStarted().getDataString());
    }
}
