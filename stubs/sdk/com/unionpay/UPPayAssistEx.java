// Stand-in for the UnionPay payment plugin helper: the plugin is never installed, so no payment starts.
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		return -1;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
