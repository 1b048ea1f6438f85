package com.iflytek.cloud.speech.handler;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.iflytek.cloud.speech.RecognizerListener;

import unnamed.Logger;

/** The recogniser's side of a session: its context and the timing events it records. */
public class SpeechRecognizerImpl {
	final Context context;

	public SpeechRecognizerImpl(Context context) {
		this.context = context.getApplicationContext();
	}

	void recordEvent(String event) {
		Logger.debug("SpeechRecognizerImpl", event + " at " + SystemClock.elapsedRealtime());
	}

	/** One listening session: hands the session's messages to the app's listener through RecognizerHandler. */
	public static class RecognizerListenerDelegate {
		RecognizerListener listener;
		boolean firstResultSent;
		final SpeechRecognizerImpl recognizer;
		private final RecognizerHandler handler;

		public RecognizerListenerDelegate(SpeechRecognizerImpl recognizer, RecognizerListener listener) {
			this.recognizer = recognizer;
			this.listener = listener;
			this.handler = new RecognizerHandler(this, Looper.getMainLooper());
		}

		/** what: 0 error, 1 volume (arg1), 2 begin, 3 end, 4 result (arg1 1 = last), 6 event. */
		public void dispatch(Message msg) {
			handler.sendMessage(Message.obtain(msg));
		}
	}
}
