// Stand-in for the iFlytek SDK's SpeechSynthesizer: "speaks" the text at a fixed pace per character and reports begin, progress and completion.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.speech.handler.SpeechSynthesizerImpl;

public class SpeechSynthesizer {
	private static final long CHAR_MS = 250; // speaking time of one character
	private static final int STEPS = 5;
	private static final int MSG_BEGIN = 1, MSG_BUFFER = 2, MSG_PROGRESS = 5, MSG_COMPLETED = 6;

	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			deliver(msg);
			return true;
		}
	});
	private final Runnable endOfText = new Runnable() {
		@Override
		public void run() {
			speaking = false;
			send(MSG_COMPLETED, 0, 0, null, 0);
		}
	};
	private final Context context;
	private SpeechSynthesizerImpl.SynthesizerListenerDelegate delegate;
	private SynthesizerListener listener;
	private boolean speaking;

	private SpeechSynthesizer(Context context) {
		this.context = context;
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer(context);
	}

	/**
	 * This stub makes and plays no audio, unlike the SDK, which synthesizes the text and plays it.
	 * It only posts the listener messages on the main looper: progress at up to five steps, and
	 * completion after 250 ms per character.
	 */
	public void startSpeaking(String text, SynthesizerListener synthesizerListener) {
		stopSpeaking();
		listener = synthesizerListener;
		delegate = new SpeechSynthesizerImpl.SynthesizerListenerDelegate(context, synthesizerListener);
		speaking = true;
		int length = text == null ? 0 : text.length();
		send(MSG_BEGIN, 0, 0, null, 0);
		int steps = Math.max(1, Math.min(STEPS, length));
		for (int s = 0; s < steps && length > 0; s++) {
			int begin = length * s / steps;
			int end = length * (s + 1) / steps;
			Bundle buffer = new Bundle();
			buffer.putInt("percent", 100 * end / length);
			buffer.putInt("begpos", begin);
			buffer.putInt("endpos", end);
			send(MSG_BUFFER, 0, 0, buffer, begin * CHAR_MS);
			send(MSG_PROGRESS, 100 * begin / length, begin, Integer.valueOf(end), begin * CHAR_MS);
		}
		handler.postDelayed(endOfText, length * CHAR_MS);
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
		speaking = false;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void destroy() {
		stopSpeaking();
		listener = null;
	}

	private void send(int what, int arg1, int arg2, Object obj, long delayMillis) {
		handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
	}

	private void deliver(Message msg) {
		// the SDK's SynthesizerHandler calls the listener and records the op log
		if (listener != null) {
			delegate.dispatch(msg);
		}
	}
}
