/*
 * Process-wide MediaPlayer singleton shared by HfMediaService and IHfMediaPlayer; when a track
 * completes it calls next(), whose body is empty.
 */
package com.evtenor.music;

import android.media.MediaPlayer;

public class HfMediaPlayer extends MediaPlayer {
	public static HfMediaPlayer sInstance;

	public static synchronized HfMediaPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new HfMediaPlayer();
		}

		return sInstance;
	}

	private HfMediaPlayer() {
		super();
		setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				sInstance.next();
			}
		});
	}

	public void next() {
	}

}
