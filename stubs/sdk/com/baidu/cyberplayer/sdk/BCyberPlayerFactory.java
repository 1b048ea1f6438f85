// Stand-in for the Baidu cyberplayer SDK's factory: the video engine is not rebuilt, init does nothing.
package com.baidu.cyberplayer.sdk;

import android.content.Context;

public class BCyberPlayerFactory {

	public static void init(Context context) {
	}
}
