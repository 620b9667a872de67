/*
 * Opens the settings dialog from a launched HomeActivity and works its rows, sub-menus and
 * questions, then checks the stored preferences and what the listen screen and ServicePlayer pick
 * up. Rows are reached by position, and sub-menus slide in inside menuContainer; the header button
 * goes back one level and, on the main list, closes the dialog. Paid and unpaid runs differ only
 * by purchasedProKey, stored before launch. Unpaid choices go back and open UnlockActivity after
 * 400 ms, while paid changes made during a session first raise a question tagged "100". tearDown
 * resets the static values the tests change.
 */
package com.elneria.lawofattraction;

import static com.elneria.lawofattraction.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import CustomComponents.CustomViewBehind;
import app.iap.AppStrings;
import app.iap.IdRes;
import app.iap.PrefKeys;

import com.android.billingclient.api.a_2;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab: its rows, switches and sub-menus, driven from a launched HomeActivity. The
 * screen is tall enough that every row of the settings list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {
    /**
     * Set again by launch and openSettings in each test. dialog and root point at the open
     * settings dialog and its window's decor view.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private SharedPreferences prefs;
    private SettingsDialogFragment dialog;
    private View root;

    @After
    public void tearDown() {
        // Static values outlive a test, so they are reset here. Two tests raise unsetCount to 1,
        // and restorePurchase marks the product as owned.
        AppStrings.unsetCount = 0;
        a_2.setOwnedForTest(AppStrings.iapProductId, false);
    }

    private static SharedPreferences.Editor storedBeforeLaunch() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", 0).edit();
    }

    /**
     * The paid flag is stored before launch, so HomeActivity reads it at start. prefs is then the
     * activity's own file, the same one storedBeforeLaunch edits.
     */
    private void launch(boolean paid) {
        storedBeforeLaunch().putBoolean(PrefKeys.purchasedProKey, paid).commit();
        controller = AppTestSupport.launch();
        activity = controller.get();
        prefs = activity.getPreferences(0);
    }

    private void play() {
        activity.findViewById(IdRes.playPauseButton).performClick();
        idle(0);
    }

    private void openSettings() {
        activity.findViewById(IdRes.settingsTab).performClick();
        idle(0);
        // The dialog's views live in its own window, not the activity's, so later lookups search
        // that window's decor view.
        dialog = (SettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settingsbase");
        root = dialog.getDialog().getWindow().getDecorView();
    }

    private View row(int position) {
        // getChildAt(position + 1) skips the list's first child, so row 0 is the instructions row.
        // It only finds rows that are laid out, which the tall h1000dp screen makes sure of.
        return ((ListView) root.findViewById(IdRes.settingsList)).getChildAt(position + 1);
    }

    private String value(int position) {
        return ((TextView) row(position).findViewById(IdRes.rowValue)).getText().toString();
    }

    private Switch rowSwitch(int position) {
        return row(position).findViewById(IdRes.rowSwitch);
    }

    private void openMenu(int position) {
        row(position).findViewById(IdRes.rowClickArea).performClick();
        // Waits 300 ms after the click, so the sub-menu is shown by the time the test reads it.
        idle(300);
    }

    private ListView menu() {
        // The sub-menu's list has the same id as the main settings list, so it is looked up inside
        // menuContainer to get the inner one.
        return root.findViewById(IdRes.menuContainer).findViewById(IdRes.settingsList);
    }

    private CustomViewBehind behind() {
        // The first child of the sliding menu is the CustomViewBehind that holds the sub-menu and
        // its preview player.
        ViewGroup slidingMenu = (ViewGroup) ((ViewGroup) root.findViewById(IdRes.menuContainer)).getChildAt(0);
        return (CustomViewBehind) slidingMenu.getChildAt(0);
    }

    private void choose(int item) {
        shadowOf(menu()).performItemClick(item);
        idle(0);
    }

    private String title() {
        return ((TextView) root.findViewById(IdRes.idSettingsTitle)).getText().toString();
    }

    private void header() {
        root.findViewById(IdRes.headerButton).performClick();
        idle(0);
    }

    private AlertDialog asked(String tag) {
        idle(0);
        DialogFragment question = (DialogFragment) dialog.getChildFragmentManager().findFragmentByTag(tag);
        // Returns null when no question with that tag is open. Tests use this to check that a
        // change went through without asking.
        return question == null ? null : (AlertDialog) question.getDialog();
    }

    /** OK on the question: its first item, or its positive button. */
    private void confirm() {
        // If no question tagged "100" is open, question is null and the next line throws a
        // NullPointerException.
        AlertDialog question = asked("100");
        if (question.getListView() != null) {
            shadowOf(question).clickOnItem(0);
        } else {
            question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle(0);
    }

    private void assertUnlockOpened() {
        // getNextStartedActivity takes the intent off the queue, so each call checks one start
        // only.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UnlockActivity.class.getName(), started.getComponent().getClassName());
    }

    private void connectHeadphones() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Wired headphones as the only output device let the booster switch accept the change.
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
    }

    @Test
    public void rowsShowStoredValues() {
        // 600 together with the ten-minutes name shows in row 5 as 10 MINUTES, and voice count 3
        // shows in row 6 as 3.
        storedBeforeLaunch().putBoolean(PrefKeys.instructionsOnKey, false).putString(PrefKeys.backgroundMusicKey, AppStrings.rainTitle)
                .putBoolean(PrefKeys.hypnoticEnabledKey, true).putBoolean(PrefKeys.awakenOnKey, false)
                .putInt(PrefKeys.backgroundDelayKey, 600).putString(PrefKeys.backgroundDelayNameKey, AppStrings.tenMinutes)
                .putInt(PrefKeys.voiceLoopKey, 3).commit();
        launch(false);
        // As if the remote config had answered showshareswitch = false.
        prefs.edit().putBoolean(PrefKeys.toShowShareSwitchKey, false).commit();
        openSettings();

        assertEquals(AppStrings.settingsTitle, title());
        assertFalse(rowSwitch(0).isChecked());
        // Row 1 stays gone while unsetCount is 0. The tests that set it to 1 read and open this
        // row.
        assertEquals(View.GONE, row(1).getVisibility());
        // Row values show in upper case.
        assertEquals("RAIN", value(2));
        assertTrue(rowSwitch(3).isChecked());
        assertEquals("ON", rowSwitch(3).getTextOn().toString());
        assertEquals("OFF", value(4));
        assertEquals("10 MINUTES", value(5));
        assertEquals("3", value(6));
        // Row 7 is the share-prompt row, hidden because toShowShareSwitchKey was stored false.
        assertEquals(View.GONE, row(7).getVisibility());

        // The hidden share row, scrolled out and reused for the instructions row, shows again.
        ListView list = root.findViewById(IdRes.settingsList);
        // Passing row(7) as convertView makes the adapter reuse it. The adapter has to reset both
        // the visibility and the height to WRAP_CONTENT, or the recycled row would still be
        // collapsed.
        View reused = list.getAdapter().getView(1, row(7), list);
        assertEquals(View.VISIBLE, reused.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reused.getLayoutParams().height);
    }

    @Test
    public void paidSwitchesStoreTheirSettings() {
        launch(true);
        openSettings();

        rowSwitch(0).performClick();
        assertFalse(prefs.getBoolean(PrefKeys.instructionsOnKey, true));
        // Turning instructions off drops their track, so the listen screen's first path becomes
        // induction A.
        assertEquals(PrefKeys.inductionAAudioFile, activity.listenFragment.trackPaths[0]);

        // No headphones: the booster is refused and its switch goes back.
        rowSwitch(3).performClick();
        assertEquals(AppStrings.headphonesRequiredTitle, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // 400 ms for the refused switch to flip back.
        idle(400);
        assertFalse(rowSwitch(3).isChecked());
        assertFalse(prefs.getBoolean(PrefKeys.hypnoticEnabledKey, false));

        connectHeadphones();
        rowSwitch(3).performClick();
        assertTrue(prefs.getBoolean(PrefKeys.hypnoticEnabledKey, false));
        // Turning the booster on loads its track into the service's third player at once.
        assertEquals(PrefKeys.hypnoticBoosterAudioFile, AppTestSupport.service.getTertiaryPlayer().getPath());

        // The sharing prompt row shows, as the remote config defaults ask.
        assertEquals(View.VISIBLE, row(7).getVisibility());
        rowSwitch(7).performClick();
        assertFalse(prefs.getBoolean(PrefKeys.shareStripEnabledKey, true));
        idle(400);
        // Unlike the unpaid switches, the paid share switch opens nothing after 400 ms.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unpaidInstructionsAndBoosterSwitchesGoBackAndOpenUnlock() {
        launch(false);
        openSettings();

        rowSwitch(0).performClick();
        // The switch shows the click at once, and Unlock opens straight away.
        assertFalse(rowSwitch(0).isChecked());
        assertUnlockOpened();
        idle(400);
        // After 400 ms the switch is back on, and the stored value was never changed.
        assertTrue(rowSwitch(0).isChecked());
        assertTrue(prefs.getBoolean(PrefKeys.instructionsOnKey, false));

        connectHeadphones();
        // Headphones are connected first, so this refusal comes from payment and not from the
        // headphone check.
        rowSwitch(3).performClick();
        assertUnlockOpened();
        idle(400);
        assertFalse(rowSwitch(3).isChecked());
        assertFalse(prefs.getBoolean(PrefKeys.hypnoticEnabledKey, false));
    }

    @Test
    public void instructionsChangeDuringSessionAsksFirst() {
        launch(true);
        play();
        openSettings();

        rowSwitch(0).performClick();
        assertNotNull(asked("100"));
        // Until the question is answered, the switch comes back on after 400 ms and the session
        // keeps running.
        idle(400);
        assertTrue(rowSwitch(0).isChecked());
        assertTrue(prefs.getBoolean(PrefKeys.instructionsOnKey, false));
        assertTrue(activity.listenFragment.isSessionActive());

        // OK stores the change, ends the session and rebuilds the track list without instructions.
        confirm();
        assertFalse(prefs.getBoolean(PrefKeys.instructionsOnKey, true));
        assertFalse(activity.listenFragment.isSessionActive());
        assertEquals(PrefKeys.inductionAAudioFile, activity.listenFragment.trackPaths[0]);
        assertFalse(rowSwitch(0).isChecked());
    }

    @Test
    public void aQuestionShowsAgainWhenTheActivityIsRecreated() {
        launch(true);
        play();
        openSettings();
        rowSwitch(0).performClick();
        assertNotNull(asked("100"));

        // recreate rebuilds the activity. The question has to come back as a child of the new
        // settings dialog, found again by its tag, still showing and with its message text.
        controller.recreate();
        idle(0);
        dialog = (SettingsDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("settingsbase");
        AlertDialog question = asked("100");
        assertTrue(question.isShowing());
        assertTrue(AppTestSupport.visibleTexts(question.getWindow().getDecorView()).contains(AppStrings.audioInstructionsChangeMessage));
    }

    @Test
    public void valueRowsOpenTheirSubMenusAndTheHeaderGoesBack() {
        launch(false);
        openSettings();
        // Rows that have sub-menus. titles and firstItems hold each sub-menu's title and first
        // item label at the same index.
        int[] rows = {2, 4, 5, 6};
        String[] titles = {AppStrings.backgroundTitle, AppStrings.awakenAtEndLabel, AppStrings.delayEndingLabel,
                AppStrings.playCountLabel};
        String[] firstItems = {AppStrings.noneLabel, AppStrings.awakenAtEndLabel, AppStrings.noneLabel,
                AppStrings.pickerValueOne};
        View headerButton = root.findViewById(IdRes.headerButton);
        for (int i = 0; i < rows.length; i++) {
            openMenu(rows[i]);
            assertEquals(titles[i], title());
            // The header button's tag is 2 while a sub-menu is open and 1 on the main list.
            assertEquals(2, headerButton.getTag());
            assertTrue(behind().isShown());
            assertEquals(firstItems[i], ((TextView) menu().getChildAt(0).findViewById(IdRes.itemLabel)).getText());

            header();
            assertEquals(AppStrings.settingsTitle, title());
            assertEquals(1, headerButton.getTag());
            assertFalse(behind().isShown());
        }
        // A header press on the main list closes the dialog, so getDialog() returns null.
        header();
        assertNull(dialog.getDialog());
    }

    @Test
    public void choosingABackgroundTrackStoresItAndRestartsWhatWasPlaying() {
        launch(true);
        play();
        openSettings();
        openMenu(2);

        // The background menu lists none first, then the tracks, so item 7 is rain. A paid click
        // stores it and switches the service's background track.
        menu().getChildAt(7).findViewById(IdRes.itemBackground).performClick();
        idle(0);
        assertEquals(AppStrings.rainTitle, prefs.getString(PrefKeys.backgroundMusicKey, null));
        assertEquals(PrefKeys.rainAudioFile, AppTestSupport.service.getSecondaryPlayer().getPath());
        // Voice and background both play after the change, and no question is asked.
        assertTrue(AppTestSupport.service.getSecondaryPlayer().isPlaying());
        assertTrue(AppTestSupport.service.getPrimaryPlayer().isPlaying());
        // The check icon moves to the chosen item, and item 1, the pure embrace default, hides its
        // icon.
        assertEquals(View.VISIBLE, menu().getChildAt(7).findViewById(IdRes.itemIcon).getVisibility());
        assertEquals(View.INVISIBLE, menu().getChildAt(1).findViewById(IdRes.itemIcon).getVisibility());

        header();
        assertEquals("RAIN", value(2));
    }

    @Test
    public void playButtonPreviewsATrack() {
        launch(false);
        openSettings();
        openMenu(2);
        CustomViewBehind menuView = behind();

        // Item 2's play button previews its track in the menu's own player, and the button's tag
        // switches between play and stop.
        playButton(2).performClick();
        idle(0);
        assertEquals(PrefKeys.lettingGoAudioFile, menuView.player.getPath());
        assertTrue(menuView.player.isPlaying());
        assertEquals("stop", playButton(2).getTag(IdRes.playStateTag));

        playButton(2).performClick();
        idle(0);
        assertFalse(menuView.player.isPlaying());
        assertEquals("play", playButton(2).getTag(IdRes.playStateTag));

        // Another item's button switches the preview player to that track.
        playButton(3).performClick();
        idle(0);
        assertEquals(PrefKeys.adriftAudioFile, menuView.player.getPath());
        assertTrue(menuView.player.isPlaying());
        // Leaving the sub-menu stops the preview.
        header();
        assertFalse(menuView.player.isPlaying());
    }

    @Test
    public void previewDuringASessionAsksFirst() {
        launch(false);
        play();
        openSettings();
        openMenu(2);

        // During a session a preview asks first and plays nothing yet.
        playButton(3).performClick();
        assertNotNull(asked("100"));
        assertFalse(behind().player.isPlaying());
        // OK ends the session and then starts the preview.
        confirm();
        assertFalse(activity.listenFragment.isSessionActive());
        assertFalse(AppTestSupport.service.getPrimaryPlayer().isPlaying());
        assertEquals(PrefKeys.adriftAudioFile, behind().player.getPath());
        assertTrue(behind().player.isPlaying());
    }

    /**
     * playStateTag serves both as the play button's view id and as the key of its state tag.
     */
    private View playButton(int item) {
        return menu().getChildAt(item).findViewById(IdRes.playStateTag);
    }

    @Test
    public void delayEndingChoices() {
        storedBeforeLaunch().putInt(PrefKeys.voiceLoopKey, -1).commit();
        launch(true);
        openSettings();
        openMenu(5);

        // A delay ending cannot follow a looping voice: asked first, the count drops to 1.
        choose(1);
        // Nothing is stored until the question is answered.
        assertEquals(0, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        confirm();
        // Item 1 is five minutes, stored as 300 seconds; item 3 gives 1200, i.e. 20 minutes.
        assertEquals(300, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        assertEquals(AppStrings.fiveMinutes, prefs.getString(PrefKeys.backgroundDelayNameKey, null));
        assertEquals(1, prefs.getInt(PrefKeys.voiceLoopKey, 0));

        // The count is now 1, so this choice is stored without a question.
        choose(3);
        assertEquals(1200, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        assertEquals("20 MINUTES", value(5));

        // Hours…: the picker stores only on OK.
        choose(5);
        AlertDialog picker = asked("time picker");
        // Cancel keeps the earlier 1200.
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(1200, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        choose(5);
        picker = asked("time picker");
        NumberPicker hours = (NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class);
        // The picker offers 1 to 8 hours.
        assertEquals(1, hours.getMinValue());
        assertEquals(8, hours.getMaxValue());
        hours.setValue(3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // OK stores -1 as the delay and keeps the hours apart under the picker key; the row shows
        // the hours label, e.g. 3 gives three hours in capitals.
        assertEquals(-1, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        assertEquals(3, prefs.getInt(PrefKeys.backgroundDelayPickerKey, 0));
        assertEquals(AppStrings.hoursEllipsisLabel, prefs.getString(PrefKeys.backgroundDelayNameKey, null));
        assertEquals(AppStrings.threeHours.toUpperCase(), value(5));

        // None clears all three keys: the delay becomes 0, the name none and the picker 0.
        choose(0);
        assertEquals(0, prefs.getInt(PrefKeys.backgroundDelayKey, -1));
        assertEquals(AppStrings.noneLabel, prefs.getString(PrefKeys.backgroundDelayNameKey, null));
        assertEquals(0, prefs.getInt(PrefKeys.backgroundDelayPickerKey, -1));
    }

    /**
     * Depth-first search that returns the first view of the given type, or null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void inductionAndPlayCountChoices() {
        // unsetCount 1 makes the induction row show, with tension release as its starting value.
        AppStrings.unsetCount = 1;
        storedBeforeLaunch().putInt(PrefKeys.backgroundDelayKey, 600).putString(PrefKeys.backgroundDelayNameKey, AppStrings.tenMinutes).commit();
        launch(true);
        openSettings();
        assertEquals(AppStrings.tensionReleaseTitle.toUpperCase(), value(1));

        openMenu(1);
        assertEquals(AppStrings.inductionTitle, title());
        choose(1);
        assertEquals(AppStrings.relaxingColorTitle, prefs.getString(PrefKeys.inductionMusicKey, null));
        // Item 1 stores both the title and the induction B file. The menu closes, and the listen
        // screen's second track becomes induction B.
        assertEquals(PrefKeys.inductionBAudioFile, prefs.getString(PrefKeys.inductionValueKey, null));
        assertEquals(AppStrings.settingsTitle, title());
        assertFalse(behind().isShown());
        assertEquals(AppStrings.relaxingColorTitle.toUpperCase(), value(1));
        assertEquals(PrefKeys.inductionBAudioFile, activity.listenFragment.trackPaths[1]);

        openMenu(6);
        View repeatSwitch = root.findViewById(IdRes.switchRowContainer);
        // The repeat-induction switch is hidden at the starting count and shows once 2 is chosen.
        assertFalse(repeatSwitch.isShown());
        choose(1);
        assertEquals(2, prefs.getInt(PrefKeys.voiceLoopKey, 0));
        assertTrue(repeatSwitch.isShown());
        assertEquals("2", value(6));
        // Count 2 makes six tracks: instructions, induction, session, induction, session, awaken.
        // Turning repeat off drops the second induction, which leaves five.
        assertEquals(6, activity.listenFragment.trackPaths.length);
        assertEquals("ON", ((Switch) root.findViewById(IdRes.switchControl)).getTextOn().toString());
        ((Switch) root.findViewById(IdRes.switchControl)).performClick();
        assertFalse(prefs.getBoolean(PrefKeys.repeatInductionKey, true));
        assertEquals(5, activity.listenFragment.trackPaths.length);

        // Loop turns off awaken and the delay ending, after asking.
        choose(3);
        // Loop changes nothing before OK. After OK the count is -1, and awaken and the ten-minute
        // delay are both off.
        assertEquals(2, prefs.getInt(PrefKeys.voiceLoopKey, 0));
        confirm();
        assertEquals(-1, prefs.getInt(PrefKeys.voiceLoopKey, 0));
        assertFalse(prefs.getBoolean(PrefKeys.awakenOnKey, true));
        assertEquals(0, prefs.getInt(PrefKeys.backgroundDelayKey, -1));
        header();
        assertEquals(AppStrings.loopLabel.toUpperCase(), value(6));
        assertEquals("OFF", value(4));
        assertEquals("NONE", value(5));
    }

    @Test
    public void awakenAtEndChoices() {
        storedBeforeLaunch().putInt(PrefKeys.voiceLoopKey, -1).putBoolean(PrefKeys.awakenOnKey, false).commit();
        launch(true);
        openSettings();
        openMenu(4);

        // Turning awaken on while the voice loops asks first and drops the count to 1.
        awakenSwitch().performClick();
        assertFalse(prefs.getBoolean(PrefKeys.awakenOnKey, true));
        confirm();
        assertTrue(prefs.getBoolean(PrefKeys.awakenOnKey, false));
        assertEquals(1, prefs.getInt(PrefKeys.voiceLoopKey, 0));
        assertTrue(awakenSwitch().isChecked());
        assertEquals("ON", awakenSwitch().getTextOn().toString());
        // With awaken on, its track comes last in the listen screen's track list.
        assertEquals(PrefKeys.awakenAudioFile,
                activity.listenFragment.trackPaths[activity.listenFragment.trackPaths.length - 1]);

        // Before/after the delay: stored, and the menu closes.
        choose(2);
        assertTrue(prefs.getBoolean(PrefKeys.awakenAfterEndingKey, false));
        assertFalse(behind().isShown());
        openMenu(4);
        // When the menu opens again, it marks item 2 as the stored choice.
        assertEquals(View.VISIBLE, menu().getChildAt(2).findViewById(IdRes.itemIcon).getVisibility());
        choose(1);
        assertFalse(prefs.getBoolean(PrefKeys.awakenAfterEndingKey, true));

        openMenu(4);
        awakenSwitch().performClick();
        // Turning awaken off asks nothing, and the track list then ends with the session track.
        assertNull(asked("100"));
        assertFalse(prefs.getBoolean(PrefKeys.awakenOnKey, true));
        assertEquals(PrefKeys.hypnoticSessionAudioFile,
                activity.listenFragment.trackPaths[activity.listenFragment.trackPaths.length - 1]);
        header();
        assertEquals("OFF", value(4));
    }

    private Switch awakenSwitch() {
        // The awaken switch sits in the sub-menu's first item.
        return menu().getChildAt(0).findViewById(IdRes.audioSwitch);
    }

    @Test
    public void unpaidSubMenuChoicesOpenUnlockAndStoreNothing() {
        // unsetCount 1 shows the induction row, so its menu can be tested too.
        AppStrings.unsetCount = 1;
        storedBeforeLaunch().putInt(PrefKeys.voiceLoopKey, 2).commit();
        launch(false);
        openSettings();

        openMenu(2);
        menu().getChildAt(7).findViewById(IdRes.itemBackground).performClick();
        assertUnlockOpensAfter400ms();
        openMenu(1);
        choose(1);
        assertUnlockOpensAfter400ms();
        openMenu(4);
        choose(2);
        assertUnlockOpensAfter400ms();
        openMenu(4);
        awakenSwitch().performClick();
        // An unpaid switch in a sub-menu keeps its old state too.
        assertTrue(awakenSwitch().isChecked());
        assertUnlockOpensAfter400ms();
        openMenu(5);
        choose(1);
        assertUnlockOpensAfter400ms();
        openMenu(6);
        choose(0);
        assertUnlockOpensAfter400ms();
        Switch repeatSwitch = root.findViewById(IdRes.switchControl);
        repeatSwitch.performClick();
        assertTrue(repeatSwitch.isChecked());
        assertUnlockOpensAfter400ms();

        // Every stored value is still its default or the value set before launch. The keys that
        // had none are still absent.
        assertEquals(AppStrings.pureEmbraceTitle, prefs.getString(PrefKeys.backgroundMusicKey, null));
        assertNull(prefs.getString(PrefKeys.inductionValueKey, null));
        assertTrue(prefs.getBoolean(PrefKeys.awakenOnKey, false));
        assertFalse(prefs.contains(PrefKeys.awakenAfterEndingKey));
        assertEquals(0, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        assertEquals(2, prefs.getInt(PrefKeys.voiceLoopKey, 0));
        assertFalse(prefs.contains(PrefKeys.repeatInductionKey));
    }

    /**
     * Unlock opens only after 400 ms, not at once. header() then closes the sub-menu before the
     * next step.
     */
    private void assertUnlockOpensAfter400ms() {
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(400);
        assertUnlockOpened();
        header();
    }

    @Test
    public void paidChoiceDuringASessionAsksToStartOver() {
        launch(true);
        play();
        openSettings();
        openMenu(5);

        // Item 2 is ten minutes, as the 600 and the name stored after OK show.
        choose(2);
        assertEquals(0, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        assertTrue(activity.listenFragment.isSessionActive());
        confirm();
        assertEquals(600, prefs.getInt(PrefKeys.backgroundDelayKey, 0));
        assertEquals(AppStrings.tenMinutes, prefs.getString(PrefKeys.backgroundDelayNameKey, null));
        // Confirming stores the delay and ends the running session.
        assertFalse(activity.listenFragment.isSessionActive());
        assertFalse(AppTestSupport.service.getPrimaryPlayer().isPlaying());
        header();
        assertEquals(AppStrings.tenMinutes.toUpperCase(), value(5));
    }

    @Test
    public void restorePurchase() {
        launch(false);
        openSettings();
        View restore = root.findViewById(IdRes.restoreButton);

        restore.performClick();
        idle(0);
        // When the product is not owned, restore shows the not-purchased toast.
        assertEquals(AppStrings.notPurchasedMessage, ShadowToast.getTextOfLatestToast());

        a_2.setOwnedForTest(AppStrings.iapProductId, true);
        restore.performClick();
        idle(0);
        // When the product is owned, restore stores the Pro flag.
        assertTrue(prefs.getBoolean(PrefKeys.purchasedProKey, false));

        // With Pro stored, only the toast.
        int toasts = ShadowToast.shownToastCount();
        // With Pro stored, a press shows exactly one toast at once, and idling brings no further
        // toast.
        restore.performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(AppStrings.advancedAvailableMessage, ShadowToast.getTextOfLatestToast());
        idle(0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void facebookLikeButtonShowsOnlyWithTheFacebookApp() {
        launch(false);
        openSettings();
        // Without the package installed, the like button is gone.
        assertEquals(View.GONE, root.findViewById(IdRes.facebookLikeButton).getVisibility());
        header();
        assertNull(dialog.getDialog());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        // After the package is installed, the reopened dialog shows the like button.
        idle(3000);
        openSettings();
        assertEquals(View.VISIBLE, root.findViewById(IdRes.facebookLikeButton).getVisibility());
    }
}
