/*
 * Delivers a request's error code, parsed result, request id and type.
 */
package unnamed;

public interface ResultCallback
{
    public void onCallback(int errorCode, ResponseObject result, long seq, int type);
}
