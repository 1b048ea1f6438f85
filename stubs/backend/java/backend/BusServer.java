// Stand-in for the bus server (api.transit-host.example): lines, stations, live buses, favourites, error reports and the ad server, over data/bus.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BusServer {

	private static final String HOST = "api.transit-host.example/";
	private static final String SALT = "sztv_sign_key";
	/** Stations within this many metres are nearby; a "more" request looks farther. */
	private static final double NEAR = 800, NEAR_MORE = 1500;
	private static JsonObject data;
	/** "line/uid" or "station/uid" -> favourite ids, in the order they were added */
	private static final Map<String, Set<String>> FAVOURITES = new HashMap<String, Set<String>>();
	private static final List<JsonObject> REPORTS = new ArrayList<JsonObject>();

	private BusServer() {
	}

	interface UserRoute {
		Object answer(String uid, Backend.Request request) throws Exception;
	}

	static void register() {
		bus("getVicinity", r -> {
			double lat = num(r.param("lat")), lng = num(r.param("lng"));
			double radius = "1".equals(r.param("more")) ? NEAR_MORE : NEAR;
			List<JsonObject> near = new ArrayList<JsonObject>();
			for (JsonElement e : data().getAsJsonArray("stations")) {
				if (distance(lat, lng, e.getAsJsonObject()) <= radius) {
					near.add(e.getAsJsonObject());
				}
			}
			near.sort(Comparator.comparingDouble(s -> distance(lat, lng, s)));
			JsonArray stations = new JsonArray(), lines = new JsonArray();
			Set<String> seen = new LinkedHashSet<String>();
			for (JsonObject s : near) {
				int metres = (int) distance(lat, lng, s);
				JsonObject station = new JsonObject();
				station.add("SName", s.get("Name"));
				station.add("SCode", s.get("NoteGuid"));
				station.addProperty("distance", metres);
				stations.add(station);
				for (JsonElement l : data().getAsJsonArray("lines")) {
					JsonObject line = l.getAsJsonObject();
					int stop = stops(line).indexOf(s.get("NoteGuid").getAsString());
					if (stop >= 0 && seen.add(line.get("Guid").getAsString())) {
						int away = stopsAway(line, stop);
						JsonObject item = new JsonObject();
						item.add("LName", line.get("LName"));
						item.add("Guid", line.get("Guid"));
						item.addProperty("distince", away);
						item.addProperty("distince_str", away < 0 ? "暂未发车" : "");
						item.addProperty("vicinity_station_info", "最近站点：" + s.get("Name").getAsString() + "（约" + metres + "米）");
						lines.add(item);
					}
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("line", lines);
			answer.add("station", stations);
			return ok(answer);
		});
		bus("searchLine", r -> {
			String name = r.param("name") == null ? "" : r.param("name").trim();
			JsonArray list = new JsonArray();
			for (JsonElement l : data().getAsJsonArray("lines")) {
				JsonObject line = l.getAsJsonObject();
				if (!name.isEmpty() && (line.get("LName").getAsString().contains(name) || line.get("LDirection").getAsString().contains(name))) {
					list.add(pick(line, "Guid", "LName", "LDirection"));
				}
			}
			return ok(listOf(list));
		});
		bus("searchStation", r -> {
			String name = r.param("name") == null ? "" : r.param("name").trim();
			JsonArray list = new JsonArray();
			for (JsonElement s : data().getAsJsonArray("stations")) {
				if (!name.isEmpty() && s.getAsJsonObject().get("Name").getAsString().contains(name)) {
					list.add(pick(s.getAsJsonObject(), "Name", "NoteGuid", "Canton", "Road", "Sect", "Direct"));
				}
			}
			return ok(listOf(list));
		});
		user("getLineInfo", (uid, r) -> {
			JsonObject line = find("lines", "Guid", r.param("Guid"));
			if (line == null) {
				return error("线路不存在");
			}
			List<String> stops = stops(line);
			// the stop nearest the user's position is marked with is_vicinity
			int near = 0;
			for (int i = 1; i < stops.size(); i++) {
				if (distance(num(r.param("lat")), num(r.param("lng")), find("stations", "NoteGuid", stops.get(i)))
						< distance(num(r.param("lat")), num(r.param("lng")), find("stations", "NoteGuid", stops.get(near)))) {
					near = i;
				}
			}
			JsonArray stand = new JsonArray();
			for (int i = 0; i < stops.size(); i++) {
				JsonObject station = find("stations", "NoteGuid", stops.get(i));
				int away = stopsAway(line, i);
				JsonObject item = new JsonObject();
				item.add("SName", station.get("Name"));
				item.add("SCode", station.get("NoteGuid"));
				item.addProperty("is_vicinity", i == near ? 1 : 0);
				if (i == near) {
					item.addProperty("S_num", away);
					item.addProperty("S_num_str", away < 0 ? "暂未发车" : "");
					item.addProperty("InTime", away < 0 ? "" : "约" + (away * 2 + 1) + "分钟");
				} else if (away == 0) {
					item.addProperty("S_num", -1);
					item.addProperty("S_num_str", "车辆已到站");
				} else {
					item.addProperty("S_num", away < 0 ? -2 : away);
					item.addProperty("S_num_str", "");
				}
				stand.add(item);
			}
			JsonObject answer = pick(line, "LDirection", "LFStdFTime", "LFStdETime");
			answer.addProperty("is_favorite", favourites("line", uid).contains(line.get("Guid").getAsString()) ? 1 : 0);
			answer.add("StandInfo", stand);
			return ok(answer);
		});
		user("getStationInfo", (uid, r) -> {
			JsonObject station = find("stations", "NoteGuid", r.param("NoteGuid"));
			if (station == null) {
				return error("站点不存在");
			}
			JsonObject info = new JsonObject();
			info.add("baidu_lat", station.get("lat"));
			info.add("baidu_lng", station.get("lng"));
			info.add("address", station.get("address"));
			info.addProperty("long_info", "距您约" + (int) distance(num(r.param("lat")), num(r.param("lng")), station) + "米");
			JsonArray list = new JsonArray();
			for (JsonElement l : data().getAsJsonArray("lines")) {
				JsonObject line = l.getAsJsonObject();
				int stop = stops(line).indexOf(station.get("NoteGuid").getAsString());
				if (stop >= 0) {
					JsonObject item = pick(line, "LName", "Guid", "LDirection");
					item.addProperty("distince", stopsAway(line, stop));
					list.add(item);
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("is_favorite", favourites("station", uid).contains(station.get("NoteGuid").getAsString()) ? 1 : 0);
			answer.add("info", info);
			answer.add("list", list);
			return ok(answer);
		});
		user("getFavoriteList", (uid, r) -> {
			if ("0".equals(uid)) {
				return error("请先登录");
			}
			JsonArray lines = new JsonArray(), stations = new JsonArray();
			for (String guid : favourites("line", uid)) {
				JsonObject line = find("lines", "Guid", guid), item = pick(line, "LName", "LDirection");
				item.addProperty("gid", guid);
				lines.add(item);
			}
			for (String guid : favourites("station", uid)) {
				JsonObject station = find("stations", "NoteGuid", guid), item = pick(station, "address");
				item.addProperty("gid", guid);
				item.add("SName", station.get("Name"));
				stations.add(item);
			}
			JsonObject answer = new JsonObject();
			answer.add("line", lines);
			answer.add("station", stations);
			return ok(answer);
		});
		user("setFavoriteLine", (uid, r) -> toggle(uid, "line", "lines", "Guid", r.param("Guid"), "线路不存在"));
		user("setFavoriteStation", (uid, r) -> toggle(uid, "station", "stations", "NoteGuid", r.param("NoteGuid"), "站点不存在"));
		bus("setReport", r -> {
			String content = r.param("content") == null ? "" : r.param("content").trim();
			JsonObject target = "1".equals(r.param("type")) ? find("lines", "Guid", r.param("key"))
					: "2".equals(r.param("type")) ? find("stations", "NoteGuid", r.param("key")) : null;
			if (target == null) {
				return error("纠错对象不存在");
			}
			if (content.isEmpty()) {
				return error("纠错内容不能为空");
			}
			JsonObject report = new JsonObject();
			synchronized (REPORTS) {
				report.addProperty("id", REPORTS.size() + 1);
				report.addProperty("key", r.param("key"));
				report.addProperty("type", r.param("type"));
				report.addProperty("content", content);
				report.addProperty("tel", r.param("tel"));
				REPORTS.add(report);
			}
			return ok(pick(report, "id"));
		});
		Backend.route(HOST + "api/default", r -> {
			JsonObject answer = new JsonObject();
			for (JsonElement e : data().getAsJsonArray("ads")) {
				JsonObject ad = e.getAsJsonObject();
				if ("QueryAd".equals(r.param("method")) && ad.get("Position").getAsString().equals(r.param("Position"))
						&& ad.get("App").getAsString().equals(r.param("App"))) {
					answer.add("list", pick(ad, "type", "url", "image"));
				}
			}
			return answer.toString();
		});
	}

	private static void bus(String name, Backend.Route route) {
		Backend.route(HOST + "api18/bus/" + name, route);
	}

	/** An endpoint that takes uid and sign: uid "0" is a guest; any other uid must carry its salted MD5 sign. */
	private static void user(String name, UserRoute route) {
		bus(name, r -> {
			String uid = r.param("uid") == null ? "0" : r.param("uid");
			if (!"0".equals(uid) && !md5(uid + SALT).equals(r.param("sign"))) {
				return error("签名错误");
			}
			return route.answer(uid, r);
		});
	}

	private static String toggle(String uid, String kind, String table, String key, String id, String missing) throws Exception {
		if ("0".equals(uid)) {
			return error("请先登录");
		}
		if (find(table, key, id) == null) {
			return error(missing);
		}
		Set<String> set = favourites(kind, uid);
		synchronized (set) {
			if (!set.remove(id)) {
				set.add(id);
			}
		}
		return ok(null);
	}

	private static synchronized Set<String> favourites(String kind, String uid) {
		return FAVOURITES.computeIfAbsent(kind + "/" + uid, k -> new LinkedHashSet<String>());
	}

	/** Stops from the nearest bus at or before stop i to stop i (0: a bus is at the stop), or -1 when no bus has got there. */
	private static int stopsAway(JsonObject line, int i) {
		int away = -1;
		for (JsonElement b : line.getAsJsonArray("buses")) {
			int at = b.getAsInt();
			if (at <= i && (away < 0 || i - at < away)) {
				away = i - at;
			}
		}
		return away;
	}

	private static List<String> stops(JsonObject line) {
		List<String> stops = new ArrayList<String>();
		for (JsonElement e : line.getAsJsonArray("stops")) {
			stops.add(e.getAsString());
		}
		return stops;
	}

	private static synchronized JsonObject data() throws Exception {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("bus.json")).getAsJsonObject();
		}
		return data;
	}

	private static JsonObject find(String table, String key, String value) throws Exception {
		for (JsonElement e : data().getAsJsonArray(table)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, from.get(k));
		}
		return o;
	}

	private static JsonObject listOf(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("list", list);
		return o;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Great-circle distance in metres from (lat, lng) to a station. */
	private static double distance(double lat, double lng, JsonObject place) {
		double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(place.get("lat").getAsDouble());
		double dLat = lat2 - lat1, dLng = Math.toRadians(place.get("lng").getAsDouble() - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static String ok(JsonElement payload) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		o.addProperty("errorMsg", "");
		o.add("data", payload == null ? new JsonObject() : payload);
		return o.toString();
	}

	private static String error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 1);
		o.addProperty("errorMsg", message);
		return o.toString();
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
