/*
 * Receives each post's outcome: an error code and text, or the reply bytes.
 */
package unnamed;

public interface RequestListener {
	void onError(int code, String msg, Request request);

	void onResult(byte[] body, Request request);
}
