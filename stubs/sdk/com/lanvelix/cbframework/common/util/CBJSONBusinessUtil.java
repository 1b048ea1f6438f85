// Stand-in for the payment framework's business-result helper: holds the provider the SDK registers.
package com.lanvelix.cbframework.common.util;

public enum CBJSONBusinessUtil {
	INSTANCE;

	private CBJSONBusinessProvider provider;

	public void setJSONBusinessProvider(CBJSONBusinessProvider provider) {
		this.provider = provider;
	}
}
