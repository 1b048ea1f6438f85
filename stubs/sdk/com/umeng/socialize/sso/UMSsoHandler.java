// Stand-in for the Umeng social SDK's UMSsoHandler: single sign-on is not rebuilt, so an authorisation result is ignored.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
