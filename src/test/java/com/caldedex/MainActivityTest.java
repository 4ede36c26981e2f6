/*
 * Launches the activity and checks that it opens on the home fragment, with all five bottom tabs
 * visible and the home tab labelled Home.
 */
package com.caldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.caldedex.fragment.HomeFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeAndTheFiveTabs() {
        launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        int[] tabs = {R.id.bottom_nav_ll_home, R.id.bottom_nav_ll_cart, R.id.bottom_nav_ll_search,
                R.id.bottom_nav_ll_myaccount, R.id.bottom_nav_ll_more};
        // Every tab in the list must be visible, not just present in the layout.
        for (int id : tabs) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.bottom_nav_ll_home)).contains("Home"));
    }
}
