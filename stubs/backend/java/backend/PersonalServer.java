// Stand-in for the user centre's personal endpoints, the order pay servers (bank list, actions, UnionPay/WeChat gateways) and the update server.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PersonalServer {

	private static final String SALT = "sztv_sign_key";
	private static JsonObject data;
	/** recharge order_sn -> {userId, money, paid} */
	private static final Map<String, JsonObject> ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());

	private PersonalServer() {
	}

	static void register() {
		ucenter("user/info", (user, r) -> {
			JsonObject info = new JsonObject();
			info.add("userId", user.get("userId"));
			info.add("userName", user.get("userName"));
			info.add("phone", user.get("phone"));
			JsonObject personal = personal(user);
			info.add("avatar", personal.get("avatar"));
			info.add("reset_secret_question", personal.get("reset_secret_question"));
			int favorites = 0;
			for (Map.Entry<String, JsonElement> group : personal.getAsJsonObject("favorites").entrySet()) {
				favorites += group.getValue().getAsJsonArray().size();
			}
			info.addProperty("favorites", String.valueOf(favorites));
			return ok(info);
		});
		ucenter("user/deposit", (user, r) -> {
			JsonObject personal = personal(user);
			String pwd = personal.get("paypassword").getAsString();
			JsonObject money = new JsonObject();
			money.add("user_money", personal.get("user_money"));
			money.addProperty("isopen", pwd.isEmpty() ? 0 : 1);
			money.addProperty("paypassword", pwd.isEmpty() ? "" : md5(pwd + SALT));
			return ok(money);
		});
		ucenter("user/paypassword", (user, r) -> {
			String pwd = r.param("paypassword");
			if (pwd == null || !pwd.matches("\\d{6}")) {
				return error("1", "支付密码须为6位数字");
			}
			personal(user).addProperty("paypassword", pwd);
			return ok(null);
		});
		ucenter("user/bindmobile", (user, r) -> {
			String mobile = r.param("mobile");
			if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
				return error("1", "手机号码格式不正确");
			}
			user.addProperty("phone", mobile);
			return ok(null);
		});
		ucenter("user/statement", (user, r) -> {
			// records grouped by month, newest month first, with the month's recharge and expense sums
			TreeMap<String, JsonArray> months = new TreeMap<String, JsonArray>();
			for (JsonElement e : personal(user).getAsJsonArray("records")) {
				String month = e.getAsJsonObject().get("time").getAsString().substring(0, 7);
				months.computeIfAbsent(month, k -> new JsonArray()).add(e);
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonArray> m : months.descendingMap().entrySet()) {
				BigDecimal recharge = BigDecimal.ZERO, expend = BigDecimal.ZERO;
				for (JsonElement e : m.getValue()) {
					BigDecimal money = new BigDecimal(e.getAsJsonObject().get("money").getAsString());
					if (money.signum() > 0) {
						recharge = recharge.add(money);
					} else {
						expend = expend.subtract(money);
					}
				}
				JsonObject statement = new JsonObject();
				statement.addProperty("month", m.getKey());
				statement.addProperty("recharge", recharge.toPlainString());
				statement.addProperty("expend", expend.toPlainString());
				statement.add("list", m.getValue());
				list.add(statement);
			}
			return ok(list);
		});
		ucenter("favorite/list", (user, r) -> {
			JsonObject favorites = personal(user).getAsJsonObject("favorites");
			JsonObject answer = favorites.deepCopy();
			JsonObject count = new JsonObject();
			for (String group : new String[] { "normal", "video", "image" }) {
				count.addProperty(group, String.valueOf(favorites.getAsJsonArray(group).size()));
			}
			answer.add("count", count);
			return ok(answer);
		});
		ucenter("favorite/delete", (user, r) -> {
			JsonObject favorites = personal(user).getAsJsonObject("favorites");
			JsonArray group = r.param("group") == null ? null : favorites.getAsJsonArray(r.param("group"));
			for (int i = 0; group != null && i < group.size(); i++) {
				if (group.get(i).getAsJsonObject().get("newsid").getAsString().equals(r.param("newsid"))) {
					group.remove(i);
					return ok(null);
				}
			}
			return error("1", "收藏不存在");
		});
		ucenter("recharge/create", (user, r) -> {
			BigDecimal money;
			try {
				money = new BigDecimal(r.param("money"));
			} catch (RuntimeException e) {
				money = BigDecimal.ZERO;
			}
			if (money.signum() <= 0) {
				return error("1", "充值金额不正确");
			}
			JsonObject order = new JsonObject();
			order.add("userId", user.get("userId"));
			order.addProperty("money", money.toPlainString());
			order.addProperty("paid", false);
			String orderSn;
			synchronized (ORDERS) {
				orderSn = "R" + (20140000 + ORDERS.size() + 1);
				ORDERS.put(orderSn, order);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("order_sn", orderSn);
			return ok(answer);
		});

		// pay methods of an order: recharge orders (R...) exist here; other orders (4... bus tickets) may also use the balance
		Backend.route("sztv.example/pay/bank/list", r -> {
			String orderSn = r.param("order_sn");
			boolean recharge = orderSn != null && ORDERS.containsKey(orderSn);
			if (!recharge && !isTicketOrder(orderSn)) {
				return error("1", "订单不存在");
			}
			JsonObject bank = new JsonObject();
			bank.add("list", data().get("pay_methods"));
			bank.addProperty("use_balance", recharge ? 0 : 1);
			return ok(bank);
		});
		Backend.route("sztv.example/pay/action/list", r -> isTicketOrder(r.param("order_sn"))
				? ok(data().get("actions")) : error("1", "订单不存在"));
		Backend.route("sztv.example/pay/action/bind", r -> {
			String actionId = r.param("action_id");
			BigDecimal discount = "0".equals(actionId) ? BigDecimal.ZERO : null;
			for (JsonElement e : data().getAsJsonArray("actions")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(actionId)) {
					discount = e.getAsJsonObject().get("discount").getAsBigDecimal();
				}
			}
			if (!isTicketOrder(r.param("order_sn")) || discount == null) {
				return "{\"errorCode\":1,\"errorMsg\":\"活动不存在\"}";
			}
			BusTicketServer.discount(r.param("order_sn"), discount);
			return "{\"errorCode\":0,\"errorMsg\":\"\"}";
		});

		// payment gateways: they hand out a trade number for a known order; nothing is ever paid through them
		Backend.route("pay.example/api/sanpay/purchase", r -> payable(r.param("OrderNum")) ? "20" + digits(r.param("OrderNum")) : "");
		Backend.route("pay.example/api/wxpay/getpreid", r -> {
			JsonObject answer = new JsonObject();
			if (!payable(r.param("OrderNum"))) {
				answer.addProperty("status", 0);
				answer.addProperty("msg", "订单不存在");
				return answer.toString();
			}
			JsonObject prepay = new JsonObject();
			prepay.addProperty("prepayid", "wx" + digits(r.param("OrderNum")));
			answer.addProperty("status", 1);
			answer.add("data", prepay);
			return answer.toString();
		});

		// update server: the client's version against the latest one in personal.json
		Backend.route("content.update-host.example/main/checkupdate/index", r -> {
			Map<String, String> form = Backend.parseQuery(new String(r.body, StandardCharsets.UTF_8),
					new HashMap<String, String>(r.params));
			if (!"0".equals(form.get("platform")) || !"0".equals(form.get("app"))) {
				return error("1", "不支持的平台");
			}
			JsonObject update = data().getAsJsonObject("update");
			String version = form.get("version") == null ? "" : form.get("version");
			JsonObject answer = new JsonObject();
			answer.add("download_url", update.get("download_url"));
			answer.add("intro", update.get("intro"));
			answer.addProperty("update_level", compare(version, update.get("force_below").getAsString()) < 0 ? "1" : "0");
			answer.addProperty("need_update", compare(version, update.get("version").getAsString()) < 0 ? "1" : "0");
			return ok(answer);
		});
		Backend.route("content.update-host.example/download/*", r -> {
			JsonObject update = data().getAsJsonObject("update");
			if (!update.get("download_url").getAsString().endsWith(r.path)) {
				throw new IllegalArgumentException("no such file " + r.path);
			}
			// The download here is generated, not a real package: apk_size bytes that open with
			// the ZIP local-file signature and continue with each index times 31 cut to a byte, so
			// a client gets a file of the expected length and head, while a real update server
			// sends the actual package.
			byte[] apk = new byte[update.get("apk_size").getAsInt()];
			byte[] head = { 'P', 'K', 3, 4 };
			for (int i = 0; i < apk.length; i++) {
				apk[i] = i < head.length ? head[i] : (byte) (i * 31);
			}
			return apk;
		});
	}

	/** Test hook: marks a recharge order paid and credits the user's balance, as the bank's notice would. */
	public static void payRecharge(String orderSn) throws Exception {
		JsonObject order = ORDERS.get(orderSn);
		JsonObject personal = personal(UserCentre.byId(order.get("userId").getAsString()));
		BigDecimal money = new BigDecimal(personal.get("user_money").getAsString()).add(new BigDecimal(order.get("money").getAsString()));
		personal.addProperty("user_money", money.setScale(2).toPlainString());
		order.addProperty("paid", true);
	}

	/** The amount of a recharge order, or null: the CITIC order endpoint (CyberPayServer) asks it. */
	static String rechargeAmount(String orderSn) {
		JsonObject order = ORDERS.get(orderSn);
		return order == null ? null : new BigDecimal(order.get("money").getAsString()).setScale(2).toPlainString();
	}

	/** The favourite groups (normal/video/image) of a user; NewsServer's favourite check/add/remove use them under this class's lock. */
	static JsonObject favorites(String userId) throws Exception {
		return personal(UserCentre.byId(userId)).getAsJsonObject("favorites");
	}

	private interface UserRoute {
		Object answer(JsonObject user, Backend.Request request) throws Exception;
	}

	/** A user-centre endpoint: userId must be a user of UserCentre and sign its salted MD5. */
	private static void ucenter(String path, UserRoute route) {
		Backend.route("sztv.example/ucenter/" + path, r -> {
			String userId = r.param("userId");
			JsonObject user = userId == null ? null : UserCentre.byId(userId);
			if (user == null || !md5(userId + SALT).equals(r.param("sign"))) {
				return error("2", "请重新登录");
			}
			synchronized (PersonalServer.class) {
				return route.answer(user, r);
			}
		});
	}

	private static synchronized JsonObject data() throws Exception {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("personal.json")).getAsJsonObject();
		}
		return data;
	}

	private static JsonObject personal(JsonObject user) throws Exception {
		return data().getAsJsonObject("users").getAsJsonObject(user.get("userId").getAsString());
	}

	private static boolean isTicketOrder(String orderSn) {
		return BusTicketServer.payable(orderSn) != null;
	}

	private static boolean payable(String orderSn) {
		return orderSn != null && (ORDERS.containsKey(orderSn) || isTicketOrder(orderSn));
	}

	private static String digits(String orderSn) {
		return String.format("%012d", Math.abs((long) orderSn.hashCode()));
	}

	/** Compares dotted version numbers ("2.0" < "2.1" < "2.10"); "" is the lowest. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static String ok(JsonElement payload) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", "0");
		answer.addProperty("errorMsg", "");
		answer.add("data", payload);
		return answer.toString();
	}

	private static String error(String code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", code);
		answer.addProperty("errorMsg", message);
		answer.add("data", null);
		return answer.toString();
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
