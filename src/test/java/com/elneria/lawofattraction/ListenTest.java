/*
 * Drives the listen tab through real button clicks and the main looper, and reads the
 * ServicePlayer's players to see which tracks play. The shadowed media player gives every track a
 * length of TRACK_MS, so each idle(TRACK_MS) moves the voice on by one track. voice() records the
 * track order until the primary player stops. Stored preferences shape the sequence; they are
 * written before launch or through activity.getPreferences, and the tests then rewind and play
 * again to see their effect. The @After hook stops the service's timers after every test.
 */
package com.elneria.lawofattraction;

import static com.elneria.lawofattraction.AppTestSupport.TRACK_MS;
import static com.elneria.lawofattraction.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CustomComponents.MediaPlayerWrapper;

import app.iap.AppStrings;
import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.NotificationFactory;
import app.iap.PrefKeys;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

/** The listen tab: what plays, in which order, and what a session's end brings. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    /**
     * Path constants of the four voice tracks, in the order one plain pass plays them (see the
     * first test).
     */
    private static final String INSTR = PrefKeys.instructionsAudioFile;
    private static final String IND = PrefKeys.inductionAAudioFile;
    private static final String SESS = PrefKeys.hypnoticSessionAudioFile;
    private static final String AWAKEN = PrefKeys.awakenAudioFile;

    private HomeActivity activity;

    /** A session left playing keeps its real-time timers posting to the next test's looper. */
    @After
    public void stopTimers() {
        AppTestSupport.service.stopAllTimers();
    }

    /**
     * Activity.getPreferences names its file after the activity's class, so this opens the same
     * file before the activity exists. Values committed here are what HomeActivity reads when it
     * starts.
     */
    private static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", 0).edit();
    }

    private ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> controller = AppTestSupport.launch();
        activity = controller.get();
        return controller;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * The primary player carries the voice tracks, as the path assertions below show.
     */
    private static MediaPlayerWrapper primary() {
        return AppTestSupport.service.getPrimaryPlayer();
    }

    /**
     * The secondary player carries the background music, e.g. pureEmbraceAudioFile by default.
     */
    private static MediaPlayerWrapper background() {
        return AppTestSupport.service.getSecondaryPlayer();
    }

    /** The voice tracks heard while the looper runs through up to max tracks. */
    private List<String> voice(int max) {
        List<String> heard = new ArrayList<>();
        // The loop stops early once the primary player has stopped, so the list ends at the
        // session's last voice track. max caps an endless loop, as voice(7) does in the loop test.
        for (int i = 0; i < max && primary().isPlaying(); i++) {
            // The path is read before idling. Each idle of TRACK_MS then lets the current track
            // finish and the next one start.
            heard.add(primary().getPath());
            idle(TRACK_MS);
        }
        return heard;
    }

    /**
     * Returns 0 until a session has ended and been counted.
     */
    private int sessions() {
        return activity.getPreferences(0).getInt(PrefKeys.sessionCountKey, 0);
    }

    @Test
    public void playPlaysTheSessionInOrderOverTheBackgroundAndBooster() {
        // With the booster switched on, a third player plays the booster track beside the
        // background.
        prefs().putBoolean(PrefKeys.hypnoticEnabledKey, true).commit();
        start();
        click(IdRes.playPauseButton);

        MediaPlayerWrapper booster = AppTestSupport.service.getTertiaryPlayer();
        assertEquals(PrefKeys.pureEmbraceAudioFile, background().getPath());
        assertTrue(background().isPlaying());
        assertEquals(PrefKeys.hypnoticBoosterAudioFile, booster.getPath());
        assertTrue(booster.isPlaying());
        // voice(10) returns after four tracks, because the primary player is no longer playing
        // once awaken has finished.
        assertEquals(Arrays.asList(INSTR, IND, SESS, AWAKEN), voice(10));
        assertFalse(activity.listenFragment.isSessionActive());
        assertFalse(background().isPlaying() || booster.isPlaying());
        // After the end, the primary player is back on the first track, ready for the next play.
        assertEquals(INSTR, primary().getPath());
    }

    @Test
    public void playCountRepeatInductionAndInstructionsShapeTheVoice() {
        // Play count 2: induction and session play twice, while instructions and awaken play once
        // each.
        prefs().putInt(PrefKeys.voiceLoopKey, 2).commit();
        start();
        click(IdRes.playPauseButton);
        assertEquals(Arrays.asList(INSTR, IND, SESS, IND, SESS, AWAKEN), voice(10));

        // Count 3 with induction repeat and instructions off: induction plays once and the session
        // plays three times.
        activity.getPreferences(0).edit().putInt(PrefKeys.voiceLoopKey, 3)
                .putBoolean(PrefKeys.repeatInductionKey, false).putBoolean(PrefKeys.instructionsOnKey, false).commit();
        click(IdRes.rewindButton);
        click(IdRes.playPauseButton);
        assertEquals(Arrays.asList(IND, SESS, SESS, SESS, AWAKEN), voice(10));
    }

    @Test
    public void delayEndingKeepsTheBackgroundAndAwakenCanFollowIt() {
        // A delay ending of 5 keeps the background playing after awaken. The timing below shows
        // the unit is seconds.
        prefs().putInt(PrefKeys.backgroundDelayKey, 5).commit();
        start();
        click(IdRes.playPauseButton);
        assertEquals(Arrays.asList(INSTR, IND, SESS, AWAKEN), voice(10));
        assertTrue(background().isPlaying());
        // While the delay runs, the listen screen shows the delay-ending label.
        assertTrue(AppTestSupport.visibleTexts(activity.listenFragment.getView()).contains(AppStrings.delayEndingLabel));
        idle(2000);
        click(IdRes.playPauseButton); // a pause holds the delay where it is
        idle(10_000);
        // The session stays active through the paused 10 s, and the background is silent.
        assertTrue(activity.listenFragment.isSessionActive());
        assertFalse(background().isPlaying());
        click(IdRes.playPauseButton);
        idle(2900);
        assertTrue(background().isPlaying());
        // 2000 ms before the pause plus 2900 ms after the resume make 4900 ms of the 5000 ms
        // delay, so the background still played. The next 100 ms reach 5000, which stops it and
        // ends the session.
        idle(100);
        assertFalse(background().isPlaying());
        assertFalse(activity.listenFragment.isSessionActive());
        // The session is counted once the delay has run out.
        assertEquals(1, sessions());

        // -1: the picker's hours; awaken after the ending instead of before it
        activity.getPreferences(0).edit().putInt(PrefKeys.backgroundDelayKey, -1)
                .putInt(PrefKeys.backgroundDelayPickerKey, 1).putBoolean(PrefKeys.awakenAfterEndingKey, true).commit();
        click(IdRes.rewindButton);
        click(IdRes.playPauseButton);
        // With awaken after the ending, the voice stops after the session track, and awaken waits
        // for the one-hour delay.
        assertEquals(Arrays.asList(INSTR, IND, SESS), voice(10));
        // ShadowMediaPlayer doubles a looping player's events on each loop, so the hour is skipped
        // on the clock instead of being idled through loop by loop
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3599));
        // idle(0) runs what became due after the 3599 s clock jump. That leaves one second of the
        // one-hour delay, so the background still plays.
        idle(0);
        assertTrue(background().isPlaying());
        // That last second passes: the background stops and awaken follows it.
        idle(1000);
        assertFalse(background().isPlaying());
        assertEquals(Arrays.asList(AWAKEN), voice(10));
        assertEquals(2, sessions());
    }

    @Test
    public void silentDelayEndingKeepsThePlayingIconUntilPaused() {
        // The background is set to none, so the delay ending plays nothing audible.
        prefs().putInt(PrefKeys.backgroundDelayKey, 5).putString(PrefKeys.backgroundMusicKey, AppStrings.noneLabel).commit();
        start();
        click(IdRes.playPauseButton);
        assertEquals(Arrays.asList(INSTR, IND, SESS, AWAKEN), voice(10));
        ImageView button = activity.findViewById(IdRes.playPauseButton);
        // The poll tick is run by hand instead of waiting for its timer. During the silent delay
        // it keeps the playing icon; only a press turns it to paused, and the session stays
        // active.
        AppTestSupport.service.getPollTask().run();
        idle(0);
        // getCreatedFromResId compares the drawable's resource id with the expected icon.
        assertEquals(DrawableIds.playingIcon, shadowOf(button.getDrawable()).getCreatedFromResId());
        click(IdRes.playPauseButton);
        assertEquals(DrawableIds.pausedIcon, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(activity.listenFragment.isSessionActive());
    }

    @Test
    public void secondPressPausesEverythingThirdResumesAndRewindGoesBackToTheStart() {
        prefs().putBoolean(PrefKeys.hypnoticEnabledKey, true).commit();
        start();
        MediaPlayerWrapper booster = AppTestSupport.service.getTertiaryPlayer();
        click(IdRes.playPauseButton);
        // The session plays 400 ms into the first track and is then paused.
        idle(400);
        click(IdRes.playPauseButton);
        int position = primary().getCurrentPosition();
        idle(5000);
        assertFalse(primary().isPlaying() || background().isPlaying() || booster.isPlaying());
        assertEquals(INSTR, primary().getPath());
        // The position is taken at the pause and must not move during the 5 s idle.
        assertTrue(position >= 400 && primary().getCurrentPosition() == position);

        click(IdRes.playPauseButton);
        assertTrue(primary().isPlaying() && background().isPlaying() && booster.isPlaying());
        // Idling the rest of the first track (TRACK_MS minus the paused position) moves the voice
        // to induction. This shows the resume went on from where the pause left it.
        idle(TRACK_MS - position);
        assertEquals(IND, primary().getPath());

        // Rewind goes back to the first track, stops all three players and ends the session.
        click(IdRes.rewindButton);
        assertEquals(INSTR, primary().getPath());
        assertFalse(primary().isPlaying() || background().isPlaying() || booster.isPlaying());
        assertFalse(activity.listenFragment.isSessionActive());
    }

    @Test
    public void everySecondSessionEndOffersSharing() {
        // With instructions and awaken off, a session is only induction and session, well within
        // the ten track lengths that playSession idles.
        prefs().putBoolean(PrefKeys.instructionsOnKey, false).putBoolean(PrefKeys.awakenOnKey, false).commit();
        start();
        // Written after launch, the every-2 setting shows the overlay at session 2 and again at
        // session 4, but not at session 1.
        activity.getPreferences(0).edit().putInt(PrefKeys.showSharingStripEveryKey, 2).commit();
        View overlay = activity.listenFragment.overlayView;
        playSession();
        assertEquals(1, sessions());
        assertEquals(View.GONE, overlay.getVisibility());
        playSession();
        assertEquals(2, sessions());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Share opens ShareActivity and hides the overlay.
        click(IdRes.overlayShareButton);
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, overlay.getVisibility());

        playSession();
        playSession();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Close hides the overlay without starting anything.
        click(IdRes.overlayCloseButton);
        assertEquals(View.GONE, overlay.getVisibility());

        // With the sharing strip off, sessions 5 and 6 are still counted, but the overlay stays
        // hidden even at an even count.
        activity.getPreferences(0).edit().putBoolean(PrefKeys.shareStripEnabledKey, false).commit();
        playSession();
        playSession();
        assertEquals(6, sessions());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /**
     * One press and then ten track lengths, more than the short sessions in these tests need, so
     * the session has ended when this returns.
     */
    private void playSession() {
        click(IdRes.playPauseButton);
        idle(10 * TRACK_MS);
    }

    @Test
    public void notificationPlayPauseWorksWhileTheAppIsAway() {
        ActivityController<HomeActivity> controller = start();
        click(IdRes.playPauseButton);
        // After the activity pauses, the service runs in the foreground with
        // NotificationFactory.notification, at high priority, and its first action shows the
        // playing icon.
        controller.pause();
        Notification shown = shadowOf(AppTestSupport.service).getLastForegroundNotification();
        assertSame(NotificationFactory.notification, shown);
        assertEquals(DrawableIds.playingIcon, shown.actions[0].getIcon().getResId());
        assertEquals(NotificationCompat.PRIORITY_HIGH, shown.priority);

        // Sending the service's play/pause action as a broadcast pauses the voice and background
        // but keeps the session active.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ServicePlayer.getPlayPauseAction()));
        idle(0);
        assertFalse(primary().isPlaying() || background().isPlaying());
        assertTrue(activity.listenFragment.isSessionActive());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The paused state is posted as a notification under PrefKeys.notificationId, and its
        // first action shows the paused icon.
        Notification paused = shadowOf(manager).getNotification(PrefKeys.notificationId);
        assertEquals(DrawableIds.pausedIcon, paused.actions[0].getIcon().getResId());
        // The new notification keeps the same media session.
        assertEquals(shown.extras.getParcelable(NotificationCompat.EXTRA_MEDIA_SESSION),
                paused.extras.getParcelable(NotificationCompat.EXTRA_MEDIA_SESSION));

        // Resuming the activity removes the notification and clears the one the service holds.
        controller.resume();
        assertNull(shadowOf(manager).getNotification(PrefKeys.notificationId));
        assertNull(ServicePlayer.getNotification());
    }

    @Test
    public void closingTheAppUnbindsTheServiceAndUnregistersItsReceiver() {
        ActivityController<HomeActivity> controller = start();
        click(IdRes.playPauseButton);
        // Full teardown: afterwards no service connection stays bound, and the activity's receiver
        // is not among the registered ones.
        controller.pause().stop().destroy();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(app.getBoundServiceConnections().isEmpty());
        for (ShadowApplication.Wrapper registered : app.getRegisteredReceivers()) {
            assertNotSame(activity.receiver, registered.getBroadcastReceiver());
        }
    }

    @Test
    public void endlessLoopGoesBackToTheSessionWithOrWithoutInduction() {
        // Play count -1 loops without end; awaken is off.
        prefs().putInt(PrefKeys.voiceLoopKey, -1).putBoolean(PrefKeys.awakenOnKey, false).commit();
        start();
        // A looping count shows the loop label on the listen screen.
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.loopLabel).getVisibility());
        click(IdRes.playPauseButton);
        // voice(7) cuts off the endless list: instructions play once, then induction and session
        // alternate.
        assertEquals(Arrays.asList(INSTR, IND, SESS, IND, SESS, IND, SESS), voice(7));

        activity.getPreferences(0).edit().putBoolean(PrefKeys.repeatInductionKey, false).commit();
        click(IdRes.rewindButton);
        click(IdRes.playPauseButton);
        // With induction repeat off, only the session repeats after the first pass.
        assertEquals(Arrays.asList(INSTR, IND, SESS, SESS, SESS), voice(5));
        assertTrue(activity.listenFragment.isSessionActive());
        // A looping session never ends, so no session is counted.
        assertEquals(0, sessions());
    }

    @Test
    public void settingsChangeStartsOverAndOnlyANewBackgroundResumes() {
        start();
        MainScreen screen = activity.listenFragment;
        click(IdRes.playPauseButton);
        idle(TRACK_MS);
        // refreshSettings during playback goes back to the first track, stops the players and ends
        // the session.
        screen.refreshSettings();
        assertEquals(INSTR, primary().getPath());
        assertFalse(primary().isPlaying() || background().isPlaying() || screen.isSessionActive());

        click(IdRes.playPauseButton);
        // Three track lengths carry the voice from instructions through induction and session to
        // awaken.
        idle(3 * TRACK_MS);
        assertEquals(AWAKEN, primary().getPath());
        // restartPlayback while awaken plays starts the session over with the background running.
        screen.restartPlayback();
        assertTrue(screen.isSessionActive() && background().isPlaying());
        // the restarted session does not play awaken a second time
        assertEquals(Arrays.asList(INSTR, IND, SESS), voice(10));
        assertEquals(1, sessions());

        // After play and then pause, restartPlayback starts nothing: the voice stays stopped and
        // no session is active. The next press plays the full four tracks.
        click(IdRes.playPauseButton);
        click(IdRes.playPauseButton);
        screen.restartPlayback();
        assertFalse(primary().isPlaying() || screen.isSessionActive());
        click(IdRes.playPauseButton);
        assertEquals(Arrays.asList(INSTR, IND, SESS, AWAKEN), voice(10));
    }
}
