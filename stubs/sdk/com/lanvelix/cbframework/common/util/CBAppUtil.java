// Stand-in for the payment framework's app helper: the host app's version name.
package com.lanvelix.cbframework.common.util;

import com.lanvelix.cbframework.CBFramework;

public class CBAppUtil {

	public static String getAppVersionName() {
		try {
			String name = CBFramework.getApplication().getPackageManager()
					.getPackageInfo(CBFramework.getApplication().getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
