/*
 * Plays one raw resource sound on the chosen audio stream with a new MediaPlayer for each call.
 * The player is released when playback completes or when setup fails.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * 播放 res/raw 中的提示音（如收款到账）
 */
public class SoundPlayer {

	/**
	 * @param resId      raw 资源
	 * @param streamType 音频流，如 AudioManager.STREAM_ALARM(4)：静音媒体时也能听到
	 */
	public static void play(Context context, int resId, int streamType) {
		final MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
			player.setAudioStreamType(streamType);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// MediaPlayer lets the caller close the descriptor as soon as setDataSource returns.
			afd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare is synchronous, so the calling thread waits until the player is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			AppLogger.warnTagged("SoundPlayer", "play failed: " + e);
			player.release();
		}
	}
}
