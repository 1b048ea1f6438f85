// Stand-in for the speech SDK's log servers: the daily log configuration (config.example) and the op-log upload (log.example).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * On registration it loads loglimit and logmode from speech_log.json, and any failure there
 * becomes an IllegalStateException. It then routes the config and upload URLs. The config handler
 * answers getlogconfig with the uid it was sent. When that uid is blank, it hands out a new one,
 * u100001 upwards, by incrementing nextUid under the class lock. The upload handler appends the
 * text of each log element to LINES and reports how many lines it took.
 */
public final class SpeechLog {
	/** Uploads allowed per day and the log mode (0 also feeds the statistics writer) handed out with each config. */
	public static volatile int logLimit, logMode;
	/** Every op-log line uploaded so far. */
	public static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());
	private static int nextUid = 1;

	private SpeechLog() {
	}

	static void register() {
		try {
			JsonObject data = JsonParser.parseString(Backend.data("speech_log.json")).getAsJsonObject();
			logLimit = data.get("loglimit").getAsInt();
			logMode = data.get("logmode").getAsInt();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Backend.route("config.example/do.aspx", SpeechLog::config);
		Backend.route("log.example/ossp/uplog.aspx", SpeechLog::upload);
	}

	// Body: gzip of the request XML, its first bytes XOR-ed with the ASCII of t + body length; the answer likewise.
	private static Object config(Backend.Request request) throws Exception {
		String t = request.param("t");
		Element root = parse(gunzip(xorHead(request.body, (t + request.body.length).getBytes(StandardCharsets.US_ASCII))));
		String answer;
		if (!"getlogconfig".equals(text(root, "cmd"))) {
			answer = "<response><status>000001</status><descinfo>unknown cmd</descinfo></response>";
		} else {
			String uid = text(root, "uid");
			if (uid.isEmpty()) {
				synchronized (SpeechLog.class) {
					uid = "u" + (100000 + nextUid++);
				}
			}
			answer = "<response><status>000000</status><descinfo>ok</descinfo><uid>" + uid + "</uid><loglimit>" + logLimit
					+ "</loglimit><logmode>" + logMode + "</logmode></response>";
		}
		byte[] zipped = gzip(answer.getBytes(StandardCharsets.UTF_8));
		return xorHead(zipped, (t + zipped.length).getBytes(StandardCharsets.US_ASCII));
	}

	// Body: gzip of the request XML scrambled with key {0,0,0,0,0,t[-3],t[-2],t[-1]}; the answer is scrambled only.
	private static Object upload(Backend.Request request) throws Exception {
		String t = request.param("t");
		byte[] key = {0, 0, 0, 0, 0, (byte) t.charAt(t.length() - 3), (byte) t.charAt(t.length() - 2), (byte) t.charAt(t.length() - 1)};
		Element root = parse(scramble(gunzip(request.body), key));
		String answer;
		if (!"uplog".equals(text(root, "cmd"))) {
			answer = "<response><status>fail</status><descinfo>unknown cmd</descinfo></response>";
		} else {
			NodeList logs = root.getElementsByTagName("log");
			for (int i = 0; i < logs.getLength(); i++) {
				LINES.add(logs.item(i).getTextContent());
			}
			answer = "<response><status>success</status><descinfo>" + logs.getLength() + " lines</descinfo><forbidtime>0</forbidtime></response>";
		}
		return scramble(answer.getBytes(StandardCharsets.UTF_8), key);
	}

	private static Element parse(byte[] xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		return doc.getDocumentElement();
	}

	private static String text(Element root, String tag) {
		NodeList list = root.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	private static byte[] xorHead(byte[] data, byte[] key) {
		for (int i = 0; i < key.length && i < data.length; i++) {
			data[i] ^= key[i];
		}
		return data;
	}

	private static byte[] scramble(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}

	private static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(data);
		}
		return bytes.toByteArray();
	}

	private static byte[] gunzip(byte[] data) throws Exception {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return Backend.readAll(in);
		}
	}
}
