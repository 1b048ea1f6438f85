// Stand-in for the payment framework's encryptor registry.
package com.lanvelix.cbframework.securitykeyboard;

import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultInputEncryptor;

import java.util.HashMap;
import java.util.Map;

public class CBInputEncryptorManager {

	private static final Map<String, CBDefaultInputEncryptor> encryptors = new HashMap<String, CBDefaultInputEncryptor>();

	public static synchronized void registEncryptor(String name, CBDefaultInputEncryptor encryptor) {
		encryptors.put(name, encryptor);
	}

	public static synchronized CBDefaultInputEncryptor getEncryptor(String name) {
		CBDefaultInputEncryptor encryptor = encryptors.get(name);
		return encryptor == null ? CBDefaultInputEncryptor.INSTANCE : encryptor;
	}
}
