// Stand-in for the payment framework's listener types.
package com.lanvelix.cbframework;

public class CBFrameworkListener {

	public interface SessionEventListener {
		void onSessionEvent(int eventCode, Object data);
	}
}
