package CustomComponents;

import android.content.Context;

/**
 * Player of the session voice tracks.
 */
public class AudioPlayer extends MediaPlayerWrapper {

	public AudioPlayer(Context context) {
		super(context);
	}
}
