// Stand-in for the payment framework's handshake data provider: the client facts sent at handshake.
package com.lanvelix.cbframework.security;

import org.json.JSONObject;

public interface CBHandshakeDataProvider {

	JSONObject getHandshakeData();
}
