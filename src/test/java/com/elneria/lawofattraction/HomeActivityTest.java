/*
 * Launches the app through AppTestSupport and clicks the bottom tab buttons in turn. After each
 * click it checks that exactly one tab fragment is visible and that it is the expected one. The
 * settings tab is checked on its own, because it opens SettingsDialogFragment as a dialog over the
 * current tab instead of replacing it.
 */
package com.elneria.lawofattraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.iap.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachTabButtonOpensItsScreen() {
        HomeActivity activity = AppTestSupport.launch().get();
        assertEquals("MainScreen", shownTab(activity));
        assertTrue(AppTestSupport.visibleTexts(activity.listenFragment.getView()).contains("Rewind to Beginning"));

        // buttons[i] and tabs[i] pair up by index. Listen comes last, so the loop also proves the
        // way back to MainScreen from another tab.
        int[] buttons = {IdRes.instructionsTab, IdRes.interactTab, IdRes.moreTab, IdRes.listenTab};
        String[] tabs = {"InstructionsFragment", "InteractFragment", "MoreFragment", "MainScreen"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            AppTestSupport.idle(0);
            assertEquals(tabs[i], shownTab(activity));
        }

        activity.findViewById(IdRes.settingsTab).performClick();
        AppTestSupport.idle(0);
        assertTrue(activity.settingsFragment.isVisible());
        View settings = activity.settingsFragment.getDialog().findViewById(IdRes.idSettingsTitle);
        assertTrue(settings.isShown());
    }

    /** The one tab screen shown, e.g. "MoreFragment". */
    private static String shownTab(HomeActivity activity) {
        String shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && !(fragment instanceof SettingsDialogFragment)) {
                // A second visible tab fragment fails here, because shown is already set by the
                // first one.
                assertEquals("one tab at a time", null, shown);
                shown = fragment.getClass().getSimpleName();
            }
        }
        return shown;
    }
}
