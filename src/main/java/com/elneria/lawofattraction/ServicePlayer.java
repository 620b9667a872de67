/*
 * Foreground media service that holds the app's audio players, a PlayerController and a set of
 * java.util.Timer instances, exposing them through getters and setters for other code to fill.
 * Clients bind to it and reach the instance through LocalBinder. A ControlReceiver registered in
 * onCreate listens for two package-prefixed broadcast actions: play/pause is forwarded to the main
 * controller, and update rebuilds the notification. The notification object is static and shared.
 * refreshForeground creates it, updateNotification only reposts it while one exists, and
 * clearForeground drops it. onDestroy releases the players, stops every timer, clears the
 * foreground state and unregisters the receiver, in that order.
 */
package com.elneria.lawofattraction;

import CustomComponents.AudioPlayer;
import CustomComponents.MediaPlayerWrapper;

import app.iap.DrawableIds;
import app.iap.NotificationFactory;
import app.iap.PrefKeys;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

public class ServicePlayer extends Service {

    /**
     * Created once per service, so every onBind returns the same binder.
     */
    private final IBinder binder =  new LocalBinder();

    public AudioPlayer primaryPlayer;
    public AudioPlayer fallbackPlayer;

    public MediaPlayerWrapper secondaryPlayer;
    public MediaPlayerWrapper tertiaryPlayer;

    /**
     * The controller that receives play/pause commands from ControlReceiver; it may be null, in
     * which case the receiver's catch block absorbs the failure.
     */
    public PlayerController mainPlayer;

    private Timer progressTimer;
    private Timer idleTimer;
    private PlayerController.ProgressTask progressTask;


    /**
     * Non-static inner class, so getService hands back the enclosing service instance directly;
     * this works only for clients in the same process.
     */
    class LocalBinder extends Binder {
        ServicePlayer getService() {
            return ServicePlayer.this;
        }
    }
    public AudioPlayer getPrimaryPlayer() {
        return primaryPlayer;
    }
    public AudioPlayer getFallbackPlayer() {
        return fallbackPlayer;
    }
    public MediaPlayerWrapper getSecondaryPlayer() {
        return secondaryPlayer;
    }
    public MediaPlayerWrapper getTertiaryPlayer() {
        return tertiaryPlayer;
    }
    public PlayerController getMainPlayer() {
        return mainPlayer;
    }

    public Timer getIdleTimer() {
        return idleTimer;
    }

    public void setPrimaryPlayer(AudioPlayer player) {
        this.primaryPlayer = player;
    }
    public void setFallbackPlayer(AudioPlayer player) {
        this.fallbackPlayer = player;
    }
    public void setSecondaryPlayer(MediaPlayerWrapper player) {
        this.secondaryPlayer = player;
    }
    public void setTertiaryPlayer(MediaPlayerWrapper player) {
        this.tertiaryPlayer = player;
    }
    public void setMainPlayer(PlayerController player) {
        this.mainPlayer = player;
    }

    /**
     * Unlike the other timers, this field is public as well as reachable through its accessors.
     */
    public Timer pollTimer;
    private PlayerController.PollTask pollTask;
    private Timer seekTimer;
    private Timer volumeTimer;
    private Timer fadeTimer;
    private Timer sleepTimer;
    private Timer tickTimer;




    public void setIdleTimer(Timer timer) {
        this.idleTimer = timer;
    }
    public void setPollTimer(Timer pollTimer) {
        this.pollTimer = pollTimer;
    }
    public Timer getPollTimer() {
        return pollTimer;
    }
    public void setPollTask(PlayerController.PollTask task) {
        this.pollTask = task;
    }
    public PlayerController.PollTask getPollTask() {
        return pollTask;
    }
    public void setProgressTask(PlayerController.ProgressTask task) {
        this.progressTask = task;
    }
    public PlayerController.ProgressTask getProgressTask() {
        return progressTask;
    }

    public void setSeekTimer(Timer timer) {
        this.seekTimer = timer;
    }

    public void setSleepTimer(Timer sleepTimer) {
        this.sleepTimer = sleepTimer;
    }

    public void setVolumeTimer(Timer timer) {
        this.volumeTimer = timer;
    }

    public void setFadeTimer(Timer timer) {
        this.fadeTimer = timer;
    }
    public void setTickTimer(Timer timer) {
        this.tickTimer = timer;
    }
    public Timer getTickTimer() {
        return tickTimer;
    }
    public Timer getSleepTimer() {
        return sleepTimer;
    }
    public Timer getSeekTimer() {
        return seekTimer;
    }
    public Timer getVolumeTimer() {
        return volumeTimer;
    }

    public Timer getFadeTimer() {
        return fadeTimer;
    }
    /**
     * Only the primary and secondary players are checked. A null player counts as not playing, so
     * with no players the result is false.
     */
    public boolean isPlaying() {
        return
                (getPrimaryPlayer() != null && getPrimaryPlayer().isPlaying()) ||
               (getSecondaryPlayer() != null && getSecondaryPlayer().isPlaying());

    }

    /**
     * Static, so getNotification works without a service instance, and the value outlives a single
     * service object until clearForeground nulls it.
     */
    private static Notification currentNotification;

    /**
     * Reposts only when a notification already exists, so an update broadcast before
     * refreshForeground has created one does nothing. Because startForeground reuses the same id,
     * the icon, playing or paused by isPlaying, replaces the shown notification. From Android Q
     * the media-playback service type is passed.
     */
    private void updateNotification()
    {
        Log.d("NOTIF1","Update Notif");
        // n is used only to check that a notification is present; the posted one is always freshly
        // built.
        Notification n = getNotification();
        if (n != null)
        {
            if (isPlaying())
            {
                currentNotification = NotificationFactory.createNotification(this, DrawableIds.playingIcon);
            }
            else
            {
                currentNotification = NotificationFactory.createNotification(this, DrawableIds.pausedIcon);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.startForeground(PrefKeys.notificationId, currentNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            }
            else
            {
                this.startForeground(PrefKeys.notificationId, currentNotification);
            }

        }
    }



    /**
     * cancel stops the timer thread and purge drops its cancelled tasks. The task is then
     * cancelled too, and both fields are nulled whether or not they were set, so repeated calls
     * are harmless.
     */
    public void stopPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
        }
        pollTimer = null;
        if (pollTask != null) {
            pollTask.cancel();
        }
        pollTask = null;
    }

    /**
     * Each player's callback is detached before release, and the field is then nulled, so
     * isPlaying and later calls see no player. fallbackPlayer is not touched here.
     */
    public void releasePlayers()
    {
        if(getPrimaryPlayer() != null)
        {
            getPrimaryPlayer().setCallback(null);
            getPrimaryPlayer().release();
            setPrimaryPlayer(null);
        }
        if(getTertiaryPlayer() != null)
        {
            getTertiaryPlayer().setCallback(null);
            getTertiaryPlayer().release();
            setTertiaryPlayer(null);

        }
        if(getSecondaryPlayer() != null)
        {
            getSecondaryPlayer().setCallback(null);
            getSecondaryPlayer().release();
            setSecondaryPlayer(null);
        }
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
        progressTimer = null;
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = null;
    }

    public void setProgressTimer(Timer progressTimer) {
        this.progressTimer = progressTimer;
    }

    public Timer getProgressTimer() {
        return progressTimer;
    }

    /**
     * The only place that builds a notification from scratch, and only while the primary or
     * secondary player is playing; when nothing plays, the current state is left as is. Any
     * exception from building or posting is swallowed, so callers never see a failure.
     */
    public void refreshForeground() {
        try {
            if ((getPrimaryPlayer() != null && getPrimaryPlayer().isPlaying()) || (getSecondaryPlayer() != null && getSecondaryPlayer().isPlaying())) {
                currentNotification = NotificationFactory.createNotification(this, DrawableIds.playingIcon);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    this.startForeground(PrefKeys.notificationId, currentNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    this.startForeground(PrefKeys.notificationId, currentNotification);
                }
            }
        }
        catch(Exception ex)
        {

        }
    }

    public static Notification getNotification() {
        return currentNotification;
    }

    /**
     * stopForeground(true) also removes the notification. currentNotification is nulled to match, so
     * updateNotification stops re-posting.
     */
    public void clearForeground() {
        stopForeground(true);
        currentNotification = null;
    }

    /**
     * Covers only the two timer-plus-task pairs; the six single timers are handled by
     * cancelAllTimers, and onDestroy calls both.
     */
    public void stopAllTimers() {
        stopPollTimer();
        stopProgressTimer();
    }

    /**
     * Cancels without purge and nulls the field, so a new Timer must be passed through the setter
     * before it is used again; the five methods below follow the same pattern.
     */
    public void cancelIdleTimer()
    {
        if (idleTimer != null)
        {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    public void cancelTickTimer()
    {
        if (tickTimer != null)
        {
            tickTimer.cancel();
            tickTimer = null;
        }
    }

    public void cancelSeekTimer()
    {
        if (seekTimer != null)
        {
            seekTimer.cancel();
            seekTimer = null;
        }
    }

    public void cancelSleepTimer()
    {
        if (sleepTimer != null)
        {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    public void cancelVolumeTimer()
    {
        if (volumeTimer != null)
        {
            volumeTimer.cancel();
            volumeTimer = null;
        }
    }

    public void cancelFadeTimer()
    {
        if (fadeTimer != null)
        {
            fadeTimer.cancel();
            fadeTimer = null;
        }
    }

    public void cancelAllTimers() {
        cancelIdleTimer();
        cancelTickTimer();
        cancelVolumeTimer();
        cancelSeekTimer();
        cancelFadeTimer();
        cancelSleepTimer();
    }
    //region Control receiver
    public class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NOTIF1","Receive");
            try {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equalsIgnoreCase(getPlayPauseAction())) {
                        ServicePlayer.this.getMainPlayer().beforePlayPause();
                        ServicePlayer.this.getMainPlayer().setPlayPauseFlag(false);
                        ServicePlayer.this.getMainPlayer().togglePlayPause();
                    } else if (action.equalsIgnoreCase(getUpdateAction())) {
                        ServicePlayer.this.updateNotification();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    private ControlReceiver controlReceiver;

    public static String getPlayPauseAction()
    {
        // The action is built from the package name, so the strings registered in onCreate and any
        // sender agree. It needs App.onCreate to have stored the context first.
        return App.getAppContext().getPackageName() + ".ACTION_PLAY_PAUSE";
    }

    public static String getUpdateAction()
    {
        return App.getAppContext().getPackageName() + ".ACTION_UPDATE";
    }
    //endregion

    @Override
    public IBinder onBind(Intent intent) {
        Log.w("ServicePlayer", "onBind");
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.w("ServicePlayer", "onUnbind");
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    @Override
    public void onCreate() {
        controlReceiver = new ControlReceiver();
        IntentFilter filter = new IntentFilter();



        filter.addAction(getPlayPauseAction());
        filter.addAction(getUpdateAction());

        // From API 33 registration uses the form with an explicit export flag, and the receiver is
        // registered as exported; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_EXPORTED);
        } else
        {
            registerReceiver(controlReceiver, filter);
        }


    }

    @Override
    public void onDestroy() {
        // Players are released first, then timers are stopped, so no scheduled task touches them
        // afterwards; the receiver is unregistered last.
        releasePlayers();
        stopAllTimers();
        cancelAllTimers();
        clearForeground();
        unregisterReceiver(controlReceiver);
    }




}
