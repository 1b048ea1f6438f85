/*
 * Plays recordings one at a time through a single MediaPlayer field. play stops and releases the
 * current player before creating a new one. When playback ends or the player cannot start, the
 * player is released and MSG_COMPLETED is posted to the handler. A direct call to stop sends no
 * message.
 */
package com.prilerex.sztv.traffic.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * 录音试听：播放结束时向handler发送what=1003，arg1为play时传入的type
 */
public class MediaPlayerManager {
	public static final int MSG_COMPLETED = 1003;
	private Context context;
	private Handler handler;
	private MediaPlayer player;

	public MediaPlayerManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void play(String path, final int type) {
		stop();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				handler.sendMessage(handler.obtainMessage(MSG_COMPLETED, type, 0));
			}
		});
		try {
			player.setDataSource(path);
			// prepare is synchronous, so play blocks the calling thread until the source is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			handler.sendMessage(handler.obtainMessage(MSG_COMPLETED, type, 0));
		}
	}

	public void stop() {
		if (player != null) {
			try {
				// stop throws IllegalStateException when the player never reached a playable
				// state, for example after setDataSource failed; it is caught so that release
				// still runs.
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public void release() {
		stop();
		// Also drops a completion message that is still queued, so the handler receives none after
		// release.
		handler.removeMessages(MSG_COMPLETED);
	}
}
