// Stand-in for the traffic servers (203.0.113.10:4980 and usercenter.example): reports, nearby lists, streets, favourites, comments, ranks, push settings and uploads, over data/traffic.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TrafficServer {

	private static final String T = "203.0.113.10/", U = "usercenter.example/", FILES = "http://203.0.113.10:4980/uploads/";
	private static final double NEAR = 5000;
	private static JsonObject data;
	private static final List<JsonObject> REPORTS = new ArrayList<JsonObject>();
	private static final List<JsonObject> COMMENTS = new ArrayList<JsonObject>();
	private static final Map<String, Set<String>> FAVOURITES = new HashMap<String, Set<String>>();
	private static final Map<String, String> PUSH_CLOSE = new HashMap<String, String>();
	private static final Map<String, byte[]> UPLOADS = new LinkedHashMap<String, byte[]>();
	private static int nextId = 1000;

	private TrafficServer() {
	}

	static void register() {
		Backend.route(T + "api/traffic/get_traffic_by_location", r -> {
			double lat = num(r.param("baidu_lat")), lng = num(r.param("baidu_lng"));
			double radius = r.param("long") == null ? NEAR : num(r.param("long"));
			String lastId = r.param("last_id") == null ? "" : r.param("last_id");
			JsonArray list = new JsonArray();
			int maxId = 0, unread = 0;
			for (JsonObject t : reports(r.param("cate"))) {
				if (distance(lat, lng, num(t.get("baidu_lat").getAsString()), num(t.get("baidu_lng").getAsString())) > radius) {
					continue;
				}
				int id = t.get("id").getAsInt();
				maxId = Math.max(maxId, id);
				boolean isNew = lastId.isEmpty() || id > (int) num(lastId);
				if (isNew) {
					unread++;
				}
				// a poll (long_type 1) gets only what came after last_id
				if (!"1".equals(r.param("long_type")) || isNew) {
					list.add(t);
				}
			}
			if (maxId == 0) {
				return error(4, "附近没有路况");
			}
			JsonObject notice = data().getAsJsonObject("notice"), answer = new JsonObject();
			answer.addProperty("check_chat_open", notice.get("open").getAsInt());
			answer.add("check_chat_msg", notice.get("msg"));
			answer.add("check_chat_url", notice.get("url"));
			answer.add("check_chat_url_title", notice.get("url_title"));
			answer.add("check_chat_url_content", notice.get("url_content"));
			answer.add("list", list);
			answer.addProperty("max_id", String.valueOf(maxId));
			answer.addProperty("un_read_count", lastId.isEmpty() ? 0 : unread);
			return ok(answer);
		});
		Backend.route(T + "api/traffic/get_traffic_by_street", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject t : reports(r.param("cate"))) {
				if (t.get("street_id").getAsString().equals(r.param("street_id"))) {
					found.add(t);
				}
			}
			return ok(page(found, r.param("page"), r.param("size")));
		});
		user(U + "api/traffic/get_my_traffic_list", (uid, r) -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject t : reports(null)) {
				if (t.get("uid").getAsString().equals(uid)) {
					mine.add(t);
				}
			}
			return ok(page(mine, r.param("page"), r.param("size")));
		});
		user(T + "api/traffic/sub_form", (uid, r) -> {
			if (empty(r.param("content")) && empty(r.param("xf_content")) && empty(r.param("audio"))) {
				return error(1, "请说出或输入路况内容");
			}
			double lat = num(r.param("baidu_lat")), lng = num(r.param("baidu_lng"));
			JsonObject t = post(uid, r);
			t.addProperty("cate", (int) num(r.param("cate")));
			t.addProperty("baidu_lat", r.param("baidu_lat"));
			t.addProperty("baidu_lng", r.param("baidu_lng"));
			t.addProperty("address", r.param("address"));
			t.addProperty("street_id", nearestStreet(lat, lng));
			t.addProperty("user_level", 1);
			for (int i = 1; i <= 3; i++) {
				t.addProperty("img" + i + "_thumb", r.param("img" + i));
			}
			synchronized (REPORTS) {
				REPORTS.add(0, t);
			}
			return error(0, "提交成功");
		});
		Backend.route(T + "api/usercenter/file_upload", r -> {
			Map<String, byte[]> parts = multipart(r);
			String uid = text(parts.get("uid"));
			byte[] file = parts.get("file");
			if (!signed(uid, text(parts.get("sign"))) || file == null || file.length == 0) {
				return "{\"errorCode\":1,\"errorMsg\":\"upload refused\"}";
			}
			boolean image = "image".equals(text(parts.get("filetype")));
			if (image && !isImage(file)) {
				return "{\"errorCode\":2,\"errorMsg\":\"not an image\"}";
			}
			String name;
			synchronized (UPLOADS) {
				name = text(parts.get("category")) + "_" + (UPLOADS.size() + 1) + (image ? ".jpg" : ".mp3");
				UPLOADS.put(name, file);
			}
			return "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{\"url\":\"" + FILES + name + "\"}}";
		});
		Backend.route(T + "uploads/*", r -> {
			byte[] file;
			synchronized (UPLOADS) {
				file = UPLOADS.get(r.path.substring("/uploads/".length()));
			}
			if (file == null) {
				throw new IllegalArgumentException("no such file " + r.path);
			}
			return file;
		});
		Backend.route(T + "api/traffic/get_leaderboard", r -> {
			Map<String, JsonObject> byUser = new LinkedHashMap<String, JsonObject>();
			for (JsonObject t : reports(null)) {
				JsonObject u = byUser.computeIfAbsent(t.get("uid").getAsString(), k -> {
					JsonObject o = new JsonObject();
					o.add("nick", t.get("user_name"));
					o.add("avatar", t.get("avatar"));
					o.addProperty("traffic_count", 0);
					return o;
				});
				u.addProperty("traffic_count", u.get("traffic_count").getAsInt() + 1);
			}
			List<JsonObject> ranks = new ArrayList<JsonObject>(byUser.values());
			ranks.sort(Comparator.comparingInt(o -> -o.get("traffic_count").getAsInt()));
			return ok(page(ranks, r.param("page"), r.param("size")).get("list"));
		});
		Backend.route(T + "api/traffic/search_street", r -> {
			String key = r.param("street_name") == null ? "" : r.param("street_name").trim();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject s : streets()) {
				if (!key.isEmpty() && s.get("name").getAsString().contains(key)) {
					found.add(s);
				}
			}
			return ok(streetList(found));
		});
		Backend.route(T + "api/traffic/get_recommend_street", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject s : streets()) {
				if (s.get("recommend").getAsBoolean()) {
					found.add(s);
				}
			}
			return ok(streetList(found));
		});
		user(T + "api/traffic/get_favorite_street", (uid, r) -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (String id : favourites(uid)) {
				found.add(street(id));
			}
			return ok(streetList(found));
		});
		user(T + "api/traffic/add_favorite_street", (uid, r) -> {
			if (street(r.param("street_id")) == null) {
				return error(1, "路段不存在");
			}
			return favourites(uid).add(r.param("street_id")) ? error(0, "") : error(1, "已收藏该路段");
		});
		user(T + "api/traffic/cancel_favorite_street", (uid, r) -> favourites(uid).remove(r.param("street_id")) ? error(0, "") : error(1, "未收藏该路段"));
		user(U + "api/traffic/set_push_close", (uid, r) -> {
			synchronized (PUSH_CLOSE) {
				PUSH_CLOSE.put(uid, "1".equals(r.param("is_close")) ? "1" : "0");
			}
			return "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":true}";
		});
		user(U + "api/traffic/get_user_setting", (uid, r) -> {
			JsonObject setting = new JsonObject();
			synchronized (PUSH_CLOSE) {
				setting.addProperty("push_close", PUSH_CLOSE.getOrDefault(uid, "0"));
			}
			return ok(setting);
		});
		Backend.route(U + "api/traffic/get_traffic_info", r -> {
			JsonObject t = report(r.param("traffic_id"));
			if (t == null) {
				return error(4, "路况不存在");
			}
			List<JsonObject> comments = new ArrayList<JsonObject>();
			synchronized (COMMENTS) {
				for (JsonObject c : COMMENTS) {
					if (c.get("traffic_id").getAsString().equals(t.get("id").getAsString())) {
						comments.add(c);
					}
				}
			}
			JsonObject info = t.deepCopy(), paged = page(comments, r.param("page"), r.param("size"));
			info.addProperty("audio_second", t.get("audio_second").getAsString());
			info.addProperty("user_level_name", data().getAsJsonObject("levels").get(t.get("user_level").getAsString()).getAsString());
			info.add("total", paged.get("total"));
			info.add("comment_list", paged.get("list"));
			return ok(info);
		});
		user(U + "api/traffic/add_comment", (uid, r) -> {
			if (report(r.param("traffic_id")) == null) {
				return error(1, "路况不存在");
			}
			if (empty(r.param("content")) && empty(r.param("xf_content")) && empty(r.param("audio"))) {
				return error(1, "请说出或输入评论内容");
			}
			JsonObject c = post(uid, r);
			c.addProperty("traffic_id", r.param("traffic_id"));
			synchronized (COMMENTS) {
				COMMENTS.add(0, comment(c));
			}
			return error(0, "评论成功");
		});
		Backend.route("traffic.example/m/traffic/video", r -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>路况视频</title></head><body><h3>路况视频</h3><ul>");
			for (JsonObject s : streets()) {
				int count = 0;
				for (JsonObject t : reports(null)) {
					count += t.get("street_id").getAsString().equals(s.get("id").getAsString()) ? 1 : 0;
				}
				html.append("<li>").append(s.get("name").getAsString()).append("：").append(count).append("条路况</li>");
			}
			return html.append("</ul></body></html>").toString();
		});
	}

	interface UserRoute {
		Object answer(String uid, Backend.Request request) throws Exception;
	}

	/** An endpoint for a signed-in user: uid must be a user and sign its signature. */
	private static void user(String key, UserRoute route) {
		Backend.route(key, r -> signed(r.param("uid"), r.param("sign")) ? route.answer(r.param("uid"), r) : error(1, "请先登录"));
	}

	static boolean signed(String uid, String sign) throws Exception {
		return uid != null && UserCentre.byId(uid) != null && md5(uid + "sztv_sign_key").equals(sign);
	}

	/** Whether url is a file uploaded through file_upload (the accident reports name their photos so). */
	static boolean uploaded(String url) {
		synchronized (UPLOADS) {
			return url != null && url.startsWith(FILES) && UPLOADS.containsKey(url.substring(FILES.length()));
		}
	}

	/** A new report or comment from uid with the request's text, voice and pictures. */
	private static JsonObject post(String uid, Backend.Request r) throws Exception {
		JsonObject user = UserCentre.byId(uid), t = new JsonObject();
		synchronized (TrafficServer.class) {
			t.addProperty("id", String.valueOf(++nextId));
		}
		t.addProperty("uid", Integer.parseInt(uid));
		t.add("user_name", user.get("userName"));
		t.addProperty("avatar", "");
		t.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		t.addProperty("audio", r.param("audio"));
		t.addProperty("audio_second", (int) num(r.param("audio_second")));
		t.addProperty("xf_content", r.param("xf_content"));
		t.addProperty("content", r.param("content"));
		t.addProperty("status", "1");
		for (int i = 1; i <= 3; i++) {
			t.addProperty("img" + i, r.param("img" + i));
		}
		return t;
	}

	/** A comment row in the keys the app reads. */
	private static JsonObject comment(JsonObject c) {
		JsonObject row = new JsonObject();
		row.add("id", c.get("id"));
		row.add("traffic_id", c.get("traffic_id"));
		row.add("send_uid", c.get("uid"));
		row.add("send_uid_name", c.get("user_name"));
		row.add("send_uid_avatar", c.get("avatar"));
		row.add("add_time", c.get("add_time"));
		row.addProperty("audio_second", String.valueOf(c.get("audio_second").getAsInt()));
		row.add("audio_source", c.get("audio"));
		row.add("xf_content", c.get("xf_content"));
		row.add("content", c.get("content"));
		row.add("status", c.get("status"));
		for (int i = 1; i <= 3; i++) {
			row.add("img" + i + "_source", c.get("img" + i));
			row.add("img" + i + "_thumb", c.get("img" + i));
		}
		return row;
	}

	/** Reports newest first, those of the comma list of categories (and uncategorised ones, cate 0) when cates is given. */
	private static List<JsonObject> reports(String cates) throws Exception {
		data();
		Set<String> wanted = cates == null || cates.isEmpty() ? null : new HashSet<String>(Arrays.asList(cates.split(",")));
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (REPORTS) {
			for (JsonObject t : REPORTS) {
				String cate = t.get("cate").getAsString();
				if (wanted == null || wanted.contains(cate) || "0".equals(cate)) {
					out.add(t);
				}
			}
		}
		return out;
	}

	private static JsonObject report(String id) throws Exception {
		for (JsonObject t : reports(null)) {
			if (t.get("id").getAsString().equals(id)) {
				return t;
			}
		}
		return null;
	}

	private static JsonObject page(List<JsonObject> all, String page, String size) {
		int p = Math.max(1, (int) num(page)), s = Math.max(1, (int) num(size));
		JsonArray list = new JsonArray();
		for (int i = (p - 1) * s; i < Math.min(all.size(), p * s); i++) {
			list.add(all.get(i));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("total", all.size());
		answer.add("list", list);
		return answer;
	}

	private static List<JsonObject> streets() throws Exception {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : data().getAsJsonArray("streets")) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject street(String id) throws Exception {
		for (JsonObject s : streets()) {
			if (s.get("id").getAsString().equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static String nearestStreet(double lat, double lng) throws Exception {
		return streets().stream().min(Comparator.comparingDouble(s -> distance(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble())))
				.get().get("id").getAsString();
	}

	private static JsonArray streetList(List<JsonObject> streets) {
		JsonArray list = new JsonArray();
		for (JsonObject s : streets) {
			JsonObject item = new JsonObject();
			item.add("id", s.get("id"));
			item.add("name", s.get("name"));
			list.add(item);
		}
		return list;
	}

	private static Set<String> favourites(String uid) {
		synchronized (FAVOURITES) {
			return FAVOURITES.computeIfAbsent(uid, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
		}
	}

	private static synchronized JsonObject data() throws Exception {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("traffic.json")).getAsJsonObject();
			long now = System.currentTimeMillis() / 1000;
			for (JsonElement e : data.getAsJsonArray("reports")) {
				JsonObject t = e.getAsJsonObject().deepCopy();
				t.addProperty("add_time", String.valueOf(now - 60 * t.remove("minutes_ago").getAsLong()));
				for (String key : new String[] { "avatar", "audio", "xf_content", "img1", "img2", "img3", "img1_thumb", "img2_thumb", "img3_thumb" }) {
					t.addProperty(key, "");
				}
				t.addProperty("audio_second", 0);
				t.addProperty("status", "1");
				REPORTS.add(t);
			}
			for (JsonElement e : data.getAsJsonArray("comments")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				JsonObject user = UserCentre.byId(c.get("send_uid").getAsString());
				c.addProperty("id", String.valueOf(++nextId));
				c.add("uid", c.remove("send_uid"));
				c.add("user_name", user.get("userName"));
				c.addProperty("avatar", "");
				c.addProperty("add_time", String.valueOf(now - 60 * c.remove("minutes_ago").getAsLong()));
				c.addProperty("audio_second", 0);
				c.addProperty("status", "1");
				COMMENTS.add(comment(c));
			}
		}
		return data;
	}

	/** Fields of a multipart/form-data body, by name. */
	private static Map<String, byte[]> multipart(Backend.Request r) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = r.headers.get("content-type");
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).trim()))) {
			int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static boolean isImage(byte[] b) {
		return b.length > 3 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == (byte) 0x89 && b[1] == 'P') || (b[0] == 'G' && b[1] == 'I'));
	}

	private static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String ok(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", "0");
		answer.addProperty("errorMsg", "");
		answer.add("data", data);
		return answer.toString();
	}

	private static String error(int code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", String.valueOf(code));
		answer.addProperty("errorMsg", msg);
		return answer.toString();
	}
}
