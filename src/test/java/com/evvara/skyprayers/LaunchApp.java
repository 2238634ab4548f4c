/*
 * Launches the app's main activity inside Robolectric, optionally after storing places given on
 * the command line. It then prints the visible text of the main screen and of any dialog still
 * showing, and saves a PNG of the screen. launch parses the places property and saves the places
 * before starting the activity through TestSupport. It then hands the decor view to print, which
 * walks the view tree depth first.
 */
package com.evvara.skyprayers;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The start: Robolectric is the app's host here. Starts MainActivity as Android would, prints what
 * the main screen shows and writes a screenshot to target/launch.png. Run by name only:
 * mvn -B test -Dtest=LaunchApp [-Dplaces="Makkah:21.4225:39.8262;Karachi:24.8607:67.0011"]
 * Each place (title:latitude:longitude) is saved through PrayLocation before the launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ArrayList<PrayLocation> places = new ArrayList<>();
        // The property defaults to the empty string, whose split yields one empty entry; that
        // entry has one field, so the length check skips it and nothing is saved.
        for (String place : System.getProperty("places", "").split(";")) {
            String[] f = place.split(":");
            // An entry like Karachi:24.8607:67.0011 gives three fields; any other count is
            // skipped, so a title containing a colon drops the place, while a malformed number
            // throws NumberFormatException and fails the run.
            if (f.length != 3) continue;
            places.add(TestSupport.place(f[0].trim(), Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim()), "0", false));
        }
        if (!places.isEmpty()) TestSupport.save(places.toArray(new PrayLocation[0]));

        MainActivity activity = TestSupport.start();
        View root = activity.getWindow().getDecorView();
        System.out.println("---- main screen ----");
        print(root);
        // Only the most recent dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size, which follows the configured qualifiers
        // (411 by 860 dp at xhdpi, roughly 822 by 1720 pixels); native graphics mode makes draw
        // render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Prints each shown text on screen; the texts of one row stand on one line. */
    private static void print(View view) {
        // A view is skipped, with its whole subtree, when it or an ancestor is hidden or when no
        // part of it lies on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) System.out.println(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            boolean textRow = true;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // textRow stays true only while no child is a ViewGroup; an empty group also
                // counts as a text row but prints nothing.
                textRow &= !(child instanceof ViewGroup);
                if (child instanceof TextView && child.isShown()) row.append(((TextView) child).getText()).append("  ");
            }
            // A flat group prints its shown TextViews on one line, two spaces apart; a group with
            // any nested group recurses into every child instead, so its direct TextViews print on
            // their own lines.
            if (textRow) {
                if (row.toString().trim().length() > 0) System.out.println(row.toString().trim());
            } else {
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
            }
        }
    }
}
