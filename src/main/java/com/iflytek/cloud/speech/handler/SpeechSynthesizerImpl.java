package com.iflytek.cloud.speech.handler;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.speech.SynthesizerListener;

public class SpeechSynthesizerImpl {
	/** One speaking session: hands the session's messages to the app's listener through SynthesizerHandler. */
	public static class SynthesizerListenerDelegate {
		SynthesizerListener listener;
		final Context context;
		private final SynthesizerHandler handler;

		public SynthesizerListenerDelegate(Context context, SynthesizerListener listener) {
			this.context = context.getApplicationContext();
			this.listener = listener;
			this.handler = new SynthesizerHandler(this, Looper.getMainLooper());
		}

		/** what: 1 begin, 2 buffer (Bundle), 3 paused, 4 resumed, 5 progress (arg1, arg2, Integer), 6 completed. */
		public void dispatch(Message msg) {
			handler.sendMessage(Message.obtain(msg));
		}
	}
}
