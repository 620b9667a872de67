/*
 * Launches the home screen under Robolectric and prints to standard output the class names of the
 * visible fragments, the tab buttons currently shown, and the texts AppTestSupport.visibleTexts
 * collects from the window's decor view.
 */
package com.elneria.lawofattraction;


import androidx.fragment.app.Fragment;

import app.iap.IdRes;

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
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                System.out.println("Shown tab: " + fragment.getClass().getSimpleName());
            }
        }
        // The two arrays are parallel, so names[i] labels tabs[i]: a new tab must go into both at
        // the same index. isShown is true only when the button and all its ancestors are visible.
        int[] tabs = {IdRes.listenTab, IdRes.settingsTab, IdRes.instructionsTab, IdRes.shopTab, IdRes.interactTab, IdRes.moreTab};
        String[] names = {"listen", "settings", "instructions", "shop", "interact", "more"};
        StringBuilder bar = new StringBuilder("Tab bar:");
        for (int i = 0; i < tabs.length; i++) {
            if (activity.findViewById(tabs[i]).isShown()) {
                bar.append(' ').append(names[i]);
            }
        }
        System.out.println(bar);
        System.out.println("Texts on screen:");
        for (String text : AppTestSupport.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
