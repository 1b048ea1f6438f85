// Stand-in for the payment framework's session manager: runs the handshake with the payment server and keeps the session states.
package com.lanvelix.cbframework.security;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;

import org.json.JSONObject;

public enum CBSessionManager {
	INSTANCE;

	/** Session: 0 no framework, 1 no session, 2 handshaken, 6 logged in. Handshake: -1 needed, -2 running, 0 done, 1 failed. */
	private static volatile int sessionState = 0;
	private static volatile int handshakeState = -1;
	private CBHandshakeDataProvider provider;

	public void setCBHandshakeDataProvider(CBHandshakeDataProvider provider) {
		this.provider = provider;
	}

	public static void reset() {
		sessionState = 1;
		handshakeState = -1;
		CBCommunicationHelper.clearSession();
	}

	public static int getSessionState() {
		return sessionState;
	}

	public static void setSessionState(int state) {
		sessionState = state;
	}

	public static int getHandshakeState() {
		return handshakeState;
	}

	/** Blocks while the handshake runs; the result reaches the session listeners as 3004 or 3005. */
	public static void handshake() {
		handshakeState = -2;
		JSONObject data = INSTANCE.provider == null ? new JSONObject() : INSTANCE.provider.getHandshakeData();
		JSONObject answer = CBCommunicationHelper.handshake(data);
		if (answer != null && "AAAAAAA".equals(answer.optString("RETCODE"))) {
			handshakeState = 0;
			sessionState = 2;
			CBFramework.fireSessionEvent(3004, null);
			CBFramework.fire(CBFramework.Event.ON_CB_SYNC_SUCCESS, null);
		} else {
			handshakeState = 1;
			CBFramework.fireSessionEvent(3005, answer);
		}
	}
}
