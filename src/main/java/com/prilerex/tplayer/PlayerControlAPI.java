/*
 * Holds one shared Context in a public static field that any code can set and read.
 */
package com.prilerex.tplayer;

import android.content.Context;

/**
 * 播放器控制：保存应用的 Context
 */
public class PlayerControlAPI {
	public static Context mContext;
}
