// Stand-in for the water server (water.sztv.example: household queries, prices, notices, payment sites, news, device notices) and the bound water accounts of sztv.example.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class WaterServer {
	private static final String HOST = "water.sztv.example/";
	private static JsonObject data;
	/** userId -> bound household numbers */
	private static final Map<String, Set<String>> ACCOUNTS = new HashMap<String, Set<String>>();

	private WaterServer() {
	}

	static void register() {
		Backend.route(HOST + "api.php", WaterServer::api);
		Backend.route(HOST + "news/Clientview/*", r -> {
			JsonObject a = find("articles", "newsId", last(r.path));
			if (a == null) {
				throw new IOException("no article " + r.path);
			}
			return page(a, "<h3>" + s(a, "title") + "</h3><p>" + s(a, "date") + "</p><p>" + s(a, "text") + "</p>");
		});
		Backend.route(HOST + "waterQuery/getaddress", r -> {
			JsonObject h = household(r.param("uid"));
			if (h == null) {
				return answer("1", "户号不存在", null);
			}
			JsonObject d = new JsonObject();
			d.add("address", h.get("address"));
			return answer("0", "", d);
		});
		Backend.route(HOST + "waterquery/payRecord", r -> records(r, "reads"));
		Backend.route(HOST + "waterQuery/arrearagerecord", r -> records(r, "arrears"));
		Backend.route(HOST + "waterQuery/waterprice", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : data().getAsJsonArray("prices")) {
				JsonObject p = new JsonObject();
				p.add("type", e.getAsJsonObject().get("type"));
				p.add("price", e.getAsJsonObject().get("price"));
				list.add(p);
			}
			return answer("0", "", list);
		});
		Backend.route(HOST + "waterQuery/shuizhilist", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : data().getAsJsonArray("notices")) {
				if (s(e.getAsJsonObject(), "type").equals(r.param("type"))) {
					found.add(e.getAsJsonObject());
				}
			}
			found.sort((a, b) -> s(b, "date").compareTo(s(a, "date")));
			JsonArray list = new JsonArray();
			for (JsonObject n : found) {
				JsonObject item = new JsonObject();
				item.add("title", n.get("title"));
				item.add("date", n.get("date"));
				item.addProperty("detail", "http://" + HOST + "waterQuery/shuizhi/" + s(n, "id") + ".html");
				list.add(item);
			}
			JsonObject answer = new JsonObject();
			answer.add("data", list);
			return answer.toString();
		});
		Backend.route(HOST + "waterQuery/shuizhi/*", r -> {
			JsonObject n = find("notices", "id", last(r.path));
			if (n == null) {
				throw new IOException("no notice " + r.path);
			}
			return page(n, "<h3>" + s(n, "title") + "</h3><p>" + s(n, "text") + "</p>");
		});
		Backend.route(HOST + "waterQuery/wangdian", WaterServer::sites);
		Backend.route(HOST + "search", WaterServer::deviceNotice);
		for (String action : new String[] { "createaccount", "deleteaccount", "selectaccount" }) {
			Backend.route("sztv.example/urecord/waterAffair/" + action, WaterServer::account);
		}
	}

	private static synchronized Object api(Backend.Request r) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", 0);
		if ("GetChannelList".equals(r.param("method"))) {
			answer.add("list", data().getAsJsonArray("channels"));
		} else if ("GetNewsListByChannelId".equals(r.param("method"))) {
			if (find("channels", "channelId", r.param("channelId")) == null) {
				answer.addProperty("errorCode", 1);
				return answer.toString();
			}
			int per = Integer.parseInt(r.param("numPerPage"));
			int page = Integer.parseInt(r.param("requiredPage"));
			JsonArray list = new JsonArray();
			int i = 0;
			for (JsonElement e : data().getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (s(a, "channelId").equals(r.param("channelId")) && i++ >= (page - 1) * per && list.size() < per) {
					JsonObject item = new JsonObject();
					item.add("newsId", a.get("newsId"));
					item.add("title", a.get("title"));
					item.add("content", a.get("text"));
					item.add("date", a.get("date"));
					item.addProperty("videoAndriodURL", "");
					item.add("image", JsonNull.INSTANCE);
					list.add(item);
				}
			}
			answer.add("list", list);
		} else {
			answer.addProperty("errorCode", 9);
		}
		return answer.toString();
	}

	/** Pay records ("reads") or arrears of a household, each billed from its meter readings. */
	private static Object records(Backend.Request r, String kind) throws IOException {
		JsonObject h = household(r.param("uid"));
		if (h == null) {
			return answer("1", "户号不存在", null);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : h.getAsJsonArray(kind)) {
			JsonObject rec = e.getAsJsonObject();
			double[] bill = bill(rec.get("end").getAsInt() - rec.get("start").getAsInt());
			JsonObject item = new JsonObject();
			item.addProperty("money", money(bill[0] + bill[1]));
			if ("arrears".equals(kind)) {
				item.add("month", rec.get("month"));
			} else {
				item.add("date", rec.get("date"));
				JsonArray detail = new JsonArray();
				detail.add(row("缴费日期", s(rec, "date")));
				detail.add(row("表码", rec.get("start") + "-" + rec.get("end")));
				detail.add(row("用水量(吨)", String.valueOf(rec.get("end").getAsInt() - rec.get("start").getAsInt())));
				detail.add(row("水费(元)", money(bill[0])));
				detail.add(row("污水处理费(元)", money(bill[1])));
				detail.add(row("合计(元)", money(bill[0] + bill[1])));
				detail.add(row("缴费方式", s(rec, "payType")));
				item.add("detail", detail);
			}
			list.add(item);
		}
		return answer("0", "", list);
	}

	/** {water fee by the residential tiers, sewage fee} of a volume in tons. */
	private static double[] bill(int tons) throws IOException {
		double water = 0, sewage = 0;
		int done = 0;
		for (JsonElement e : data().getAsJsonArray("prices")) {
			JsonObject p = e.getAsJsonObject();
			double price = Double.parseDouble(s(p, "price"));
			if (p.has("sewage")) {
				sewage = tons * price;
			} else if (!p.has("other")) {
				int upTo = p.has("upTo") ? Math.min(tons, p.get("upTo").getAsInt()) : tons;
				water += Math.max(0, upTo - done) * price;
				done = Math.max(done, upTo);
			}
		}
		return new double[] { water, sewage };
	}

	/** Sites within 500/1000/2000 m (distance "1"/"2"/"3") of P_Lat/P_Lng, nearest first; the nearest is F_isNear 1. */
	private static Object sites(Backend.Request r) throws IOException {
		JsonArray list = new JsonArray();
		double lat, lng;
		try {
			lat = Double.parseDouble(r.param("P_Lat"));
			lng = Double.parseDouble(r.param("P_Lng"));
		} catch (RuntimeException e) {
			return list.toString();
		}
		int radius = "1".equals(r.param("distance")) ? 500 : "3".equals(r.param("distance")) ? 2000 : 1000;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : data().getAsJsonArray("sites")) {
			JsonObject s = e.getAsJsonObject();
			double d = metres(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
			if (d <= radius) {
				JsonObject site = new JsonObject();
				site.add("P_PointID", s.get("id"));
				site.add("P_PointName", s.get("name"));
				site.add("P_PointAddress", s.get("address"));
				site.add("P_PointTel", s.get("tel"));
				site.add("P_Lat", s.get("lat"));
				site.add("P_Lng", s.get("lng"));
				site.addProperty("P_PointDistance", Math.round(d));
				found.add(site);
			}
		}
		found.sort((a, b) -> Double.compare(a.get("P_PointDistance").getAsDouble(), b.get("P_PointDistance").getAsDouble()));
		for (JsonObject site : found) {
			site.addProperty("F_isNear", list.size() == 0 ? 1 : 0);
			list.add(site);
		}
		return list.toString();
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** GetDeviceNotice: the arrears notice of household user_id; an empty list when it owes nothing. */
	private static Object deviceNotice(Backend.Request r) throws IOException {
		JsonObject answer = new JsonObject();
		JsonObject h = household(r.param("user_id"));
		if (!"GetDeviceNotice".equals(r.param("method")) || h == null) {
			answer.addProperty("errorCode", 1);
			answer.addProperty("errorMessage", "户号不存在");
			return answer.toString();
		}
		JsonArray list = new JsonArray();
		JsonArray arrears = h.getAsJsonArray("arrears");
		if (arrears.size() > 0) {
			double sum = 0;
			StringBuilder months = new StringBuilder();
			for (JsonElement e : arrears) {
				JsonObject a = e.getAsJsonObject();
				double[] bill = bill(a.get("end").getAsInt() - a.get("start").getAsInt());
				sum += bill[0] + bill[1];
				months.append(months.length() == 0 ? "" : "、").append(s(a, "month"));
			}
			JsonObject notice = new JsonObject();
			notice.addProperty("content", "尊敬的用户：您的户号" + s(h, "uid") + "有" + arrears.size() + "期水费未缴（" + months
					+ "），合计" + money(sum) + "元，请及时缴纳。");
			list.add(notice);
		}
		answer.addProperty("errorCode", 0);
		answer.add("list", list);
		return answer.toString();
	}

	/** create/delete/select the household numbers a signed-in user has bound. */
	private static synchronized Object account(Backend.Request r) throws Exception {
		String uid = String.valueOf(r.param("uid"));
		if (UserCentre.byId(uid) == null || !md5(uid + "sztv_sign_key").equals(r.param("sign"))) {
			return answer("1", "请先登录", null);
		}
		Set<String> bound = ACCOUNTS.get(uid);
		if (bound == null) {
			bound = new LinkedHashSet<String>();
			ACCOUNTS.put(uid, bound);
		}
		String account = r.param("account");
		if (r.path.endsWith("createaccount")) {
			if (household(account) == null) {
				return answer("1", "户号不存在", null);
			}
			bound.add(account);
		} else if (r.path.endsWith("deleteaccount")) {
			bound.remove(account);
		} else {
			JsonArray list = new JsonArray();
			for (String a : bound) {
				JsonObject item = new JsonObject();
				item.addProperty("account", a);
				item.add("address", household(a).get("address"));
				list.add(item);
			}
			return answer("0", "", list);
		}
		return answer("0", "", null);
	}

	private static String answer(String code, String message, JsonElement d) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", code);
		answer.addProperty("errorMsg", message);
		if (d != null) {
			answer.add("data", d);
		}
		return answer.toString();
	}

	private static JsonObject row(String name, String value) {
		JsonObject row = new JsonObject();
		row.addProperty("name", name);
		row.addProperty("value", value);
		return row;
	}

	private static String money(double yuan) {
		return String.format(Locale.ROOT, "%.2f", yuan);
	}

	private static String page(JsonObject o, String body) {
		return "<html><head><title>" + s(o, "title") + "</title></head><body><div id=\"contid\" class=\"news1\">" + body
				+ "</div></body></html>";
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
	}

	private static String s(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static JsonObject household(String uid) throws IOException {
		return find("households", "uid", uid);
	}

	private static JsonObject find(String kind, String key, String value) throws IOException {
		for (JsonElement e : data().getAsJsonArray(kind)) {
			if (s(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static synchronized JsonObject data() throws IOException {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("water.json")).getAsJsonObject();
		}
		return data;
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
