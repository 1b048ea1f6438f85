// Stand-in for the payment framework's entry point: keeps the application, the handshake and session states, the security keyboard and the event listeners.
package com.lanvelix.cbframework;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lanvelix.cbframework.device.CBDeviceIdentification;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;

import java.util.ArrayList;
import java.util.List;

public class CBFramework {

	public enum Event {
		ON_CB_INIT_SUCCESS, ON_CB_SYNC_SUCCESS
	}

	public interface Listener {
		void onCBFrameworkEvent(Event event, Object data);
	}

	private static Application application;
	private static CBDefaultSecurityKeyboard keyboard = CBDefaultSecurityKeyboard.INSTANCE;
	private static final List<Object> listeners = new ArrayList<Object>();

	/** Starts a fresh framework for the application: no handshake and no session yet. */
	public static void initialization(Application app) {
		application = app;
		synchronized (listeners) {
			for (Object l : new ArrayList<Object>(listeners)) {
				if (l instanceof CBFrameworkListener.SessionEventListener) {
					listeners.remove(l);
				}
			}
		}
		CBSessionManager.reset();
		fire(Event.ON_CB_INIT_SUCCESS, null);
	}

	public static void reInitialization() {
		initialization(application);
	}

	public static Application getApplication() {
		return application;
	}

	public static int getHandshakeState() {
		return CBSessionManager.getHandshakeState();
	}

	public static int getSessionState() {
		return CBSessionManager.getSessionState();
	}

	public static int getInitState() {
		return application == null ? 0 : 2;
	}

	/** The key that binds this device to the user's account. */
	public static String getBindKey() {
		return CBDeviceIdentification.getAssembleEquipmentId();
	}

	public static void setSecurityKeyboard(CBDefaultSecurityKeyboard securityKeyboard) {
		keyboard = securityKeyboard;
	}

	public static CBDefaultSecurityKeyboard getSecurityKeyboard() {
		return keyboard;
	}

	public static void addListener(Object listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeListener(Object listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Session events (3004 handshake done, 3005 handshake failed) reach their listeners on the main thread. */
	public static void fireSessionEvent(final int code, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Object l : snapshot()) {
					if (l instanceof CBFrameworkListener.SessionEventListener) {
						((CBFrameworkListener.SessionEventListener) l).onSessionEvent(code, data);
					}
				}
			}
		});
	}

	public static void fire(final Event event, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Object l : snapshot()) {
					if (l instanceof Listener) {
						((Listener) l).onCBFrameworkEvent(event, data);
					}
				}
			}
		});
	}

	private static List<Object> snapshot() {
		synchronized (listeners) {
			return new ArrayList<Object>(listeners);
		}
	}
}
