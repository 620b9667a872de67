package CustomComponents;

import app.iap.AppStrings;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MediaPlayer playing one of the app's bundled audio assets. It keeps track of whether a
 * source is loaded and prepared, so the calls below are safe in any state. The methods are
 * synchronized because volume fades call in from Timer threads.
 */
public class MediaPlayerWrapper {

	/**
	 * Receives the events of the wrapped player on the main thread.
	 */
	public interface Callback {
		void onPrepared(MediaPlayerWrapper player);
		void onCompletion(MediaPlayerWrapper player);
	}

	private MediaPlayer mediaPlayer = new MediaPlayer();
	private String path;
	private boolean prepared;
	private volatile Callback callback;

	public MediaPlayerWrapper(Context context) {
		mediaPlayer.setOnPreparedListener(mp -> {
			Callback c = callback;
			if (c != null) {
				c.onPrepared(this);
			}
		});
		mediaPlayer.setOnCompletionListener(mp -> {
			Callback c = callback;
			if (c != null) {
				c.onCompletion(this);
			}
		});
	}

	/**
	 * Loads an asset, replacing what was loaded before.
	 *
	 * @param context context whose assets hold the file
	 * @param path asset file name such as "pure_embrace.m4a"; null leaves nothing loaded
	 */
	public synchronized void load(Context context, String path) {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.reset();
		prepared = false;
		this.path = null;
		if (path == null) {
			return;
		}
		try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			this.path = path;
		} catch (IOException e) {
			AppStrings.logWarning("cannot load audio " + path + ": " + e);
		}
	}

	/**
	 * @return the asset file name that is loaded, or null
	 */
	public synchronized String getPath() {
		return path;
	}

	/**
	 * Prepares the loaded source synchronously. The callback's onPrepared follows on the main
	 * thread.
	 */
	public synchronized void prepare() {
		if (mediaPlayer == null || path == null || prepared) {
			return;
		}
		try {
			mediaPlayer.prepare();
			prepared = true;
		} catch (IOException e) {
			AppStrings.logWarning("cannot prepare audio " + path + ": " + e);
		}
	}

	/**
	 * Starts or resumes playing, preparing again after a stop.
	 */
	public synchronized void play() {
		if (mediaPlayer == null || path == null) {
			return;
		}
		prepare();
		if (prepared) {
			mediaPlayer.start();
		}
	}

	public synchronized void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public synchronized void stop() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.stop();
			prepared = false;
		}
	}

	/**
	 * Frees the player; afterwards nothing is loaded and the other calls do nothing.
	 */
	public synchronized void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		path = null;
	}

	public synchronized boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public synchronized void setLooping(boolean looping) {
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}

	public synchronized void setVolume(float left, float right) {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(left, right);
		}
	}

	/**
	 * @return the duration in ms, or 0 when nothing is prepared
	 */
	public synchronized int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * @return the position in ms, or 0 when nothing is prepared
	 */
	public synchronized int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public synchronized void seekTo(int ms) {
		if (prepared) {
			mediaPlayer.seekTo(ms);
		}
	}

	/**
	 * @param callback receives prepared and completion events; null detaches
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
