/*
 * The listen tab's session controller builds an ordered list of voice tracks from the stored
 * preferences and loads it into three players owned by the bound ServicePlayer. Completion events
 * from the primary player then move the session through three phases: voice tracks, an optional
 * delay ending with only the background, and an optional awaken track. Play/pause flips the flags,
 * pauses or resumes the players and the delay-ending runnable, and restarts two repeating timers
 * whose ticks are posted to the main thread. Settings changes go through refreshSettings, which
 * stops everything and reloads from the first track. onServiceBound must run before any playback
 * call, since most methods dereference the service without a check.
 */
package com.elneria.lawofattraction;

import CustomComponents.AudioPlayer;
import CustomComponents.MediaPlayerWrapper;

import app.iap.AppStrings;
import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.PrefKeys;
import helper.ActivityHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The listen tab. It builds the session's track list from the stored settings and drives the
 * players held by ServicePlayer: the voice tracks on the primary player, the looping background
 * on the secondary and the hypnotic booster on the tertiary. The host must be HomeActivity and
 * the service must be bound (onServiceBound) before any playback method is used.
 */
public class MainScreen extends Fragment implements PlayerController {

    /** Voice tracks are playing. */
    private static final int PHASE_VOICE = 0;
    /** The voice is over; the background keeps playing for the delay ending. */
    private static final int PHASE_DELAY = 1;
    /** Awaken plays after the delay ending. */
    private static final int PHASE_AWAKEN = 2;

    /**
     * Sharing prompt; endSession makes it visible every Nth session, and hideOverlay or the
     * prompt's own buttons hide it again.
     */
    public View overlayView;
    /** Whether the next refreshSettings resumes playback after starting over; it is cleared after each. */
    public boolean pendingResume;
    /** Set once awaken has been queued or played in this session, so it never plays twice. */
    public boolean awakenHandled;
    /** The voice tracks in order. */
    public String[] trackPaths;
    /** Index of the next track; trackPaths[trackIndex - 1] is the one playing. */
    public int trackIndex;

    /**
     * Main-looper handler that runs the delay ending and moves Timer-thread ticks onto the UI
     * thread before any view is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in pause and stopTracks cancels exactly
     * the delay ending that was posted.
     */
    private final Runnable delayEnd = this::onDelayEnded;
    /**
     * Attached only to the primary player, when loadTracks creates it, so only voice tracks drive
     * the phase machine; the secondary and tertiary players get no callback.
     */
    private final MediaPlayerWrapper.Callback voiceCallback = new MediaPlayerWrapper.Callback() {
        @Override
        public void onPrepared(MediaPlayerWrapper p) {
        }

        @Override
        public void onCompletion(MediaPlayerWrapper p) {
            onTrackCompleted();
        }
    };

    /**
     * Null until onServiceBound; only refreshViews and updateProgress tolerate a null service.
     */
    private ServicePlayer service;
    /**
     * True from the first resume until endSession, rewind or refreshSettings, and it stays true
     * while paused; isLocked reports it.
     */
    private boolean sessionActive;
    /**
     * Whether the players should be sounding now; it picks the play/pause icon and is cleared by
     * pause, endSession, rewind and refreshSettings.
     */
    private boolean playing;
    /**
     * Set through setPlayPauseFlag before each toggle; when false, togglePlayPause broadcasts an
     * update so the notification follows the new state.
     */
    private boolean fromScreen = true;
    private int phase = PHASE_VOICE;
    /**
     * Uptime at which the delay ending fires, on the same uptimeMillis clock that
     * Handler.postDelayed uses.
     */
    private long delayEndAt;
    /**
     * Saved by pause and reposted by resume; for example, a 600000 ms delay paused 200000 ms in
     * leaves 400000 ms to run after resuming.
     */
    private long delayRemaining;

    private ImageButton playPauseButton;
    private TextView trackTitleText;
    private TextView loopLabel;
    private ProgressBar sessionProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.layoutListen, container, false);
        setupViews(view);
        return view;
    }

    /** Binds texts, typefaces and listeners; called again after a purchase. */
    public void setupViews(View v) {
        // The host must be HomeActivity, otherwise this cast throws; the typefaces and popups
        // below come from it.
        HomeActivity activity = (HomeActivity) getActivity();
        TextView title = v.findViewById(IdRes.listenTitle);
        title.setTypeface(activity.typefaceThin);
        title.setText(AppStrings.attractionName);

        Button rewindButton = v.findViewById(IdRes.rewindButton);
        rewindButton.setTypeface(activity.typefaceLight);
        rewindButton.setText(AppStrings.rewindToBeginningLabel);
        rewindButton.setOnClickListener(view -> rewind());

        playPauseButton = v.findViewById(IdRes.playPauseButton);
        // Order matters: tracks are loaded first if the primary is empty, the flag marks this as a
        // screen press so no broadcast is sent, and only then is the toggle made.
        playPauseButton.setOnClickListener(view -> {
            beforePlayPause();
            setPlayPauseFlag(true);
            togglePlayPause();
        });
        trackTitleText = v.findViewById(IdRes.trackTitleText);
        trackTitleText.setTypeface(activity.typefaceLight);
        loopLabel = v.findViewById(IdRes.loopLabel);
        loopLabel.setTypeface(activity.typefaceMedium);
        loopLabel.setText(AppStrings.voiceLoopMessage);
        sessionProgress = v.findViewById(IdRes.sessionProgress);

        overlayView = v.findViewById(IdRes.overlayView);
        overlayView.setVisibility(View.GONE);
        Button overlayShare = v.findViewById(IdRes.overlayShareButton);
        overlayShare.setTypeface(activity.typefaceMedium);
        overlayShare.setText(AppStrings.shareWithFriendsLabel);
        overlayShare.setOnClickListener(view -> {
            activity.openSharePopup();
            // Hides at once, without the fade, once the share popup is opened.
            hideOverlay(false, 0);
        });
        v.findViewById(IdRes.overlayCloseButton).setOnClickListener(view -> hideOverlay(true, 0));

        setupActionButtons(v, activity);
    }

    /** Lock (or rating star for pro users) and share buttons, as on the other tabs. */
    private void setupActionButtons(View v, HomeActivity activity) {
        // The pro flag is read once here and captured by the click listener below, which is why
        // setupViews is run again after a purchase.
        SharedPreferences preferences = prefs();
        boolean isProEnabled = preferences.getBoolean(PrefKeys.purchasedProKey, false);
        ImageButton lockBtn = v.findViewById(IdRes.idLockButton);
        if (isProEnabled) {
            int minSessionCount = preferences.getInt(PrefKeys.showSharingStarAfterKey, 0);
            int sessionCount = preferences.getInt(PrefKeys.sessionCountKey, 0);
            // The star shows only when a positive threshold has been reached; for example,
            // threshold 3 and session count 3 shows it, and threshold 0 never does. For non-pro
            // users the visibility is left as the layout sets it.
            if (minSessionCount > 0 && minSessionCount <= sessionCount) {
                lockBtn.setImageResource(DrawableIds.drawableRateStar);
                lockBtn.setVisibility(View.VISIBLE);
            } else {
                lockBtn.setVisibility(View.GONE);
            }
        }
        lockBtn.setOnClickListener(view -> {
            if (isProEnabled) {
                ActivityHelper.logEvent(activity, "listen_rate_btn_click");
                activity.openReviewPopup();
            } else {
                ActivityHelper.logEvent(activity, "listen_lock_btn_click");
                activity.openUnlockScreen();
            }
        });
        ImageButton shareBtn = v.findViewById(IdRes.idShareButton);
        shareBtn.setOnClickListener(view -> {
            ActivityHelper.logEvent(activity, "listen_share_btn_click");
            activity.openSharePopup();
        });
    }

    /** Play/pause icon, current part, loop label and progress. */
    public void refreshViews() {
        // Settings screens may call this before onCreateView, so nothing is done until the views
        // exist.
        if (playPauseButton == null) {
            return;
        }
        playPauseButton.setImageResource(playing ? DrawableIds.playingIcon : DrawableIds.pausedIcon);
        AudioPlayer primary = service != null ? service.getPrimaryPlayer() : null;
        // During the delay ending the primary still holds the finished last track, so the delay
        // label is shown instead of that track's name.
        trackTitleText.setText(phase == PHASE_DELAY ? AppStrings.delayEndingLabel
                : partName(primary != null ? primary.getPath() : null));
        // A stored loop count of -1 means endless looping, as handled in onTrackCompleted.
        boolean loop = prefs().getInt(PrefKeys.voiceLoopKey, 1) == -1;
        loopLabel.setVisibility(loop ? View.VISIBLE : View.GONE);
        updateProgress();
    }

    private static String partName(String path) {
        if (path == null) {
            return "";
        } else if (path.equals(PrefKeys.instructionsAudioFile)) {
            return AppStrings.instructionsTitle;
        } else if (path.equals(PrefKeys.hypnoticSessionAudioFile)) {
            return AppStrings.attractionName;
        } else if (path.equals(PrefKeys.awakenAudioFile)) {
            return AppStrings.awakenAtEndLabel;
        }
        // Any other path, such as the chosen induction file, is labelled with the induction title.
        return AppStrings.inductionTitle;
    }

    private void updateProgress() {
        AudioPlayer primary = service != null ? service.getPrimaryPlayer() : null;
        if (sessionProgress == null || primary == null || primary.getPath() == null) {
            return;
        }
        // For example, a max of 1000 and position 30000 of 120000 ms gives 250; the long product
        // avoids int overflow, and an unprepared player reports duration 0, which gives 0.
        int duration = primary.getDuration();
        sessionProgress.setProgress(duration > 0
                ? (int) (primary.getCurrentPosition() * (long) sessionProgress.getMax() / duration) : 0);
    }

    /** Called once after a purchase while applyInstructionsKey is not stored. */
    public void onPurchaseUnlocked() {
        // The flag is stored before applyPreferences restarts the session, so loadTracks reads it.
        prefs().edit().putBoolean(PrefKeys.applyInstructionsKey, true).apply();
        applyPreferences();
    }

    public void onServiceBound() {
        service = ((HomeActivity) getActivity()).getServicePlayer();
        beforePlayPause();
        refreshViews();
    }

    //region Settings
    private SharedPreferences prefs() {
        // Every setting is read fresh from the host's private preferences on each call, so changes
        // apply on the next read without any caching here.
        return getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    public float getBackgroundVolumeLevel() {
        return prefs().getFloat(PrefKeys.backgroundVolumeKey, PrefKeys.fractionScale);
    }

    private float voiceVolume() {
        return prefs().getFloat(PrefKeys.voiceVolumeKey, PrefKeys.unitScale);
    }

    private float boosterVolume() {
        return prefs().getFloat(PrefKeys.hypnoticVolumeKey, PrefKeys.smallScale);
    }

    /** Delay ending in milliseconds; -1 stored means the picker's hours. */
    private long delayMillis() {
        SharedPreferences p = prefs();
        int delay = p.getInt(PrefKeys.backgroundDelayKey, 0);
        // For example, -1 with a picker value of 2 gives 7200 s; any other stored value is already
        // in seconds. The 1000L multiply keeps the result in long range.
        if (delay == -1) {
            delay = p.getInt(PrefKeys.backgroundDelayPickerKey, 0) * 3600;
        }
        return delay * 1000L;
    }

    /** Awaken is on and plays after a delay ending instead of before it. */
    private boolean awakenAfterDelay() {
        SharedPreferences p = prefs();
        // All three conditions must hold; otherwise loadTracks appends awaken to the voice list
        // itself, so it plays before any delay ending.
        return p.getBoolean(PrefKeys.awakenOnKey, true)
                && p.getBoolean(PrefKeys.awakenAfterEndingKey, false) && delayMillis() != 0;
    }

    private boolean boosterEnabled() {
        return prefs().getBoolean(PrefKeys.hypnoticEnabledKey, false);
    }

    /** Applies the stored settings, starting over when a session is active. */
    public void refreshSettings() {
        // Captured before the flags are cleared below; playback resumes only if a session was
        // active and playing, and a resume was requested.
        boolean resume = sessionActive && playing && pendingResume;
        stopTracks();
        // loadTracks resets trackIndex and the phase to voice, so resume() starts again from the
        // first track.
        loadTracks();
        sessionActive = false;
        playing = false;
        if (resume) {
            resume();
        }
        // Cleared whether or not a resume happened, so one request affects one refresh only.
        pendingResume = false;
        refreshViews();
    }

    /** SettingsFragment's name for refreshSettings. */
    public void applyPreferences() {
        refreshSettings();
    }

    /** Without a session only the tracks are reloaded, so the next play uses the new settings. */
    public void refreshPlayback() {
        // With no session, the players are not stopped; they hold nothing that is playing, and
        // only the loaded tracks change.
        if (sessionActive) {
            refreshSettings();
        } else {
            loadTracks();
            pendingResume = false;
            refreshViews();
        }
    }

    /** After a new background is chosen: starts over, playing again if it was playing. */
    public void restartPlayback() {
        // This makes refreshSettings play again, but only if the session was active and playing at
        // the time.
        pendingResume = true;
        refreshSettings();
    }
    //endregion

    //region Tracks
    public AudioPlayer getCurrentTrack() {
        // Null until loadTracks has created the primary player.
        return service.getPrimaryPlayer();
    }

    /** Builds trackPaths and loads the first track, the background and the booster, not playing. */
    public void loadTracks() {
        SharedPreferences p = prefs();
        String induction = p.getString(PrefKeys.inductionValueKey, PrefKeys.inductionAAudioFile);
        List<String> paths = new ArrayList<>();
        // Example: with instructions on, loop count 2, repeat induction on and awaken before the
        // delay, the list is instructions, induction, session, induction, session, awaken. A count
        // of 1 or -1 adds no repeats.
        if (p.getBoolean(PrefKeys.instructionsOnKey, true)) {
            paths.add(PrefKeys.instructionsAudioFile);
        }
        paths.add(induction);
        paths.add(PrefKeys.hypnoticSessionAudioFile);
        int count = p.getInt(PrefKeys.voiceLoopKey, 1);
        for (int i = 1; i < count; i++) {
            if (p.getBoolean(PrefKeys.repeatInductionKey, true)) {
                paths.add(induction);
            }
            paths.add(PrefKeys.hypnoticSessionAudioFile);
        }
        if (p.getBoolean(PrefKeys.awakenOnKey, true) && !awakenAfterDelay()) {
            paths.add(PrefKeys.awakenAudioFile);
        }
        trackPaths = paths.toArray(new String[0]);
        // Index 1, because trackPaths[0] is loaded onto the primary just below.
        trackIndex = 1;
        phase = PHASE_VOICE;

        AudioPlayer primary = service.getPrimaryPlayer();
        // Created lazily with the service as its context and kept by the service; the callback is
        // attached only at creation.
        if (primary == null) {
            primary = new AudioPlayer(service);
            primary.setCallback(voiceCallback);
            service.setPrimaryPlayer(primary);
        }
        // The first track is loaded and prepared but not started.
        load(primary, trackPaths[0], false, voiceVolume());

        MediaPlayerWrapper secondary = service.getSecondaryPlayer();
        if (secondary == null) {
            secondary = new MediaPlayerWrapper(service);
            service.setSecondaryPlayer(secondary);
        }
        String background = p.getString(PrefKeys.backgroundMusicKey, AppStrings.pureEmbraceTitle);
        // The stored background name is turned into an asset path; a null path leaves the
        // secondary player empty, with no prepare, looping or volume applied.
        load(secondary, ActivityHelper.getAudioPath(background), true, getBackgroundVolumeLevel());
        loadBooster();
    }

    /**
     * The wrapper prepares synchronously, so the duration is valid right after this call; looping
     * and volume are applied only when a path was given.
     */
    private void load(MediaPlayerWrapper player, String path, boolean looping, float volume) {
        player.load(service, path);
        if (path != null) {
            player.prepare();
            player.setLooping(looping);
            player.setVolume(volume, volume);
        }
    }

    /** Stops the players that exist, the delay ending and the timers; the state flags stay. */
    public void stopTracks() {
        // A stopped wrapper prepares again on its next play(), so the loaded paths stay usable
        // after this.
        stop(service.getPrimaryPlayer());
        stop(service.getSecondaryPlayer());
        stop(service.getTertiaryPlayer());
        handler.removeCallbacks(delayEnd);
        service.stopAllTimers();
    }

    private static void stop(MediaPlayerWrapper player) {
        if (player != null) {
            player.stop();
        }
    }

    private static void pause(MediaPlayerWrapper player) {
        if (player != null) {
            player.pause();
        }
    }

    private static boolean isLoaded(MediaPlayerWrapper player) {
        return player != null && player.getPath() != null;
    }

    /** Plays trackPaths[index] on the primary player. */
    private void playTrack(int index) {
        // Keeps the rule that trackIndex points one past the playing track.
        trackIndex = index + 1;
        playVoice(trackPaths[index]);
    }

    private void playVoice(String path) {
        if (path.equals(PrefKeys.awakenAudioFile)) {
            // Marked before playing, so neither onTrackCompleted nor onDelayEnded plays awaken a
            // second time.
            awakenHandled = true;
        }
        AudioPlayer primary = service.getPrimaryPlayer();
        load(primary, path, false, voiceVolume());
        primary.play();
    }

    private void onTrackCompleted() {
        // Awaken in its own phase is the last sound, so its completion ends the session.
        if (phase == PHASE_AWAKEN) {
            endSession();
            return;
        }
        SharedPreferences p = prefs();
        // Endless loop: after a session track, playback jumps back to the induction, or to the
        // session when repeat is off. For example, with instructions, induction and session and
        // trackIndex 3, inductionIndex is 1, and repeat on sets trackIndex to 1, which replays the
        // induction.
        if (p.getInt(PrefKeys.voiceLoopKey, 1) == -1
                && trackPaths[trackIndex - 1].equals(PrefKeys.hypnoticSessionAudioFile)) {
            int inductionIndex = trackPaths[0].equals(PrefKeys.instructionsAudioFile) ? 1 : 0;
            trackIndex = p.getBoolean(PrefKeys.repeatInductionKey, true) ? inductionIndex : inductionIndex + 1;
        }
        // Plays the next track unless the list is exhausted or the next track is an awaken that
        // was already handled.
        if (trackIndex < trackPaths.length
                && !(awakenHandled && trackPaths[trackIndex].equals(PrefKeys.awakenAudioFile))) {
            playTrack(trackIndex);
        } else {
            long delay = delayMillis();
            // During a delay ending the background and booster keep playing; the primary sits on
            // its finished track until delayEnd runs.
            if (delay > 0) {
                phase = PHASE_DELAY;
                delayEndAt = SystemClock.uptimeMillis() + delay;
                handler.postDelayed(delayEnd, delay);
            } else {
                endSession();
            }
        }
        refreshViews();
    }

    private void onDelayEnded() {
        // The background and booster stop when the delay runs out, whether awaken follows or not.
        stop(service.getSecondaryPlayer());
        stop(service.getTertiaryPlayer());
        // Awaken follows only when it was set to play after the delay and has not been played yet
        // in this session.
        if (awakenAfterDelay() && !awakenHandled) {
            phase = PHASE_AWAKEN;
            playVoice(PrefKeys.awakenAudioFile);
        } else {
            endSession();
        }
        refreshViews();
    }

    /** Stops everything, counts the session, reloads from the start and may show the share prompt. */
    private void endSession() {
        stopTracks();
        sessionActive = false;
        playing = false;
        loadTracks();
        SharedPreferences p = prefs();
        // Example: with showSharingStripEvery set to 3, counts 3 and 6 show the prompt; a value of
        // 0 never does.
        int count = p.getInt(PrefKeys.sessionCountKey, 0) + 1;
        p.edit().putInt(PrefKeys.sessionCountKey, count).apply();
        int every = p.getInt(PrefKeys.showSharingStripEveryKey, 0);
        if (p.getBoolean(PrefKeys.shareStripEnabledKey, true) && every > 0 && count % every == 0) {
            overlayView.setVisibility(View.VISIBLE);
        }
        // Broadcast so the notification shows the stopped state even though no button was pressed.
        sendUpdate();
        refreshViews();
    }

    /**
     * The same reset as endSession, but without counting the session or showing the prompt.
     */
    private void rewind() {
        stopTracks();
        sessionActive = false;
        playing = false;
        loadTracks();
        refreshViews();
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    /** A change to the session's settings now requires starting over. */
    public boolean isLocked() {
        return sessionActive;
    }
    //endregion

    //region Booster
    public void loadBooster() {
        // When the booster is disabled, any existing tertiary player is left untouched;
        // onBoosterToggled releases it.
        if (!boosterEnabled()) {
            return;
        }
        MediaPlayerWrapper tertiary = service.getTertiaryPlayer();
        if (tertiary == null) {
            tertiary = new MediaPlayerWrapper(service);
            service.setTertiaryPlayer(tertiary);
        }
        load(tertiary, PrefKeys.hypnoticBoosterAudioFile, true, boosterVolume());
    }

    public boolean isBoosterReady() {
        return isLoaded(service.getTertiaryPlayer());
    }

    /**
     * The volume is read again on each start so a changed setting applies; the tertiary player
     * must exist, which resume checks through isBoosterReady.
     */
    public void startBooster() {
        float volume = boosterVolume();
        service.getTertiaryPlayer().setVolume(volume, volume);
        service.getTertiaryPlayer().play();
    }

    public void onBoosterToggled() {
        // Releasing the player and clearing the service's reference means loadBooster creates a
        // fresh one if the booster is enabled again.
        if (!boosterEnabled() && service.getTertiaryPlayer() != null) {
            service.getTertiaryPlayer().release();
            service.setTertiaryPlayer(null);
        }
    }
    //endregion

    //region Play/pause
    @Override
    public void beforePlayPause() {
        // Also covers an empty primary, for example one left without a path after a failed load.
        if (!isLoaded(service.getPrimaryPlayer())) {
            loadTracks();
        }
    }

    @Override
    public void setPlayPauseFlag(boolean fromScreen) {
        this.fromScreen = fromScreen;
    }

    @Override
    public void togglePlayPause() {
        if (playing) {
            pause();
        } else {
            // A fresh session clears awakenHandled so awaken can play again; resuming a paused
            // session keeps it.
            if (!sessionActive) {
                awakenHandled = false;
            }
            resume();
        }
        if (!fromScreen) {
            sendUpdate();
        }
        refreshViews();
    }

    /** Pauses every player where it is, and the delay ending with them. */
    private void pause() {
        playing = false;
        pause(service.getPrimaryPlayer());
        pause(service.getSecondaryPlayer());
        pause(service.getTertiaryPlayer());
        // The time left is computed before the runnable is removed, so resume can repost the rest.
        if (phase == PHASE_DELAY) {
            delayRemaining = delayEndAt - SystemClock.uptimeMillis();
            handler.removeCallbacks(delayEnd);
        }
        service.stopAllTimers();
    }

    /** Plays what belongs to the current phase; the primary already holds the current track. */
    private void resume() {
        sessionActive = true;
        playing = true;
        // In the delay phase the voice is over, so the primary is not restarted.
        if (phase != PHASE_DELAY) {
            service.getPrimaryPlayer().play();
        }
        // In the awaken phase the background and booster stay silent, because onDelayEnded stopped
        // them.
        if (phase != PHASE_AWAKEN) {
            if (isLoaded(service.getSecondaryPlayer())) {
                service.getSecondaryPlayer().play();
            }
            if (boosterEnabled() && isBoosterReady()) {
                startBooster();
            }
        }
        if (phase == PHASE_DELAY) {
            delayEndAt = SystemClock.uptimeMillis() + delayRemaining;
            handler.postDelayed(delayEnd, delayRemaining);
        }
        startTimers();
    }

    private void startTimers() {
        // Cancels any earlier pair first so only one progress timer and one poll timer run; both
        // are daemon timers that start at once and repeat every 500 ms and 1000 ms.
        service.stopAllTimers();
        Timer progressTimer = new Timer(true);
        ProgressTask progressTask = new ProgressTask(this);
        progressTimer.schedule(progressTask, 0, 500);
        service.setProgressTimer(progressTimer);
        service.setProgressTask(progressTask);
        Timer pollTimer = new Timer(true);
        PollTask pollTask = new PollTask(this);
        pollTimer.schedule(pollTask, 0, 1000);
        service.setPollTimer(pollTimer);
        service.setPollTask(pollTask);
    }

    /** Lets the notification show the new state. */
    private void sendUpdate() {
        Intent intent = new Intent(ServicePlayer.getUpdateAction());
        // Setting the package limits the broadcast to receivers inside this app.
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
    }

    @Override
    public void onProgressTick() {
        // The tick comes from a Timer thread; the view update is posted to the main thread.
        handler.post(this::updateProgress);
    }

    @Override
    public void onPollTick() {
        handler.post(() -> {
            if (playPauseButton != null) {
                playPauseButton.setImageResource(playing ? DrawableIds.playingIcon : DrawableIds.pausedIcon);
            }
        });
    }
    //endregion

    /** Hides the sharing prompt after delayMs, fading it out when animate. */
    public void hideOverlay(boolean animate, int delayMs) {
        // The fade is only started here; the visibility is set to GONE in the same step.
        Runnable hide = () -> {
            if (animate) {
                AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(300);
                overlayView.startAnimation(fade);
            }
            overlayView.setVisibility(View.GONE);
        };
        // A delay of 0 or less runs the hide at once on the calling thread.
        if (delayMs > 0) {
            handler.postDelayed(hide, delayMs);
        } else {
            hide.run();
        }
    }
}
