// Stand-in for the taxi dispatch web service (taxi.suzhou.example / taxi.wujiang.example: TransformData, SetData) and the app server's taxi/main/* and urecord/taxi/* calls, over data/taxi.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

public final class TaxiServer {

	/** The .NET wrapper of every dispatch answer: 76 characters, so the result code's second character is at 77. */
	private static final String WRAP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">";
	/** SetData result codes: accepted, refused (unknown order, or a driver already took it), bad data. */
	private static final String OK = "00", REFUSED = "01", BAD = "02";
	private static final String SALT = "sztv_sign_key";
	private static final String MOBILE = "^1[3-9]\\d{9}$";

	private static JsonObject data;
	/** Current positions of the taxis: card -> {lat, lng}. */
	private static final Map<String, double[]> POSITIONS = new HashMap<String, double[]>();
	/** Orders by their Guid, oldest first. */
	private static final Map<String, Order> ORDERS = new LinkedHashMap<String, Order>();
	/** The last SMS code sent to each phone. */
	private static final Map<String, String> CODES = new HashMap<String, String>();
	/** mobile -> push user id bound by taxi/main/adduser. */
	private static final Map<String, String> BINDINGS = new HashMap<String, String>();
	/** uid -> {name, gender, mobile} from urecord/taxi/createuser. */
	private static final Map<String, JsonObject> PROFILES = new HashMap<String, JsonObject>();
	private static final List<JsonObject> RECORDS = new ArrayList<JsonObject>();
	private static final Map<String, Integer> STATS = new HashMap<String, Integer>();
	private static final Random RANDOM = new Random();
	private static int nextRecordId = 1;

	static final class Order {
		String guid, tel, name, sex, address, type, time, state = "waiting";
		double lat, lng;
		int area;
		JsonObject taxi;
	}

	private TaxiServer() {
	}

	static void register() {
		String[] hosts = { "taxi.suzhou.example", "taxi.wujiang.example" };
		for (int i = 0; i < hosts.length; i++) {
			final int area = i + 1;
			Backend.route(hosts[i] + "/TaxiService.asmx/TransformData", r -> transform(area, r.param("XmlTransform")));
			Backend.route(hosts[i] + "/TaxiService.asmx/SetData", r -> setData(area, r.param("DataGuid"), r.param("DataType"), r.param("XmlData")));
		}
		String app = "sztv.example/";
		Backend.route(app + "taxi/main/adduser", r -> {
			String mobile = nz(r.param("mobile"));
			if (!mobile.matches(MOBILE)) {
				return status(0, "mobile error");
			}
			synchronized (TaxiServer.class) {
				BINDINGS.put(mobile, nz(r.param("user_id")));
			}
			return status(1, "add successful");
		});
		Backend.route(app + "taxi/main/getorderinfo", r -> {
			Order order = latest(nz(r.param("mobile")));
			JsonObject answer = status(order == null ? 0 : "accepted".equals(order.state) ? 1 : "cancelled".equals(order.state) ? 2 : 0,
					order == null ? "no order" : order.state);
			if (order != null && order.taxi != null) {
				JsonObject driver = new JsonObject();
				driver.add("driver_name", order.taxi.get("driver"));
				driver.add("driver_mobile", order.taxi.get("mobile"));
				driver.add("taxi_card", order.taxi.get("card"));
				answer.add("data", driver);
			} else {
				answer.addProperty("data", "");
			}
			return answer;
		});
		Backend.route(app + "taxi/main/deleteorder", r -> {
			Order order = latest(nz(r.param("mobile")));
			synchronized (TaxiServer.class) {
				if (order == null || !"cancelled".equals(order.state)) {
					return status(0, "delete failed");
				}
				ORDERS.remove(order.guid);
			}
			return status(1, "delete successful");
		});
		Backend.route(app + "taxi/main/statapirequest", r -> {
			synchronized (TaxiServer.class) {
				STATS.merge(nz(r.param("api_type")), 1, Integer::sum);
			}
			return status(1, "ok");
		});
		Backend.route(app + "urecord/taxi/createuser", r -> user(r, uid -> {
			JsonObject profile = new JsonObject();
			profile.addProperty("name", nz(r.param("name")));
			profile.addProperty("gender", nz(r.param("gender")));
			profile.addProperty("mobile", nz(r.param("mobile")));
			PROFILES.put(uid, profile);
			return null;
		}));
		Backend.route(app + "urecord/taxi/createcar", r -> user(r, uid -> {
			JsonObject record = new JsonObject();
			record.addProperty("id", String.valueOf(nextRecordId++));
			record.addProperty("uid", uid);
			record.addProperty("time", nz(r.param("time")));
			record.addProperty("driver", nz(r.param("driver")));
			record.addProperty("taxi_card", nz(r.param("taxi_card")));
			RECORDS.add(record);
			return null;
		}));
		Backend.route(app + "urecord/taxi/selectcar", r -> user(r, uid -> {
			JsonArray list = new JsonArray();
			for (int i = RECORDS.size() - 1; i >= 0; i--) {
				if (RECORDS.get(i).get("uid").getAsString().equals(uid)) {
					JsonObject row = RECORDS.get(i).deepCopy();
					row.remove("uid");
					list.add(row);
				}
			}
			return list;
		}));
		Backend.route(app + "urecord/taxi/deletecar", r -> {
			String id = nz(r.param("id"));
			synchronized (TaxiServer.class) {
				if (!md5(id + SALT).equals(r.param("sign")) || !RECORDS.removeIf(rec -> rec.get("id").getAsString().equals(id))) {
					return result("1", "记录不存在", new JsonArray());
				}
			}
			return result("0", "", new JsonArray());
		});
		Backend.route(app + "taxifaq", r -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>招车指南</title></head><body><h3>招车指南</h3><ol>");
			for (JsonElement e : data().getAsJsonArray("faq")) {
				html.append("<li>").append(e.getAsString()).append("</li>");
			}
			return html.append("</ol></body></html>").toString();
		});
	}

	/** A driver takes the waiting order of this phone: the nearest free taxi of the level the order asked for. Returns its card, or null. */
	public static synchronized String accept(String tel) throws Exception {
		Order order = latest(tel);
		if (order == null || !"waiting".equals(order.state)) {
			return null;
		}
		String level = "0".equals(order.type) ? "1" : "2";
		JsonObject best = null;
		for (JsonObject taxi : free(order.area, order.lat, order.lng, Double.MAX_VALUE)) {
			if (taxi.get("level").getAsString().equals(level)
					&& (best == null || distance(order.lat, order.lng, position(taxi)) < distance(order.lat, order.lng, position(best)))) {
				best = taxi;
			}
		}
		if (best == null) {
			return null;
		}
		order.taxi = best;
		order.state = "accepted";
		return best.get("card").getAsString();
	}

	/** The drivers finish their rides: every taxi is free again, back at its stand. */
	public static synchronized void endRides() {
		ORDERS.clear();
		POSITIONS.clear();
	}

	/** The SMS code last sent to this phone (what the user reads on the phone), or null. */
	public static synchronized String smsCode(String tel) {
		return CODES.get(tel);
	}

	/** The state of the latest order of this phone ("waiting", "accepted", "cancelled"), or null when it has none. */
	public static synchronized String orderState(String tel) {
		Order order = latest(tel);
		return order == null ? null : order.state;
	}

	private static synchronized String transform(int area, String xml) throws Exception {
		Document doc = parse(xml);
		String type = doc.getDocumentElement().getAttribute("DataType");
		StringBuilder out = new StringBuilder();
		if ("QueryDetailTaxiStatus".equals(type)) {
			double lat = num(text(doc, "LAT")), lng = num(text(doc, "LON"));
			out.append("<Document>");
			for (JsonObject taxi : free(area, lat, lng, data().get("nearRadius").getAsDouble())) {
				double[] p = position(taxi);
				out.append("<TaxiInfos><TaxiCard>").append(taxi.get("card").getAsString()).append("</TaxiCard><TaxiLevel>")
						.append(taxi.get("level").getAsString()).append("</TaxiLevel><LON>").append(p[1]).append("</LON><LAT>")
						.append(p[0]).append("</LAT></TaxiInfos>");
			}
			out.append("</Document>");
		} else if ("QueryVerificationCode".equals(type)) {
			String tel = text(doc, "CustomerTel");
			if (tel.matches(MOBILE)) {
				String code = String.valueOf(1000 + RANDOM.nextInt(9000));
				CODES.put(tel, code);
				out.append("<VerificationCode><Code>").append(code).append("</Code></VerificationCode>");
			}
		} else if ("QueryTaxiLoaction".equals(type)) {
			String tel = text(doc, "CustomerTel"), card = text(doc, "TaxiCard");
			Order order = latest(tel);
			if (order != null && "accepted".equals(order.state) && order.taxi.get("card").getAsString().equals(card)) {
				double[] p = approach(order);
				out.append("<Document><LON>").append(p[1]).append("</LON><LAT>").append(p[0]).append("</LAT></Document>");
			}
		}
		return WRAP + out.toString().replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	private static synchronized String setData(int area, String guid, String type, String xml) throws Exception {
		Document doc = parse(xml);
		String code = BAD;
		if ("ExternalTaxiRecord".equals(type)) {
			Order order = new Order();
			order.guid = text(doc, "Guid");
			order.tel = text(doc, "CustomerTel");
			order.name = text(doc, "CustomerName");
			order.sex = text(doc, "Sex");
			order.address = text(doc, "TaxiAddress");
			order.time = text(doc, "RequestTime");
			order.type = text(doc, "TaxiType");
			order.lat = num(text(doc, "LAT"));
			order.lng = num(text(doc, "LON"));
			order.area = area;
			if (doc.getDocumentElement().getAttribute("DataGuid").equals(guid) && nz(guid).equals(order.guid) && order.tel.matches(MOBILE) && !order.address.trim().isEmpty()
					&& ("0".equals(order.type) || "1".equals(order.type)) && !ORDERS.containsKey(order.guid)) {
				ORDERS.put(order.guid, order);
				code = OK;
			}
		} else if ("CancelTaxiOrder".equals(type)) {
			Order order = ORDERS.get(nz(guid));
			code = REFUSED;
			if (order != null && "waiting".equals(order.state) && order.tel.equals(text(doc, "CustomerTel"))) {
				order.state = "cancelled";
				code = OK;
			}
		}
		return WRAP + code + "</string>";
	}

	/** The taxi of an accepted order comes one step nearer the pickup point. */
	private static double[] approach(Order order) throws Exception {
		double[] p = position(order.taxi);
		double d = distance(order.lat, order.lng, p), step = data().get("stepMetres").getAsDouble();
		double f = d <= step ? 1 : step / d;
		p[0] += (order.lat - p[0]) * f;
		p[1] += (order.lng - p[1]) * f;
		return p;
	}

	/** Taxis of the area within the radius of the point that no live order holds. */
	private static List<JsonObject> free(int area, double lat, double lng, double radius) throws Exception {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data().getAsJsonArray("taxis")) {
			JsonObject taxi = e.getAsJsonObject();
			boolean busy = false;
			for (Order o : ORDERS.values()) {
				busy |= "accepted".equals(o.state) && o.taxi == taxi;
			}
			if (!busy && taxi.get("area").getAsInt() == area && distance(lat, lng, position(taxi)) <= radius) {
				list.add(taxi);
			}
		}
		return list;
	}

	private static double[] position(JsonObject taxi) {
		return POSITIONS.computeIfAbsent(taxi.get("card").getAsString(),
				card -> new double[] { taxi.get("lat").getAsDouble(), taxi.get("lng").getAsDouble() });
	}

	private static synchronized Order latest(String tel) {
		Order found = null;
		for (Order o : ORDERS.values()) {
			if (o.tel.equals(tel)) {
				found = o;
			}
		}
		return found;
	}

	interface UserRoute {
		JsonElement answer(String uid) throws Exception;
	}

	/** A urecord call: uid must be a user of users.json and sign its signature. */
	private static String user(Backend.Request r, UserRoute route) throws Exception {
		String uid = nz(r.param("uid"));
		if (UserCentre.byId(uid) == null || !md5(uid + SALT).equals(r.param("sign"))) {
			return result("1", "签名错误", new JsonArray());
		}
		synchronized (TaxiServer.class) {
			JsonElement data = route.answer(uid);
			return result("0", "", data == null ? new JsonArray() : data);
		}
	}

	private static String result(String code, String msg, JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", code);
		answer.addProperty("errorMsg", msg);
		answer.add("data", data);
		return answer.toString();
	}

	private static JsonObject status(int status, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		answer.addProperty("msg", msg);
		return answer;
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(nz(xml))));
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static double distance(double lat, double lng, double[] p) {
		double dy = (lat - p[0]) * 111320, dx = (lng - p[1]) * 111320 * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dx * dx + dy * dy);
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	private static synchronized JsonObject data() throws Exception {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("taxi.json")).getAsJsonObject();
		}
		return data;
	}
}
