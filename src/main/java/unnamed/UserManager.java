/*
 * Builds XML requests for the log service, posts them through request objects and turns replies
 * into listener callbacks. Log-config fetches gzip the XML and XOR it with the send time plus body
 * length; uploads go through encodeBody and, with encrypt set, a compression step. Each request id
 * is recorded in pendingRequests, and startRequest also records its time in requestTimes. onResult
 * picks the decoding path by whether a time exists, parses the text by request type and reports to
 * the listener.
 */
package unnamed;

import android.text.TextUtils;

import com.iflytek.blc.operation.Operation;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserManager implements LogRequester , RequestListener
{
    private String baseUrl;

    private ResultCallback listener;

    private NetworkInfoProvider config;

    private DeviceInfo deviceInfo;

    /**
     * Maps request id to its request and, for sendRequest, the key needed to decode the reply;
     * entries live from posting until onResult or onError.
     */
    private HashMap<Long , PendingRequest> pendingRequests = new HashMap<Long , PendingRequest>();

    private Request currentRequest;

    /**
     * Request id to yyyyMMddHHmmss send time, present only for startRequest requests; its presence
     * selects the XOR-and-gunzip path in onResult.
     */
    private Map<Long , String> requestTimes;

    public UserManager(ResultCallback listener, NetworkInfoProvider config,
            DeviceInfo deviceInfo, String baseUrl)
    {
        this.listener = listener;
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.baseUrl = baseUrl;
        requestTimes = new HashMap<Long , String>();
    }

    private long sendRequest(int type, String body, byte[] header, String method, boolean encrypt)
    {
        // The factory supplies the request id, which keys both maps and reaches the listener as
        // seq.
        currentRequest = RequestFactory.create(System.currentTimeMillis(), type, encrypt, config);
        long seq = currentRequest.getId();
        currentRequest.setListener(this);
        String t = new SimpleDateFormat("yyyyMMddHHmmss", Locale
                .getDefault()).format(new Date());
        // The time goes in the query as t, and cmd is appended only when a method name is given.
        String url = baseUrl + "?" + "t" + "=" + t;
        if (method != null)
        {
            url += "&cmd=" + method;
        }
        // placeholder key prefix; the last three bytes are taken from the timestamp
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};
        
        key[5] = (byte) t.charAt(t.length() - 3);
        key[6] = (byte) t.charAt(t.length() - 2);
        key[7] = (byte) t.charAt(t.length() - 1);

        byte[] param = encodeBody(body, key, header, method);

        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.request = currentRequest;
        // The key is kept with the pending request because onResult passes it to decodeResponse
        // for this request's reply.
        pendingRequest.header = key;
        pendingRequests.put(seq, pendingRequest);

        Logger.debug("UserManager", "post " + body);

        // Compression runs after encodeBody, so the first logged size is that of the encoded body.
        if (encrypt)
        {
            Logger.debug("UserManager", "encrypt | content size = "
                    + param.length);
            param = Encryptor.compress(param);
            Logger.debug("UserManager", "gZip | content size = "
                    + param.length);
        }

        currentRequest.post(url, param);

        return seq;
    }

    private long startRequest(int type, String xml)
    {
        long logId = System.currentTimeMillis();
        currentRequest = RequestFactory
                .create(logId, type, false, config);
        long requestId = currentRequest.getId();
        currentRequest.setListener(this);
        byte[] content = xml.getBytes();
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale
                .getDefault()).format(new Date());
        // The query is joined with & rather than ?, so baseUrl is expected to carry a query string
        // already.
        String url = baseUrl + "&v=2.0&t=" + time;

        try
        {

            content = GzipUtils.gzip(content);
        }
        catch (Exception e)
        {
            Logger.error("UserManager", "startRequest() gZip error!", e);
        }

        // The bare time is stored before the length is appended, because onResult rebuilds the key
        // from this time plus the reply's own length.
        requestTimes.put(requestId, time);
        int length = content.length;
        time += length;
        // The XOR key is the 14-digit time followed by the gzipped length in decimal; a 153-byte
        // body gives a 17-byte key, and only its first 17 bytes are XORed.
        byte[] header = time.getBytes();
        content = GzipUtils.xor(content, header);

        Logger.debug("UserManager", "url = " + url);
        Logger.debug("UserManager", "post data  = " + xml);

        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.request = currentRequest;
        pendingRequests.put(requestId, pendingRequest);

        currentRequest.post(url, content);
        return requestId;
    }

    /**
     * Scrambler.decode is applied with the stored key, then the bytes are read as UTF-8, falling
     * back to the platform charset.
     */
    private String decodeResponse(byte[] bytes, byte[] header)
    {
        byte[] result = Scrambler.decode(bytes, header);

        String ret = null;
        try
        {
            ret = new String(result, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            ret = new String(result);
        }
        return ret;
    }

    /**
     * Requests the log configuration.
     */
    @Override
    public long getLogConfig()
    {
        ParamList params = new ParamList();
        // No params and empty ap and sid, so buildXmlRequest fills both from device values.
        String request = buildXmlRequest(Operation.getlogconfig,
                 params, "", "");
        return startRequest(36, request);
    }

    /**
     * upload log
     */
	@Override
	public long uploadLog(ArrayList<String> log) {
		ParamList params = new ParamList();
		for(String data : log){
			params.addParam("log", data);
		}	
		String request = buildXmlRequest(Operation.uplog,
                params, "", "");
	    // No header and no method, so encodeBody skips the length prefix and the URL has no cmd;
	    // encrypt true adds compression.
	    return sendRequest(25, request, null, null, true);
	}

    /**
     * Produces request holding cmd, then base with the device identity fields, then param with
     * each ParamList entry as its own child in order; any exception yields null.
     */
    private String buildXmlRequest(Operation cmd, ParamList params, String ap, String sid)
    {
        String requestStr = null;
        try
        {
            XmlDocument document = new XmlDocument();
            XmlNode requestNode = document.createRoot("request");

            requestNode.addChild("cmd").setValue(cmd.toString());
            XmlNode baseNode = requestNode.addChild("base");
            XmlNode paramNode = requestNode.addChild("param");

            baseNode.addChild("aid").setValue(deviceInfo.getAid());
            baseNode.addChild("imsi").setValue(deviceInfo.getImsi());
            baseNode.addChild("imei").setValue(deviceInfo.getImei());
            baseNode.addChild("caller").setValue(deviceInfo.getCaller());
            baseNode.addChild("osid").setValue(deviceInfo.getOsId());
            baseNode.addChild("ua").setValue(deviceInfo.getUserAgent());
            baseNode.addChild("version").setValue(deviceInfo.getVersion());
            // A null or empty sid or ap falls back to the device's own value.
            if(sid == null || sid.equals(""))
                baseNode.addChild("sid").setValue(deviceInfo.getSid());
            else
                baseNode.addChild("sid").setValue(sid);
            
            if(ap != null && ap.length() != 0)
                baseNode.addChild("ap").setValue(ap);
            else
                baseNode.addChild("ap").setValue(deviceInfo.getAccessPoint().toString());
            baseNode.addChild("uid").setValue(deviceInfo.getUid());
            baseNode.addChild("df").setValue(deviceInfo.getDf());

            ArrayList<ParamList.Param> list = params.getParams();
            for ( int i = 0; i < list.size(); i++)
            {
                // Repeated names such as several log entries become sibling elements, one per
                // entry.
                paramNode.addChild(list.get(i).name).setValue(list.get(i).value);
            }
            requestStr = XmlSerializer2.serialize(document);
        }
        catch (Exception e)
        {
        }
        return requestStr;
    }

    /**
     * 请求出错
     */
    @Override
    public void onError(int errorCode, String errorMessage, Request request)
    {
        // Both maps drop the id before the listener runs, so a later reply for it is ignored by
        // onResult.
        pendingRequests.remove(request.getId());
        requestTimes.remove(request.getId());
        Logger.debug("UserManager", " onError " + errorCode);
        notifyError(errorCode, request.getId(), request.getType());
    }

    /**
     * 请求结束调回
     */
    @Override
    public void onResult(byte[] bytes, Request request)
    {
        String result = null;

        PendingRequest pendingRequest = pendingRequests.get(request.getId());
        // Replies for ids no longer pending, such as failed ones, are dropped without a callback.
        if (pendingRequest == null)
        {
            return;
        }

        // xor and gunzip
        if (bytes != null && bytes.length != 0)
        {
            String time = requestTimes.get(request.getId());
            // a send time was stored for this request
            if (!TextUtils.isEmpty(time))
            {
                Logger.debug("UserManager", "onResult, xor's time = " + time);
                // xor
                byte[] rawResult = null;
                // The key is rebuilt from the stored time plus this reply's length, mirroring how
                // startRequest keyed the request.
                time += bytes.length;
                byte[] header = time.getBytes();
                rawResult = GzipUtils.xor(bytes, header);
                // decompress
                try
                {
                    rawResult = GzipUtils.gunzip(rawResult);
                }
                catch (Exception e)
                {
                    Logger.error("UserManager", "", e);
                    // A decompression failure, including a null from gunzip, ends in error 801703
                    // and removes the request.
                    rawResult = null;
                }
                requestTimes.remove(request.getId());
                if (rawResult != null)
                {
                    result = new String(rawResult);
                }
                else
                {
                    pendingRequests.remove(request.getId());
                    notifyError(801703, request.getId(), request.getType());
                    return;
                }
            }
            else
            {
                // Requests without a stored time came from sendRequest and are decoded with the
                // key kept in their pending entry.
                result = decodeResponse(bytes,
                        pendingRequest.header);
            }

            Logger.debug("UserManager", " onResult : " + result);
            // The listener gets code 0 even when parsing yields null, so callers must check the
            // result object.
            notifyResult(ResponseParser.parseResponse(request.getType(),
                            result), request.getId(), request.getType());
        }
        else
        {
            // An empty or null reply is reported as error 801703.
            notifyError(801703, request.getId(), request.getType());
        }
        pendingRequests.remove(request.getId());
    }

    private void notifyError(int errorCode, long senq, int requestType)
    {
        if (listener != null)
            listener.onCallback(errorCode, null, senq, requestType);
    }

    private void notifyResult(ResponseObject result, long senq,
            int requestType)
    {
        if (listener != null)
            listener.onCallback(0, result, senq, requestType);
    }

    /**
     * With a non-empty header the bytes are an eight-digit zero-padded UTF-8 body length, the
     * body, then the header, so a 153-byte body starts with 00000153; without one the body alone.
     * Scrambler.encode then applies source as the key.
     */
    private byte[] encodeBody(String body, byte[] source, byte[] header, String method)
    {
        byte[] contentBytes = null;
        try
        {
            contentBytes = body.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            contentBytes = body.getBytes();
        }

        byte[] sizeBytes = null;
        if (header != null && header.length != 0)
        {
            String xmlSizeStr = String.valueOf(contentBytes.length);
            String s = "00000000";
            s = s.substring(0, 8 - xmlSizeStr.length());
            xmlSizeStr = s + xmlSizeStr;
            try
            {
                sizeBytes = xmlSizeStr.getBytes("utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                sizeBytes = xmlSizeStr.getBytes();
            }
        }

        byte[] result = null;

        if (header != null && header.length != 0)
        {
            result = new byte[sizeBytes.length + contentBytes.length + header.length];
            System.arraycopy(sizeBytes, 0, result, 0, sizeBytes.length);

            System.arraycopy(contentBytes, 0, result,
                    sizeBytes.length, contentBytes.length);
            System.arraycopy(header, 0, result,
                    sizeBytes.length + contentBytes.length, header.length);
        }
        else
        {
            result = contentBytes;
        }

        return Scrambler.encode(result, source);
    }

    /**
     * Per-request record; header holds the sendRequest key and stays null for startRequest
     * requests.
     */
    class PendingRequest
    {
        Request request;
        byte[] header;
    }

}
