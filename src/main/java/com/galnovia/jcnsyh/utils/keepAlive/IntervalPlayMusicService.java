/*
 * When created, looks up a raw resource named silent. If it exists, plays it at zero volume once
 * at start and then every five minutes on the main thread. The started flag stops repeated start
 * commands from queuing extra loops. onDestroy removes the pending run and clears the flag.
 */
package com.galnovia.jcnsyh.utils.keepAlive;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 保活服务：常驻运行，若有 res/raw/silent 资源则每隔一段时间静音播放一次
 */
public class IntervalPlayMusicService extends Service {
	/** 播放间隔（毫秒） */
	private static final long INTERVAL = 5 * 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int soundId;
	private boolean started = false;

	private final Runnable playTask = new Runnable() {
		@Override
		public void run() {
			play();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// getIdentifier returns 0 when no such resource exists, which leaves playback off in
		// onStartCommand.
		soundId = getResources().getIdentifier("silent", "raw", getPackageName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (soundId != 0 && !started) {
			started = true;
			handler.post(playTask);
		}
		return START_STICKY;
	}

	private void play() {
		MediaPlayer player = MediaPlayer.create(this, soundId);
		if (player == null) {
			return;
		}
		player.setVolume(0f, 0f);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Each run creates its own MediaPlayer and releases it here when playback ends.
				mp.release();
			}
		});
		player.start();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(playTask);
		started = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
