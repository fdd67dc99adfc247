/*
 * Plays a short sound from a resource once (the demos play one after a capture). The sound is
 * played on its own and released when done; a resource that cannot be opened as a sound is only
 * logged, so the caller's action goes on quietly.
 */
package com.mobile.testDemo;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayUtil {

	private static final String TAG = "AudioPlayUtil";

	public static void playAudioFile(Context context, int resId) {
		MediaPlayer player = null;
		try {
			player = MediaPlayer.create(context, resId);
		} catch (RuntimeException e) {
			Log.e(TAG, "playAudioFile: " + e);
		}
		if (player == null) {
			Log.e(TAG, "playAudioFile: no sound in resource 0x" + Integer.toHexString(resId));
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
