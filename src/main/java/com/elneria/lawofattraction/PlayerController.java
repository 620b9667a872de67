package com.elneria.lawofattraction;

import java.util.TimerTask;

/**
 * What ServicePlayer needs from the listen screen: the play/pause steps its notification receiver
 * runs, and the two timer tasks it holds and cancels. The tasks run on their Timer's thread, so
 * the controller moves any UI work to the main thread itself.
 */
public interface PlayerController {

    /** Makes sure the tracks are loaded before a toggle. */
    void beforePlayPause();

    /** True when the next toggle comes from the screen, false when from the notification. */
    void setPlayPauseFlag(boolean fromScreen);

    /** Starts, pauses or resumes the session. */
    void togglePlayPause();

    /** Called by ProgressTask on its timer thread. */
    void onProgressTick();

    /** Called by PollTask on its timer thread. */
    void onPollTick();

    /** Drives the progress bar. */
    class ProgressTask extends TimerTask {
        private final PlayerController controller;

        public ProgressTask(PlayerController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.onProgressTick();
        }
    }

    /** Keeps the play/pause icon in step with the players. */
    class PollTask extends TimerTask {
        private final PlayerController controller;

        public PollTask(PlayerController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.onPollTick();
        }
    }
}
