// Stand-in for the iFlytek SDK's SpeechRecognizer: the microphone hears the utterance in system property "iflytek.utterance" and the dictation server returns it in iFlytek JSON.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.iflytek.cloud.speech.handler.SpeechRecognizerImpl;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class SpeechRecognizer {
	private static final long WORD_MS = 400; // time the speaker takes for one word
	private static final int MSG_ERROR = 0, MSG_VOLUME = 1, MSG_BEGIN = 2, MSG_END = 3, MSG_RESULT = 4;

	private final HashMap<String, String> params = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			deliver(msg);
			return true;
		}
	});
	private final Runnable endOfSession = new Runnable() {
		@Override
		public void run() {
			stopListening();
		}
	};
	private final SpeechRecognizerImpl impl;
	private SpeechRecognizerImpl.RecognizerListenerDelegate delegate;
	private RecognizerListener listener;
	private boolean listening;
	private long startTime;
	private String[] words;

	private SpeechRecognizer(Context context) {
		impl = new SpeechRecognizerImpl(context);
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer(context);
	}

	public void setParameter(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	public void startListening(RecognizerListener recognizerListener) {
		if (listening) {
			cancel();
		}
		listener = recognizerListener;
		delegate = new SpeechRecognizerImpl.RecognizerListenerDelegate(impl, recognizerListener);
		listening = true;
		startTime = SystemClock.uptimeMillis();
		words = split(System.getProperty("iflytek.utterance", "前方道路畅通"));
		send(MSG_BEGIN, 0, null, 0);
		for (int i = 0; i < words.length; i++) {
			send(MSG_VOLUME, 8 + (i * 7) % 15, null, i * WORD_MS + WORD_MS / 2);
		}
		// the session ends after vad_eos of silence following the speech, or at speech_timeout
		long end = Math.min(words.length * WORD_MS + intParam("vad_eos", 1000), intParam("speech_timeout", 60000));
		handler.postDelayed(endOfSession, end);
	}

	// Stops recording; what was heard goes to the server and its result is delivered.
	public void stopListening() {
		if (!listening) {
			return;
		}
		handler.removeCallbacks(endOfSession);
		handler.removeMessages(MSG_VOLUME);
		listening = false;
		saveAudio(SystemClock.uptimeMillis() - startTime);
		send(MSG_END, 0, null, 0);
		if (words.length == 0) {
			send(MSG_ERROR, 0, new SpeechError(10118, "您好像没有说话哦"), 0);
		} else {
			send(MSG_RESULT, 1, new RecognizerResult(toJson(words)), 0);
		}
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
		listening = false;
		listener = null;
	}

	public boolean isListening() {
		return listening;
	}

	private void send(int what, int arg1, Object obj, long delayMillis) {
		handler.sendMessageDelayed(handler.obtainMessage(what, arg1, 0, obj), delayMillis);
	}

	private void deliver(Message msg) {
		// the SDK's RecognizerHandler calls the listener and records the op log
		if (listener != null) {
			delegate.dispatch(msg);
		}
	}

	private int intParam(String key, int def) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// Words of two characters each, as dictation returns them.
	private static String[] split(String utterance) {
		String text = utterance.trim();
		String[] result = new String[(text.length() + 1) / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = text.substring(i * 2, Math.min(text.length(), i * 2 + 2));
		}
		return result;
	}

	private static String toJson(String[] words) {
		StringBuilder sb = new StringBuilder("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[");
		for (int i = 0; i < words.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append("{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":").append(JSONObject.quote(words[i])).append("}]}");
		}
		return sb.append("]}").toString();
	}

	// Writes the take to asr_audio_path as 16-bit mono PCM at sample_rate: a tone while the words are said, then silence.
	private void saveAudio(long millis) {
		String path = params.get("asr_audio_path");
		if (path == null) {
			return;
		}
		int rate = intParam("sample_rate", 16000);
		long samples = rate * millis / 1000;
		long voiced = rate * words.length * WORD_MS / 1000;
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			for (long i = 0; i < samples; i++) {
				int s = i < voiced ? (int) (3000 * Math.sin(2 * Math.PI * 220 * i / rate)) : 0;
				out.write(s & 0xff);
				out.write((s >> 8) & 0xff);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
