// Stand-in for the Umeng social SDK's SocializeConfig: hands out the (inert) single sign-on handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private final UMSsoHandler ssoHandler = new UMSsoHandler();

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler;
	}
}
