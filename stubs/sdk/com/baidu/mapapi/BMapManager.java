// Stand-in for the Baidu map SDK's engine manager: nothing to start on this machine, it only keeps its state.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
	}
}
