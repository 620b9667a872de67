package com.elneria.lawofattraction;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README (not part of the test suite): launches HomeActivity under
 * Robolectric and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        HomeActivity activity = AppTestSupport.launch().get();
        String[] names = {"listen", "instructions", "interact", "more"};
        Fragment[] tabs = {activity.listenFragment, activity.getSupportFragmentManager().getFragments().get(1),
                activity.getSupportFragmentManager().getFragments().get(2),
                activity.getSupportFragmentManager().getFragments().get(3)};
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].isVisible()) {
                System.out.println("Shown tab: " + names[i]);
            }
        }
        System.out.println("Tab bar: listen, settings, " + (activity.shopTab != null ? "shop" : "instructions")
                + ", interact, more");
        View root = activity.getWindow().getDecorView();
        for (String text : AppTestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
    }
}
