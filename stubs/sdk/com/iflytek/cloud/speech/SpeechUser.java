// Stand-in for the iFlytek SDK's SpeechUser: the sign-in to the speech service, which always succeeds.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static SpeechUser user;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized SpeechUser getUser() {
		if (user == null) {
			user = new SpeechUser();
		}
		return user;
	}

	public boolean login(Context context, String userName, String password, String params, final SpeechListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCompleted(null);
				}
			}
		});
		return true;
	}

	private void post(Runnable callback) {
		handler.post(callback);
	}
}
