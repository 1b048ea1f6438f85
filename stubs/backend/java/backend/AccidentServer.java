// Stand-in for the traffic server's accident part (203.0.113.10:4980/api/accident): self-reports per user, their paged history and the claim service points, over data/accident.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AccidentServer {

	private static final String T = "203.0.113.10/api/accident/";
	private static JsonObject data;
	/** Reports by uid, newest first. */
	private static final Map<String, List<JsonObject>> REPORTS = new HashMap<String, List<JsonObject>>();
	private static int nextId = 500;

	private AccidentServer() {
	}

	static void register() {
		Backend.route(T + "claims_list", r -> ok(data().getAsJsonArray("claims")));
		Backend.route(T + "user_history", r -> {
			if (!TrafficServer.signed(r.param("uid"), r.param("sign"))) {
				return error("1", "请先登录");
			}
			List<JsonObject> mine = reports(r.param("uid"));
			int page = Math.max(1, num(r.param("page"))), size = Math.max(1, num(r.param("size")));
			JsonArray list = new JsonArray();
			synchronized (REPORTS) {
				for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
					list.add(mine.get(i));
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("list", list);
			answer.addProperty("total", mine.size());
			answer.addProperty("page", page);
			answer.addProperty("size", size);
			return ok(answer);
		});
		Backend.route(T + "user_sub", r -> {
			String uid = r.param("uid");
			if (!TrafficServer.signed(uid, r.param("sign"))) {
				return error("1", "请先登录");
			}
			// the scene photos and the licence are required and must be files uploaded before; the others are optional
			for (String img : new String[] { "img_fore", "img_back", "img_crash", "img_license" }) {
				if (!TrafficServer.uploaded(r.param(img))) {
					return error("2", "请上传事故照片");
				}
			}
			for (String field : new String[] { "a_plate", "a_phone", "b_plate", "b_phone", "baidu_lat", "baidu_lng", "address" }) {
				if (empty(r.param(field))) {
					return error("3", "请将信息填写完整");
				}
			}
			if (!r.param("a_plate").startsWith("苏E") || r.param("a_plate").length() < 5 || !r.param("b_plate").startsWith("苏E") || r.param("b_plate").length() < 5) {
				return error("4", "仅受理苏E牌照车辆");
			}
			JsonObject a = new JsonObject();
			for (String key : new String[] { "map_type", "baidu_lat", "baidu_lng", "address", "a_plate", "a_phone", "b_plate", "b_phone", "img_fore", "img_back", "img_crash", "img_license", "img_license2", "img_more" }) {
				a.addProperty(key, r.param(key));
			}
			a.addProperty("google_lat", r.param("gps_lat"));
			a.addProperty("google_lng", r.param("gps_lng"));
			add(uid, a, System.currentTimeMillis() / 1000, "1");
			return error("0", "提交成功");
		});
	}

	/** Stores a report of uid with a new id and number; status "1" is 处理中, "2" 已处理 and "3" 转110 (then dealt an hour later). */
	private static void add(String uid, JsonObject a, long addTime, String status) throws Exception {
		List<JsonObject> mine = reports(uid);
		synchronized (REPORTS) {
			int id = ++nextId;
			a.addProperty("id", String.valueOf(id));
			a.addProperty("uid", uid);
			a.addProperty("accident_no", "SZ" + new SimpleDateFormat("yyyyMMdd").format(new Date(addTime * 1000)) + id);
			a.addProperty("add_time", String.valueOf(addTime));
			a.addProperty("status", status);
			boolean dealt = "2".equals(status) || "3".equals(status);
			a.addProperty("deal_admin_id", dealt ? "1" : "");
			a.addProperty("deal_admin", dealt ? "事故快处中心" : "");
			a.addProperty("deal_time", dealt ? String.valueOf(addTime + 3600) : "0");
			mine.add(0, a);
		}
	}

	private static List<JsonObject> reports(String uid) throws Exception {
		data();
		synchronized (REPORTS) {
			return REPORTS.computeIfAbsent(uid, k -> new ArrayList<JsonObject>());
		}
	}

	/** The data file; its history entries seed count reports of a user, oldest first, a step of seconds apart. */
	private static synchronized JsonObject data() throws Exception {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("accident.json")).getAsJsonObject();
			for (JsonElement e : data.getAsJsonArray("history")) {
				JsonObject h = e.getAsJsonObject();
				JsonArray statuses = h.getAsJsonArray("statuses");
				for (int i = 0; i < h.get("count").getAsInt(); i++) {
					JsonObject a = new JsonObject();
					for (String key : new String[] { "address", "a_plate", "a_phone", "b_plate", "b_phone" }) {
						a.add(key, h.get(key));
					}
					add(h.get("uid").getAsString(), a, h.get("first_time").getAsLong() + i * h.get("step").getAsLong(), statuses.get(i % statuses.size()).getAsString());
				}
			}
		}
		return data;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String ok(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", "0");
		answer.addProperty("errorMsg", "");
		answer.add("data", data);
		return answer.toString();
	}

	private static String error(String code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", code);
		answer.addProperty("errorMsg", msg);
		return answer.toString();
	}
}
