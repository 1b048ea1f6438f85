package unnamed;

public final class RequestFactory {
	/** encrypt tells whether the caller compresses the body; the request posts the bytes it gets. */
	public static Request create(long id, int type, boolean encrypt, NetworkInfoProvider provider) {
		return new Request(id, type, provider);
	}
}
