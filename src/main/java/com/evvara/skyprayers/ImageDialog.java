/*
 * A full-screen activity that pages through five drawables, moved by swipe or by the previous and
 * next buttons. The "group" extra picks the help set or the map set. currentPage is shared by the
 * button handlers and is also passed, through this activity, to a PageSelectionCallback.
 * updateNavButtons hides whichever button would step past an end.
 */
package com.evvara.skyprayers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ImagePagerAdapter;
import unnamed.PageSelectionCallback;
import unnamed.WindowInsetsHelper;

public class ImageDialog extends AppCompatActivity {
    public static final int DEFAULT_GROUP = 0;

    public ViewPager2 viewPager;
    public ImageButton previousButton, nextButton;
    public Button closeButton;

    public int currentPage = 0;
    public int pageCount;
    public int group = 1;
    /**
     * A raw list that holds drawable resource ids as Integer values.
     */
    public ArrayList images;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview_page);

        WindowInsetsHelper.applyInsets(findViewById(R.id.tour_root));

        //
        // Intent extras:
        //      group = which group of images to show, 1 for the help images, any other value for the map images
        //
        group = getIntent().getExtras().getInt("group");


        viewPager = findViewById(R.id.viewPager);
        previousButton = findViewById(R.id.btnImagePrevious);
        nextButton = findViewById(R.id.btnImageNext);
        closeButton = findViewById(R.id.btnCloseTour);

        //
        // Add the list of images to use for the swipe images
        //
        switch (group) {
            case 1: {
                images = new ArrayList<>();
                images.add(R.drawable.help1);
                images.add(R.drawable.help2);
                images.add(R.drawable.help3);
                images.add(R.drawable.help4);
                images.add(R.drawable.help5);
                break;
            }
            default: {
                images = new ArrayList<>();
                images.add(R.drawable.map1);
                images.add(R.drawable.map2);
                images.add(R.drawable.map3);
                images.add(R.drawable.map4);
                images.add(R.drawable.map5);
                break;
            }
        }

        // Set up the navigation buttons for the first page
        pageCount = images.size();
        updateNavButtons(currentPage);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), getLifecycle());
        // The list is handed to the adapter before setAdapter, so the pager sees all pages from
        // the start.
        pagerAdapter.images = images;
        viewPager.setAdapter(pagerAdapter);

        // Swipe listener
        viewPager.registerOnPageChangeCallback(new PageSelectionCallback(2, this));

        // Button listeners
        previousButton.setOnClickListener(view -> {
            // Guards the lower end so currentPage never goes below 0.
            if (currentPage > 0) {
                currentPage--;

                viewPager.setCurrentItem(currentPage, true); // Animate the scroll
                updateNavButtons(currentPage);
            }
        });

        nextButton.setOnClickListener(view -> {
            // Guards the upper end: with 5 pages, currentPage stops at 4.
            if (currentPage < pageCount - 1) {
                currentPage++;

                viewPager.setCurrentItem(currentPage, true); // Animate the scroll
                updateNavButtons(currentPage);
            }
        });

        closeButton.setOnClickListener(view -> finish());
    }

    // Shows or hides the navigation buttons for the given page
    public final void updateNavButtons(int position) {

        // Example with 5 pages: position 0 shows only next, 4 shows only previous, and 1 to 3 show
        // both.
        if (position == 0 && pageCount > 0) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            if (position == pageCount - 1 && pageCount > 0) {
                nextButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
