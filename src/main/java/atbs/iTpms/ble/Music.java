package atbs.iTpms.ble;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound resource once: the key click on every tap and the chosen alarm sound.
 */
public class Music {

	/**
	 * Each call starts its own player, which releases itself when the sound has ended.
	 */
	public static void play(Context context, int resId) {
		MediaPlayer player = MediaPlayer.create(context, resId);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
