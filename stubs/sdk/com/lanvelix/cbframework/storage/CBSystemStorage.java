// Stand-in for the payment framework's system storage: a preferences file kept apart from the private one.
package com.lanvelix.cbframework.storage;

public class CBSystemStorage {

	static final String FILE = "cbframework_system";
}
