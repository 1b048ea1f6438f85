package unnamed;

/** Compresses a request body (gzip) before it is posted. */
public final class Encryptor {
	public static byte[] compress(byte[] data) {
		return GzipUtils.gzip(data);
	}
}
