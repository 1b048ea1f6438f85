// Stand-in for the payment framework's business-result provider: turns a business result code into its text.
package com.lanvelix.cbframework.common.util;

public interface CBJSONBusinessProvider {

	String getBusinessResultString(String businessResultCode);
}
