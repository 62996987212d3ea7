/*
 * Background service that plays a URI from IHfMediaPlayer.Start on the shared HfMediaPlayer and
 * stops it when a CLOSE_MEDIAPLAYER event arrives. The first start command sets the source and
 * prepares asynchronously. Later commands only resume, until a close event or a failure clears mp
 * and the next command prepares afresh.
 */
package com.evtenor.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;

import java.io.IOException;

public class HfMediaService extends Service implements EventUpdateListener {
	HfMediaPlayer mp;

	public void onCreate() {
		super.onCreate();
		EventCenter.addEventUpdateListener(Source.CLOSE_MEDIAPLAYER, this);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY restarts deliver a null intent, which this check skips.
		if (intent != null) {
			String uri = intent.getStringExtra("uri");
			try {
				// A held player is resumed as it is; a different "uri" extra is not applied in
				// this branch.
				if (mp != null) {
					mp.start();
				} else {
					mp = HfMediaPlayer.getInstance();
					mp.reset();
					mp.setDataSource(uri);
					// prepareAsync returns at once and playback begins in onPrepared. Event 10272,
					// sent there once the duration is known, lets IHfMediaPlayer size its seek bar.
					mp.prepareAsync();
					MyUserUtil.setAudioUrl(uri);
					// IHfMediaPlayer registers its own prepared listener on the same singleton, so
					// whichever setOnPreparedListener call runs last is the one invoked.
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							Event event = new Event();
							event.setId(Source.CAN_SEEK_TO);
							EventCenter.dispatch(event);
						}
					});

				}
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) {
				e.printStackTrace();
				// Clearing mp sends the next start command through the full reset and prepare
				// path.
				mp = null;
			}
		}
		return START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		EventCenter.removeListener(Source.CLOSE_MEDIAPLAYER, this);
		super.onDestroy();
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.CLOSE_MEDIAPLAYER:
			if (mp != null) {
				mp.stop();
				// The player is stopped but not released, and the next start command resets and
				// reuses the same singleton.
				mp = null;
			}
			break;

		default:
			break;
		}

	}
}
