// Stand-in for the subway, public bicycle, skin, vote and MapBar servers the subway rest service calls: answers from data/subway.json and data/places.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilerex.sztv.util.BaiduMapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes the subway, skin, bicycle, vote and map URLs to handlers that parse subway.json again on
 * every call, or places.json for the map queries. Distances use the haversine formula with a 6371
 * km Earth radius. Only getstation first passes the stored coordinates through
 * BaiduMapUtil.changeToGps; the other handlers compare stored coordinates directly. Vote counts
 * exist only in VOTERS and VOTES and are added to the file's counts when read. Both vote handlers
 * are synchronized. Answers carry status 1, or 0 with a msg, except the map answers, which wrap a
 * result array, and the exit, shop and bus-stop routes, which return bare arrays.
 */
final class SubwayServer {

	private static final String TRAIN = "webservice.wisesz.com/service/gettraininfo.asmx/";
	private static final String VOTE = "webservice.wisesz.com/service/getvotesinfo.asmx/";
	/** Bus stops within this many metres of a station are its bus stops. */
	private static final int BUS_RADIUS = 500;
	/** findNearTraffic lists facilities within this many metres. */
	private static final int NEAR_RADIUS = 1000;
	/** Votes cast while the server runs: voteid -> device ids; voteitemid -> votes added. */
	private static final Map<String, Set<String>> VOTERS = new HashMap<String, Set<String>>();
	private static final Map<String, Integer> VOTES = new HashMap<String, Integer>();

	private SubwayServer() {
	}

	static void register() {
		Backend.route("sztv.example/subway/station/getstation", r -> station(r.param("line_id"), num(r.param("lat")), num(r.param("lng")), "1".equals(r.param("order"))));
		Backend.route("sztv.example/subway/timecard/index", r -> timecard(r.param("line_id"), r.param("station_id"), "1".equals(r.param("direct"))));
		Backend.route("sztv.example/subway/price/index", r -> price(r.param("start_id"), r.param("end_id")));
		Backend.route(TRAIN + "getExits", r -> listOf("exits", r.param("F_StationID")));
		Backend.route(TRAIN + "getShopMessage", r -> listOf("shops", r.param("F_StationID")));
		Backend.route(TRAIN + "getBusStopMessage", r -> busStops(r.param("F_StationID")));
		Backend.route("sztv.example/sztv/getTrainNews", r -> news());
		Backend.route("sztv.example/sztv/getIndexImg", r -> loading(r.param("appName")));
		Backend.route("sztv.example/api/bike/skin/getSkinList", r -> skins(r.param("hvga")));
		Backend.route("sztv.example/api/bike/skin/checkSkinStatus", r -> skinStatus(r.param("hvga")));
		Backend.route("sztv.example/api/bike/skin/getSkinProgram", r -> skinProgram(r.param("pid"), r.param("hvga")));
		Backend.route("sztv.example/api/bike/bike/selectPubicBicycleList", SubwayServer::bicycles);
		Backend.route("sztv.example/api/bike/bike/findNearTraffic", r -> nearTraffic(num(r.param("Lat")), num(r.param("Lng")), r.param("type")));
		Backend.route(VOTE + "getListVoteid", r -> votes(r.param("deviceid"), r.param("density"), null));
		Backend.route(VOTE + "getVoteid", r -> votes(r.param("deviceid"), r.param("density"), r.param("voteid")));
		Backend.route(VOTE + "mobileVote", r -> vote(r.param("voteid"), r.param("voteitemid"), r.param("deviceid")));
		Backend.route("sztv.example/api/map/map/getPoiNameByKeyword", r -> poi(r.param("city"), r.param("keyword")));
		Backend.route("sztv.example/api/map/map/getBusBigCity", r -> busRoute(r.param("city"), r.param("orig"), r.param("dest")));
	}

	private static JsonObject data() throws java.io.IOException {
		return JsonParser.parseString(Backend.data("subway.json")).getAsJsonObject();
	}

	private static double num(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	private static String s(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static JsonObject answer(int status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		if (msg != null) {
			o.addProperty("msg", msg);
		}
		return o;
	}

	/** Great-circle distance in metres. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	private static int distance(double lat, double lng, JsonObject p) {
		return distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
	}

	/** getstation's position comes as the client converts it (BaiduMapUtil.changeToGps): the station is measured in that system too. */
	private static int gpsDistance(double lat, double lng, JsonObject p) {
		double[] gps = BaiduMapUtil.changeToGps(s(p, "lat"), s(p, "lng"));
		return distance(lat, lng, gps[0], gps[1]);
	}

	private static JsonObject line(JsonObject data, String lineId) {
		for (JsonElement l : data.getAsJsonArray("lines")) {
			if (s(l.getAsJsonObject(), "line_id").equals(lineId)) {
				return l.getAsJsonObject();
			}
		}
		return null;
	}

	private static List<String> ids(JsonObject line) {
		List<String> ids = new ArrayList<String>();
		line.getAsJsonArray("stations").forEach(e -> ids.add(e.getAsString()));
		return ids;
	}

	/** The line's stations in the asked order with their distance from (lat, lng); a blank line id takes the line of the nearest station. */
	private static String station(String lineId, double lat, double lng, boolean reverse) throws Exception {
		JsonObject data = data(), stations = data.getAsJsonObject("stations");
		if (lineId == null || lineId.isEmpty()) {
			int best = Integer.MAX_VALUE;
			for (JsonElement l : data.getAsJsonArray("lines")) {
				for (String id : ids(l.getAsJsonObject())) {
					int d = gpsDistance(lat, lng, stations.getAsJsonObject(id));
					if (d < best) {
						best = d;
						lineId = s(l.getAsJsonObject(), "line_id");
					}
				}
			}
		}
		JsonObject line = line(data, lineId);
		if (line == null) {
			return answer(0, "线路不存在").toString();
		}
		List<String> ids = ids(line);
		if (reverse) {
			java.util.Collections.reverse(ids);
		}
		JsonArray list = new JsonArray();
		String nearest = null;
		int best = Integer.MAX_VALUE;
		for (String id : ids) {
			JsonObject st = stations.getAsJsonObject(id), o = new JsonObject();
			int d = gpsDistance(lat, lng, st);
			o.addProperty("station_id", id);
			o.addProperty("station_name", s(st, "name"));
			o.addProperty("distance", d);
			list.add(o);
			if (d < best) {
				best = d;
				nearest = id;
			}
		}
		JsonArray lines = new JsonArray();
		for (JsonElement l : data.getAsJsonArray("lines")) {
			JsonObject o = new JsonObject();
			o.add("line_id", l.getAsJsonObject().get("line_id"));
			o.add("line_name", l.getAsJsonObject().get("line_name"));
			lines.add(o);
		}
		JsonObject o = answer(1, null);
		o.addProperty("line_id", lineId);
		o.add("line_name", line.get("line_name"));
		o.addProperty("nearest", nearest);
		o.add("lines", lines);
		o.add("station", list);
		return o.toString();
	}

	/** First and last train at the station: the line's times plus the minutes per stop from the terminus the train leaves. */
	private static String timecard(String lineId, String stationId, boolean reverse) throws Exception {
		JsonObject line = line(data(), lineId);
		List<String> ids = line == null ? new ArrayList<String>() : ids(line);
		int index = ids.indexOf(stationId);
		if (index < 0) {
			return answer(0, "该站不在此线路上").toString();
		}
		// The offset counts stops from the terminus the train starts at, times the line's minutes
		// per stop; for example, index 2 of 10 stations at 3 minutes gives 6 minutes forward, or
		// (10-1-2)*3 = 21 minutes in reverse, and plus wraps the result past midnight.
		int offset = (reverse ? ids.size() - 1 - index : index) * line.get("minutes").getAsInt();
		JsonObject o = answer(1, null);
		o.addProperty("first", plus(s(line, "first"), offset));
		o.addProperty("last", plus(s(line, "last"), offset));
		return o.toString();
	}

	private static String plus(String hhmm, int minutes) {
		int t = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3)) + minutes;
		return String.format("%02d:%02d", t / 60 % 24, t % 60);
	}

	/** Fare by the fewest stops between the two stations over all lines: 2 yuan up to 4 stops, 1 more for each further 4. */
	private static String price(String start, String end) throws Exception {
		JsonObject data = data();
		Map<String, Set<String>> next = new HashMap<String, Set<String>>();
		for (JsonElement l : data.getAsJsonArray("lines")) {
			List<String> ids = ids(l.getAsJsonObject());
			for (int i = 0; i < ids.size(); i++) {
				next.computeIfAbsent(ids.get(i), k -> new HashSet<String>());
				if (i > 0) {
					next.get(ids.get(i)).add(ids.get(i - 1));
					next.get(ids.get(i - 1)).add(ids.get(i));
				}
			}
		}
		if (!next.containsKey(start) || !next.containsKey(end)) {
			return answer(0, "站点不存在").toString();
		}
		if (start.equals(end)) {
			return answer(0, "起点与终点相同").toString();
		}
		// Breadth-first search over a graph that links neighbouring stations of every line, so a
		// change of line counts as an ordinary stop and stops holds the fewest stops to every
		// reachable station.
		Map<String, Integer> stops = new HashMap<String, Integer>();
		stops.put(start, 0);
		ArrayDeque<String> queue = new ArrayDeque<String>();
		queue.add(start);
		while (!queue.isEmpty()) {
			String id = queue.poll();
			for (String n : next.get(id)) {
				if (stops.putIfAbsent(n, stops.get(id) + 1) == null) {
					queue.add(n);
				}
			}
		}
		JsonObject o = answer(1, null);
		o.addProperty("stops", stops.get(end));
		// For example, 4 stops gives 2 + 3/4 = 2 yuan and 5 stops gives 2 + 4/4 = 3.
		o.addProperty("price", 2 + (stops.get(end) - 1) / 4);
		return o.toString();
	}

	/** The station's entries of a table keyed by station id ([] when it has none). */
	private static String listOf(String table, String stationId) throws Exception {
		JsonObject data = data();
		if (stationId == null || !data.getAsJsonObject("stations").has(stationId)) {
			return "[]";
		}
		JsonElement list = data.getAsJsonObject(table).get(stationId);
		return list == null ? "[]" : list.toString();
	}

	private static String busStops(String stationId) throws Exception {
		JsonObject data = data();
		JsonObject st = stationId == null ? null : data.getAsJsonObject("stations").getAsJsonObject(stationId);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : st == null ? new JsonArray() : data.getAsJsonArray("busstops")) {
			JsonObject b = e.getAsJsonObject();
			int d = distance(st.get("lat").getAsDouble(), st.get("lng").getAsDouble(), b);
			if (d <= BUS_RADIUS) {
				JsonObject o = new JsonObject();
				o.add("F_StopName", b.get("name"));
				o.add("F_Lines", b.get("lines"));
				o.addProperty("F_Distance", d);
				list.add(o);
			}
		}
		list.sort(Comparator.comparingInt(o -> o.get("F_Distance").getAsInt()));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return out.toString();
	}

	/** Incidents that have not ended yet, newest first. */
	private static String news() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data().getAsJsonArray("news")) {
			if (s(e.getAsJsonObject(), "end").compareTo(now) > 0) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		JsonObject o = answer(1, null);
		o.add("list", out);
		return o.toString();
	}

	private static String loading(String appName) throws Exception {
		JsonObject img = appName == null ? null : data().getAsJsonObject("loading").getAsJsonObject(appName);
		if (img == null) {
			return answer(0, "没有闪屏图").toString();
		}
		JsonObject o = answer(1, null);
		o.add("img", img.get("img"));
		o.add("linkurl", img.get("linkurl"));
		return o.toString();
	}

	/** Skins that have an image for the resolution, each with that image. */
	private static String skins(String hvga) throws Exception {
		JsonArray out = new JsonArray();
		for (JsonElement e : data().getAsJsonArray("skins")) {
			JsonObject skin = e.getAsJsonObject();
			if (hvga != null && skin.getAsJsonObject("img").has(hvga)) {
				JsonObject o = new JsonObject();
				o.add("pid", skin.get("pid"));
				o.add("name", skin.get("name"));
				o.add("img", skin.getAsJsonObject("img").get(hvga));
				out.add(o);
			}
		}
		JsonObject o = answer(1, null);
		o.add("list", out);
		return o.toString();
	}

	/** The skin in use, when it has an image for the resolution. */
	private static String skinStatus(String hvga) throws Exception {
		for (JsonElement e : data().getAsJsonArray("skins")) {
			JsonObject skin = e.getAsJsonObject();
			if (skin.get("current").getAsBoolean() && hvga != null && skin.getAsJsonObject("img").has(hvga)) {
				JsonObject o = answer(1, null);
				o.add("pid", skin.get("pid"));
				return o.toString();
			}
		}
		return answer(0, "当前无可用皮肤").toString();
	}

	private static String skinProgram(String pid, String hvga) throws Exception {
		for (JsonElement e : data().getAsJsonArray("skins")) {
			JsonObject skin = e.getAsJsonObject();
			if (s(skin, "pid").equals(pid) && hvga != null && skin.getAsJsonObject("img").has(hvga)) {
				JsonObject o = answer(1, null);
				o.add("list", skin.get("programs"));
				return o.toString();
			}
		}
		return answer(0, "皮肤不存在").toString();
	}

	/** The city's stations within distance metres, nearest first; startNumber..endNumber (from 1, inclusive) of them. */
	private static String bicycles(Backend.Request r) throws Exception {
		double lat = num(r.param("Lat")), lng = num(r.param("Lng"));
		int radius = (int) num(r.param("distance")), from = (int) num(r.param("startNumber")), to = (int) num(r.param("endNumber"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data().getAsJsonArray("bicycles")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			int d = distance(lat, lng, b);
			if (s(b, "cityId").equals(r.param("cityId")) && d <= radius) {
				b.remove("cityId");
				b.addProperty("distance", d);
				list.add(b);
			}
		}
		list.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
		JsonArray out = new JsonArray();
		for (int i = Math.max(from, 1); i <= Math.min(to, list.size()); i++) {
			out.add(list.get(i - 1));
		}
		JsonObject o = answer(1, null);
		o.addProperty("count", list.size());
		o.add("list", out);
		return o.toString();
	}

	/** Facilities within NEAR_RADIUS, nearest first: type 1 subway stations, 2 bicycle stations, 3 bus stops, any other all three. */
	private static String nearTraffic(double lat, double lng, String type) throws Exception {
		JsonObject data = data();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("stations").entrySet()) {
			addNear(list, "1", type, lat, lng, e.getValue().getAsJsonObject());
		}
		data.getAsJsonArray("bicycles").forEach(e -> addNear(list, "2", type, lat, lng, e.getAsJsonObject()));
		data.getAsJsonArray("busstops").forEach(e -> addNear(list, "3", type, lat, lng, e.getAsJsonObject()));
		list.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		JsonObject o = answer(1, null);
		o.add("list", out);
		return o.toString();
	}

	private static void addNear(List<JsonObject> list, String kind, String type, double lat, double lng, JsonObject p) {
		int d = distance(lat, lng, p);
		boolean all = !"1".equals(type) && !"2".equals(type) && !"3".equals(type);
		if (d <= NEAR_RADIUS && (all || kind.equals(type))) {
			JsonObject o = new JsonObject();
			o.add("name", p.get("name"));
			o.addProperty("type", kind);
			o.add("lat", p.get("lat"));
			o.add("lng", p.get("lng"));
			o.addProperty("distance", d);
			list.add(o);
		}
	}

	/** All votes, or the one asked with its items; the image for the density, and whether this device has voted. */
	private static synchronized String votes(String deviceId, String density, String voteId) throws Exception {
		JsonArray out = new JsonArray();
		for (JsonElement e : data().getAsJsonArray("votes")) {
			JsonObject v = e.getAsJsonObject();
			if (voteId != null && !s(v, "voteid").equals(voteId)) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.add("voteid", v.get("voteid"));
			o.add("title", v.get("title"));
			o.add("img", v.getAsJsonObject("img").get(density));
			o.addProperty("voted", VOTERS.getOrDefault(s(v, "voteid"), new HashSet<String>()).contains(deviceId));
			if (voteId != null) {
				JsonArray items = new JsonArray();
				for (JsonElement i : v.getAsJsonArray("voteitem")) {
					JsonObject item = i.getAsJsonObject().deepCopy();
					item.addProperty("count", item.get("count").getAsInt() + VOTES.getOrDefault(s(item, "voteitemid"), 0));
					items.add(item);
				}
				o.add("voteitem", items);
			}
			out.add(o);
		}
		if (voteId != null && out.size() == 0) {
			return answer(0, "投票不存在").toString();
		}
		JsonObject o = answer(1, null);
		o.add("list", out);
		return o.toString();
	}

	/** One vote per device and vote, for an item of that vote. */
	private static synchronized String vote(String voteId, String itemId, String deviceId) throws Exception {
		for (JsonElement e : data().getAsJsonArray("votes")) {
			JsonObject v = e.getAsJsonObject();
			if (!s(v, "voteid").equals(voteId)) {
				continue;
			}
			for (JsonElement i : v.getAsJsonArray("voteitem")) {
				if (s(i.getAsJsonObject(), "voteitemid").equals(itemId)) {
					if (!VOTERS.computeIfAbsent(voteId, k -> new HashSet<String>()).add(String.valueOf(deviceId))) {
						return answer(0, "您已经投过票了").toString();
					}
					VOTES.merge(itemId, 1, Integer::sum);
					return answer(1, "投票成功").toString();
				}
			}
		}
		return answer(0, "投票项不存在").toString();
	}

	private static List<JsonObject> places(String city) throws Exception {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : JsonParser.parseString(Backend.data("places.json")).getAsJsonArray()) {
			if (city != null && s(e.getAsJsonObject(), "address").contains(city)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** Places of the city whose name or address holds the keyword. */
	private static String poi(String city, String keyword) throws Exception {
		JsonArray out = new JsonArray();
		for (JsonObject p : places(city)) {
			if (keyword != null && !keyword.isEmpty() && (s(p, "name").contains(keyword) || s(p, "address").contains(keyword))) {
				JsonObject o = new JsonObject();
				o.add("name", p.get("name"));
				o.add("address", p.get("address"));
				o.addProperty("point", p.get("lng").getAsString() + "," + p.get("lat").getAsString());
				out.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.add("result", out);
		return o.toString();
	}

	/** One plan per bus line that serves both the stop nearest the origin and the stop nearest the destination (places named exactly). */
	private static String busRoute(String city, String orig, String dest) throws Exception {
		JsonObject from = null, to = null;
		for (JsonObject p : places(city)) {
			from = s(p, "name").equals(orig) ? p : from;
			to = s(p, "name").equals(dest) ? p : to;
		}
		JsonArray out = new JsonArray();
		if (from != null && to != null && from != to) {
			JsonObject a = nearestStop(from), b = nearestStop(to);
			for (String busLine : s(a, "lines").split(",")) {
				if (!s(a, "name").equals(s(b, "name")) && ("," + s(b, "lines") + ",").contains("," + busLine + ",")) {
					int walk = distance(from.get("lat").getAsDouble(), from.get("lng").getAsDouble(), a)
							+ distance(to.get("lat").getAsDouble(), to.get("lng").getAsDouble(), b);
					int ride = distance(a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), b);
					JsonObject o = new JsonObject();
					o.addProperty("start", orig);
					o.addProperty("target", dest);
					o.addProperty("startPoint", s(from, "lng") + "," + s(from, "lat"));
					o.addProperty("targetPoint", s(to, "lng") + "," + s(to, "lat"));
					o.addProperty("routeContent", busLine);
					o.addProperty("distance", walk + ride);
					// walking 4.5 km/h, bus 18 km/h
					o.addProperty("time", (walk * 60 / 4500 + ride * 60 / 18000) + "分钟");
					JsonArray steps = new JsonArray();
					steps.add("从" + orig + "步行至" + s(a, "name"));
					steps.add("乘坐" + busLine + "至" + s(b, "name"));
					steps.add("步行至" + dest);
					o.add("steps", steps);
					o.addProperty("detail", String.join("，", s(a, "name"), busLine, s(b, "name")));
					out.add(o);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("result", out);
		return o.toString();
	}

	private static JsonObject nearestStop(JsonObject place) throws Exception {
		JsonObject best = null;
		for (JsonElement e : data().getAsJsonArray("busstops")) {
			JsonObject b = e.getAsJsonObject();
			if (best == null || distance(place.get("lat").getAsDouble(), place.get("lng").getAsDouble(), b)
					< distance(place.get("lat").getAsDouble(), place.get("lng").getAsDouble(), best)) {
				best = b;
			}
		}
		return best;
	}
}
