// Stand-in for the electricity server (elec.sztv.example: news, household queries, areas, power-failure notices, service sites) and the bound electricity accounts of sztv.example.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ElectricityServer {
	private static final String HOST = "elec.sztv.example/";
	private static JsonObject data;
	/** userId -> bound household numbers */
	private static final Map<String, Set<String>> ACCOUNTS = new HashMap<String, Set<String>>();
	/** The household last queried: the arrears request names none, so it follows the query session. */
	private static String current;

	private ElectricityServer() {
	}

	static void register() {
		Backend.route(HOST + "api.php", ElectricityServer::api);
		Backend.route(HOST + "news/Clientview/*", ElectricityServer::article);
		Backend.route(HOST + "elecQuery/getaddress", r -> household(r, "address"));
		Backend.route(HOST + "elecQuery/payRecord", r -> household(r, "payRecords"));
		Backend.route(HOST + "elecQuery/bill", r -> household(r, "bills"));
		Backend.route(HOST + "elecQuery/wangdian", ElectricityServer::sites);
		Backend.route(HOST + "getArea", r -> data().getAsJsonArray("areas").toString());
		Backend.route(HOST + "getPowerFailMessage", ElectricityServer::notices);
		for (String action : new String[] { "selectaccount", "createaccount", "deleteaccount" }) {
			Backend.route("sztv.example/urecord/electricAffair/" + action, ElectricityServer::accounts);
		}
	}

	private static synchronized Object api(Backend.Request r) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", 0);
		answer.addProperty("errorMessage", "");
		switch (String.valueOf(r.param("method"))) {
		case "GetChannelList":
			answer.add("list", data().getAsJsonArray("channels"));
			break;
		case "GetNewsListByChannelId": {
			// page 1 carries numPerPage + 2 items, each later page numPerPage
			int per = Integer.parseInt(r.param("numPerPage"));
			int page = Integer.parseInt(r.param("requiredPage"));
			int from = page == 1 ? 0 : (page - 1) * per + 2, to = page * per + 2;
			JsonArray list = new JsonArray();
			int i = 0;
			for (JsonElement e : data().getAsJsonArray("news")) {
				JsonObject n = e.getAsJsonObject();
				if (n.get("channelId").getAsString().equals(r.param("channelId")) && i++ >= from && i <= to) {
					JsonObject item = new JsonObject();
					for (String key : new String[] { "newsId", "title", "content", "date" }) {
						item.add(key, n.get(key));
					}
					item.addProperty("videoAndriodURL", "");
					item.add("image", n.get("image"));
					list.add(item);
				}
			}
			answer.add("list", list);
			break;
		}
		case "GetComentCount": {
			JsonObject n = news(r.param("relateId"));
			answer.addProperty("errorCode", "0");
			answer.addProperty("str", n == null ? "0" : n.get("comments").getAsString());
			break;
		}
		case "GetElectricityArrears": {
			JsonObject h = current == null ? null : find("households", "account", current);
			if (h == null) {
				answer.addProperty("errorCode", 1);
				answer.addProperty("errorMessage", "请先查询户号");
				break;
			}
			int per = Integer.parseInt(r.param("page_count"));
			int page = Integer.parseInt(r.param("page"));
			JsonArray all = h.getAsJsonArray("arrears"), list = new JsonArray();
			for (int i = (page - 1) * per; i < all.size() && i < page * per; i++) {
				list.add(all.get(i));
			}
			answer.add("list", list);
			break;
		}
		default:
			answer.addProperty("errorCode", 9);
			answer.addProperty("errorMessage", "未知方法");
		}
		return answer.toString();
	}

	private static Object article(Backend.Request r) throws IOException {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
		JsonObject n = news(id);
		if (n == null) {
			throw new IOException("no news " + id);
		}
		return "<html><body><h3>" + n.get("title").getAsString() + "</h3><div id=\"contid\" class=\"news1\">"
				+ n.get("content").getAsString() + "</div></body></html>";
	}

	/** The household's address or one of its lists, as {"errorCode","errorMsg","data"}. */
	private static synchronized Object household(Backend.Request r, String what) throws IOException {
		JsonObject h = find("households", "account", r.param("uid"));
		JsonObject answer = new JsonObject();
		if (h == null) {
			answer.addProperty("errorCode", "1");
			answer.addProperty("errorMsg", "户号不存在，请核对后重新输入");
			return answer.toString();
		}
		current = r.param("uid");
		answer.addProperty("errorCode", "0");
		answer.addProperty("errorMsg", "");
		if ("address".equals(what)) {
			JsonObject d = new JsonObject();
			d.add("account", h.get("account"));
			d.add("address", h.get("address"));
			answer.add("data", d);
		} else {
			answer.add("data", h.get(what));
		}
		return answer.toString();
	}

	/** Sites within 500/1000/2000 m (distance "1"/"2"/"3") of P_Lat/P_Lng, nearest first; the nearest has F_isNear 1. */
	private static Object sites(Backend.Request r) throws IOException {
		JsonArray out = new JsonArray();
		double lat, lng;
		try {
			lat = Double.parseDouble(r.param("P_Lat"));
			lng = Double.parseDouble(r.param("P_Lng"));
		} catch (RuntimeException e) {
			return out.toString();
		}
		double radius = new double[] { 500, 1000, 2000 }[Integer.parseInt(r.param("distance")) - 1];
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : data().getAsJsonArray("sites")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			double d = metres(lat, lng, s.get("P_Lat").getAsDouble(), s.get("P_Lng").getAsDouble());
			if (d <= radius) {
				s.addProperty("P_PointDistance", Math.round(d));
				found.add(s);
			}
		}
		found.sort((a, b) -> Double.compare(a.get("P_PointDistance").getAsDouble(), b.get("P_PointDistance").getAsDouble()));
		for (JsonObject s : found) {
			s.addProperty("F_isNear", out.size() == 0 ? 1 : 0);
			out.add(s);
		}
		return out.toString();
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Notices of an area ("0" = all), rows start..end counted from 1; isNext 1 while rows remain. */
	private static Object notices(Backend.Request r) throws IOException {
		int area = Integer.parseInt(r.param("area"));
		int start = Integer.parseInt(r.param("start")), end = Integer.parseInt(r.param("end"));
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : data().getAsJsonArray("notices")) {
			if (area == 0 || e.getAsJsonObject().get("area").getAsInt() == area) {
				all.add(e.getAsJsonObject());
			}
		}
		JsonArray list = new JsonArray();
		for (int i = start - 1; i < end && i < all.size(); i++) {
			list.add(all.get(i));
		}
		JsonObject answer = new JsonObject();
		answer.add("getPowerFailMessage", list.size() == 0 ? JsonNull.INSTANCE : list);
		answer.addProperty("isNext", end < all.size() ? 1 : 0);
		return answer.toString();
	}

	private static synchronized Object accounts(Backend.Request r) throws IOException {
		String uid = String.valueOf(r.param("uid"));
		JsonObject answer = new JsonObject();
		if (UserCentre.byId(uid) == null || !md5(uid + "sztv_sign_key").equals(r.param("sign"))) {
			answer.addProperty("errorCode", "1");
			answer.addProperty("errorMsg", "请先登录");
			return answer.toString();
		}
		Set<String> set = ACCOUNTS.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
		String action = r.path.substring(r.path.lastIndexOf('/') + 1);
		answer.addProperty("errorCode", "0");
		answer.addProperty("errorMsg", "");
		if ("createaccount".equals(action)) {
			set.add(r.param("account"));
		} else if ("deleteaccount".equals(action)) {
			set.remove(r.param("account"));
		} else {
			JsonArray list = new JsonArray();
			for (String account : set) {
				JsonObject a = new JsonObject();
				a.addProperty("account", account);
				list.add(a);
			}
			answer.add("data", list);
		}
		return answer.toString();
	}

	private static String md5(String s) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static JsonObject news(String id) throws IOException {
		return find("news", "newsId", id);
	}

	private static JsonObject find(String kind, String key, String value) throws IOException {
		for (JsonElement e : data().getAsJsonArray(kind)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static synchronized JsonObject data() throws IOException {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("electricity.json")).getAsJsonObject();
		}
		return data;
	}
}
