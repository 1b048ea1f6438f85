// Stand-in for the payment framework's private storage: the app's own preferences file.
package com.lanvelix.cbframework.storage;

public class CBPrivateStorage {

	static final String FILE = "cbframework_private";
}
