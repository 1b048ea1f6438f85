// Stand-in for the coach ticket server (SOAP ticketBuy: cities, stations, runs, orders, order status), the app's coach order and passenger server, its pay gateways and the order detail of the user centre; state from stubs/backend/data/busticket.json kept in memory; payments are declined unless a test sets paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Order, SOAP and payment routes lock on the class and call load(), which parses busticket.json
 * once and rebuilds its seed orders dated from today, registering the unpaid ones with
 * CyberPayServer under "4" plus the order id. Each SOAP ticketBuy call is accepted only if its
 * last argument is the AES of chosen earlier arguments. orderTickets then creates an order with no
 * owner, and order/post binds it to a signed user and gives its amount to CyberPayServer. status()
 * moves unpaid orders past timeout_minutes to 3 and paid orders past departure to 4 when read, and
 * sold() counts seats from orders not in status 3.
 */
public final class BusTicketServer {

	private static final String SALT = "sztv_sign_key";
	private static final String AES_KEY = "sztv#bus@ticket!";
	private static final String ORDER = "content.ticket-portal.example/coach/";
	private static final String PORTAL = "content.city-portal.example/";
	/** Set by a test to let balance payments go through; otherwise the server declines them. */
	public static volatile boolean paid;

	private static JsonObject data;
	private static final Map<String, JsonObject> ORDERS = new LinkedHashMap<String, JsonObject>();
	private static final Random random = new Random();
	private static int seq, contactSeq = 100;

	private BusTicketServer() {
	}

	static void register() {
		Backend.route("203.0.113.10/ticketGDV2Service/services/ticketBuy", BusTicketServer::soap);
		Backend.route("content.service.example/coach/help/getinterval", r -> interval());
		Backend.route(PORTAL + "coach/help/getinterval", r -> interval());
		order("order/post", BusTicketServer::postOrder);
		order("order/list", (user, r) -> {
			JsonArray list = new JsonArray();
			for (JsonObject o : ORDERS.values()) {
				if (user.equals(s(o, "userId")) && !o.has("deleted")) {
					list.add(wire(o));
				}
			}
			return answer(1, null, list);
		});
		Backend.route(ORDER + "order/status", r -> {
			synchronized (BusTicketServer.class) {
				load();
				JsonObject o = ORDERS.get(r.param("order_id"));
				String status = r.param("status");
				if (o == null) {
					return answer(0, "订单不存在", null);
				}
				if (String.valueOf(status(o)).equals(status)) {
					return answer(1, null, null);
				}
				if (status(o) != 0 || !"3".equals(status)) {
					return answer(0, "订单状态不可修改", null);
				}
				o.addProperty("status", 3);
				return answer(1, null, null);
			}
		});
		order("order/delete", (user, r) -> {
			JsonObject o = ORDERS.get(r.param("order_id"));
			if (o == null || !user.equals(s(o, "userId"))) {
				return answer(0, "订单不存在", null);
			}
			if (status(o) == 0 || status(o) == 2) {
				return answer(0, "订单未完成，不能删除", null);
			}
			o.addProperty("deleted", true);
			return answer(1, null, null);
		});
		order("contact/list", (user, r) -> answer(1, null, contacts(user)));
		order("contact/add", (user, r) -> {
			String msg = checkContact(r);
			for (JsonElement c : contacts(user)) {
				if (s(c.getAsJsonObject(), "person_id").equals(r.param("person_id"))) {
					msg = "该乘车人已存在";
				}
			}
			if (msg != null) {
				return answer(0, msg, null);
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", String.valueOf(++contactSeq));
			fillContact(c, r);
			contacts(user).add(c);
			return answer(1, null, c);
		});
		order("contact/edit", (user, r) -> {
			JsonObject c = contact(user, r.param("id"));
			String msg = c == null ? "乘车人不存在" : checkContact(r);
			if (msg != null) {
				return answer(0, msg, null);
			}
			fillContact(c, r);
			return answer(1, null, c);
		});
		order("contact/delete", (user, r) -> {
			JsonObject c = contact(user, r.param("id"));
			if (c == null) {
				return answer(0, "乘车人不存在", null);
			}
			contacts(user).remove(c);
			return answer(1, null, null);
		});

		// pay gateways of the portal: a trade number only for an order still waiting for payment
		Backend.route(PORTAL + "api/sanpay/purchase", r -> {
			JsonObject o = payable(r.param("OrderNum"));
			return o == null ? "" : "201" + s(o, "order_id");
		});
		Backend.route(PORTAL + "api/wxpay/getpreid", r -> {
			JsonObject o = payable(r.param("OrderNum"));
			JsonObject a = new JsonObject();
			a.addProperty("status", o == null ? 0 : 1);
			if (o == null) {
				a.addProperty("msg", "订单不存在或已失效");
			} else {
				JsonObject d = new JsonObject();
				d.addProperty("prepayid", "wx" + s(o, "order_id"));
				a.add("data", d);
			}
			return a.toString();
		});
		Backend.route(PORTAL + "coach/order/balancepay", r -> {
			synchronized (BusTicketServer.class) {
				JsonObject o = payable(r.param("ordernum"));
				if (o == null) {
					return answer(0, "订单不存在或已失效", null);
				}
				if (r.param("paypassword") == null || r.param("paypassword").isEmpty()) {
					return answer(0, "请输入支付密码", null);
				}
				if (!paid) {
					return answer(0, "余额支付失败，请选择其他支付方式", null);
				}
				pay(o);
				JsonObject d = new JsonObject();
				d.addProperty("is_fulluse", 1);
				return answer(1, "支付成功", d);
			}
		});
		// the user centre's order detail
		Backend.route("sztv.example/ucenter/busticket/detail", r -> {
			synchronized (BusTicketServer.class) {
				load();
				JsonObject o = ORDERS.get(r.param("order_id"));
				JsonObject a = new JsonObject();
				boolean signed = r.param("userId") != null && md5(r.param("userId") + SALT).equals(r.param("sign"));
				if (!signed || o == null || !r.param("userId").equals(s(o, "userId"))) {
					a.addProperty("errorCode", signed ? "1" : "2");
					a.addProperty("errorMsg", signed ? "订单不存在" : "请重新登录");
					return a.toString();
				}
				JsonObject d = new JsonObject();
				for (Map.Entry<String, JsonElement> e : wire(o).entrySet()) {
					d.addProperty(e.getKey(), e.getValue().getAsString());
				}
				a.addProperty("errorCode", "0");
				a.addProperty("errorMsg", "");
				a.add("data", d);
				return a.toString();
			}
		});
	}

	// ---------- ticket server (SOAP) ----------

	private static synchronized Object soap(Backend.Request r) throws Exception {
		load();
		String xml = new String(r.body, StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<ns:(\\w+)>").matcher(xml);
		String method = m.find() ? m.group(1) : "";
		List<String> args = new ArrayList<String>();
		Matcher a = Pattern.compile("<arg(\\d+)>(.*?)</arg\\1>", Pattern.DOTALL).matcher(xml);
		while (a.find()) {
			args.add(a.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		String json;
		switch (method) {
		case "queryArea": {
			JsonArray msg = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("areas")) {
				msg.add(fields(s(e.getAsJsonObject(), "areaCode"), s(e.getAsJsonObject(), "areaName")));
			}
			json = ok(msg);
			break;
		}
		case "queryRstation":
			json = !valid(args, 0) ? fail("校验失败") : stations(args.get(0));
			break;
		case "queryBusData":
			json = !valid(args, 0, 1, 2, 3) ? fail("校验失败") : buses(args.get(0), args.get(1), args.get(2), args.get(3));
			break;
		case "orderTickets":
			json = !valid(args, 0, 1, 2, 3, 4, 5, 10, 11, 12) ? fail("校验失败") : orderTickets(args);
			break;
		case "queryOrderStatus": {
			JsonObject o = ORDERS.get(args.get(0));
			JsonArray msg = new JsonArray();
			msg.add(fields(String.valueOf(o == null ? 5 : status(o))));
			json = !valid(args, 0) ? fail("校验失败") : ok(msg);
			break;
		}
		default:
			throw new IllegalArgumentException("no operation " + method);
		}
		String body = json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns:" + method + "Response xmlns:ns=\"http://service.ticket.example/\"><return>" + body
				+ "</return></ns:" + method + "Response></soap:Body></soap:Envelope>";
	}

	/** The last argument must be the AES of the named arguments joined. */
	private static boolean valid(List<String> args, int... parts) throws Exception {
		StringBuilder plain = new StringBuilder();
		for (int p : parts) {
			plain.append(args.get(p));
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		String aes = Base64.getEncoder().encodeToString(cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8)));
		return aes.equals(args.get(args.size() - 1));
	}

	private static String stations(String areaCode) {
		JsonArray msg = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("areas")) {
			if (s(e.getAsJsonObject(), "areaCode").equals(areaCode)) {
				for (JsonElement st : e.getAsJsonObject().getAsJsonArray("stations")) {
					msg.add(fields(areaCode, s(st.getAsJsonObject(), "stationCode"), s(st.getAsJsonObject(), "stationName")));
				}
			}
		}
		return ok(msg);
	}

	/** Runs of the day from the named station (its code, its city's code, or none given) to the named destination. */
	private static String buses(String day, String code, String from, String to) {
		JsonArray msg = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("routes")) {
			JsonObject route = e.getAsJsonObject();
			JsonObject station = station(s(route, "from"));
			boolean fromMatches = station != null && s(station, "stationName").equals(from)
					&& (code == null || code.isEmpty() || code.equals(s(station, "stationCode")) || code.equals(s(station, "areaCode")));
			if (!fromMatches || !s(route, "to").equals(to)) {
				continue;
			}
			for (JsonElement run : route.getAsJsonArray("runs")) {
				JsonObject bus = run.getAsJsonObject();
				int[] sold = sold(day, s(bus, "busNumber"));
				msg.add(fields(s(bus, "busNumber"), from, s(route, "toStationCode"), to, day, s(bus, "time"), s(bus, "busType"),
						s(bus, "price"), String.valueOf(bus.get("seats").getAsInt() - sold[0]),
						String.valueOf(bus.get("childSeats").getAsInt() - sold[1])));
			}
		}
		return ok(msg);
	}

	private static String orderTickets(List<String> a) throws Exception {
		String day = a.get(0), busNumber = a.get(1);
		JsonObject route = null, bus = null;
		for (JsonElement e : data.getAsJsonArray("routes")) {
			for (JsonElement run : e.getAsJsonObject().getAsJsonArray("runs")) {
				if (s(run.getAsJsonObject(), "busNumber").equals(busNumber) && s(e.getAsJsonObject(), "toStationCode").equals(a.get(2))) {
					route = e.getAsJsonObject();
					bus = run.getAsJsonObject();
				}
			}
		}
		if (bus == null || !day.matches("\\d{8}")) {
			return fail("班次不存在");
		}
		if (departure(day, s(bus, "time")) <= System.currentTimeMillis()) {
			return fail("该班次已发车，请选择其他班次");
		}
		String[] passengers = a.get(11).isEmpty() ? new String[0] : a.get(11).split("\\*");
		int count = Integer.parseInt(a.get(3)), child = Integer.parseInt(a.get(12));
		if (passengers.length == 0 || passengers.length != count) {
			return fail("乘车人信息有误");
		}
		int[] sold = sold(day, busNumber);
		if (count > bus.get("seats").getAsInt() - sold[0]) {
			return fail("余票不足");
		}
		if (child > Math.min(count, bus.get("childSeats").getAsInt() - sold[1])) {
			return fail("免费儿童票不足");
		}
		StringBuilder names = new StringBuilder(), ids = new StringBuilder(), phones = new StringBuilder();
		for (String p : passengers) {
			String[] f = p.split("\\|");
			names.append(names.length() == 0 ? "" : ";").append(f[1]);
			ids.append(ids.length() == 0 ? "" : ";").append(f[3]);
			phones.append(phones.length() == 0 ? "" : ";").append(f[4]);
		}
		String id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
		JsonObject o = create(id, route, bus, day, count, child, names.toString(), ids.toString(), phones.toString());
		JsonObject t = new JsonObject();
		String[] values = { id, s(o, "ticket_password"), s(o, "station_code"), s(o, "start_code"), busNumber, day, s(o, "finish_code"),
				s(bus, "time"), s(o, "seat_number"), prices(s(bus, "price"), count), s(o, "door_number"), s(o, "ticket_number"), "0", String.valueOf(child) };
		for (int i = 0; i < values.length; i++) {
			t.addProperty("FIELDS" + (i + 1), values[i]);
		}
		JsonArray msg = new JsonArray();
		msg.add(t);
		return ok(msg);
	}

	private static String prices(String price, int count) {
		StringBuilder p = new StringBuilder(price);
		for (int i = 1; i < count; i++) {
			p.append('-').append(price);
		}
		return p.toString();
	}

	// ---------- orders ----------

	private static JsonObject create(String id, JsonObject route, JsonObject bus, String day, int count, int child, String names,
			String ids, String phones) {
		int[] sold = sold(day, s(bus, "busNumber"));
		StringBuilder seats = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			seats.append(i == 1 ? "" : "-").append(sold[0] + i);
		}
		JsonObject o = new JsonObject();
		o.addProperty("order_id", id);
		o.addProperty("ticket_password", String.format("%06d", random.nextInt(1000000)));
		o.addProperty("bus_number", s(bus, "busNumber"));
		o.addProperty("station_code", s(station(s(route, "from")), "stationName"));
		o.addProperty("start_code", s(route, "from"));
		o.addProperty("day", day);
		o.addProperty("start_date", day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6));
		o.addProperty("finish_code", s(route, "to"));
		o.addProperty("start_time", s(bus, "time").substring(0, 2) + ":" + s(bus, "time").substring(2));
		o.addProperty("seat_number", seats.toString());
		o.addProperty("price", s(bus, "price"));
		o.addProperty("door_number", s(route, "door"));
		o.addProperty("ticket_number", String.format("%04d", random.nextInt(10000)));
		o.addProperty("total_price", new BigDecimal(s(bus, "price")).multiply(BigDecimal.valueOf(count)).toPlainString());
		o.addProperty("total_ticket", count);
		o.addProperty("total_child_ticket", String.valueOf(child));
		o.addProperty("submit_time", System.currentTimeMillis());
		o.addProperty("user_name", names);
		o.addProperty("user_idcard", ids);
		o.addProperty("user_tell", phones);
		o.addProperty("travel_number", "");
		o.addProperty("insurance", "0");
		o.addProperty("insurance_policyno", "");
		o.addProperty("insurance_success", "0");
		o.addProperty("status", 0);
		ORDERS.put(id, o);
		return o;
	}

	/** POST order/post: the ticket the ticket server issued becomes the user's order, with insurance and passengers. */
	private static Object postOrder(String user, Backend.Request r) {
		JsonObject o = ORDERS.get(r.param("order_id"));
		if (o == null || (o.has("userId") && !user.equals(s(o, "userId")))) {
			return answer(0, "订单不存在", null);
		}
		o.addProperty("userId", user);
		o.addProperty("insurance", "1".equals(r.param("insurance")) ? "1" : "0");
		for (String k : new String[] { "user_name", "user_idcard", "user_tell" }) {
			o.addProperty(k, r.param(k));
		}
		CyberPayServer.order("4" + s(o, "order_id"), amount(o));
		return answer(1, null, null);
	}

	/** The amount to pay: the tickets plus 2 yuan insurance for each passenger, less the promotion bound to the order. */
	private static String amount(JsonObject o) {
		BigDecimal total = new BigDecimal(s(o, "total_price"));
		if ("1".equals(s(o, "insurance"))) {
			total = total.add(BigDecimal.valueOf(2L * o.get("total_ticket").getAsInt()));
		}
		if (o.has("discount")) {
			total = total.subtract(o.get("discount").getAsBigDecimal());
		}
		return total.setScale(2).toPlainString();
	}

	/** A promotion bound to an order still to pay (pay/action/bind): the bank then asks for the amount less its discount. */
	static synchronized void discount(String orderNum, BigDecimal discount) {
		JsonObject o = payable(orderNum);
		o.addProperty("discount", discount);
		CyberPayServer.order(orderNum, amount(o));
	}

	/** Paid: the coach company's ticket code is issued, and the insurance policies when insured. */
	private static void pay(JsonObject o) {
		o.addProperty("status", 2);
		o.addProperty("travel_number", "320500" + s(o, "order_id"));
		if ("1".equals(s(o, "insurance"))) {
			StringBuilder policies = new StringBuilder();
			for (int i = 1; i <= o.get("total_ticket").getAsInt(); i++) {
				policies.append(i == 1 ? "" : ",").append("PA").append(s(o, "order_id")).append(i);
			}
			o.addProperty("insurance_policyno", policies.toString());
			o.addProperty("insurance_success", "1");
		}
	}

	/** The status now: unpaid past the time limit is cancelled, paid past departure is ticketed. */
	private static int status(JsonObject o) {
		int status = o.get("status").getAsInt();
		if (status == 0 && o.get("submit_time").getAsLong() + data.get("timeout_minutes").getAsLong() * 60000 < System.currentTimeMillis()) {
			o.addProperty("status", status = 3);
		}
		if (status == 2 && departure(s(o, "day"), s(o, "start_time").replace(":", "")) < System.currentTimeMillis()) {
			o.addProperty("status", status = 4);
		}
		return status;
	}

	private static JsonObject wire(JsonObject o) {
		JsonObject w = o.deepCopy();
		w.addProperty("status", status(o));
		w.remove("userId");
		w.remove("day");
		return w;
	}

	/** An order the user can still pay, by its pay number "4" + order id. */
	static synchronized JsonObject payable(String orderNum) {
		load();
		JsonObject o = orderNum == null || !orderNum.startsWith("4") ? null : ORDERS.get(orderNum.substring(1));
		return o != null && o.has("userId") && status(o) == 0 ? o : null;
	}

	/** Seats and child seats taken on a run by orders not cancelled. */
	private static int[] sold(String day, String busNumber) {
		int[] sold = new int[2];
		for (JsonObject o : ORDERS.values()) {
			if (s(o, "day").equals(day) && s(o, "bus_number").equals(busNumber) && status(o) != 3) {
				sold[0] += o.get("total_ticket").getAsInt();
				sold[1] += Integer.parseInt(s(o, "total_child_ticket"));
			}
		}
		return sold;
	}

	private static long departure(String day, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(4, 6)) - 1, Integer.parseInt(day.substring(6)),
				Integer.parseInt(hhmm.substring(0, 2)), Integer.parseInt(hhmm.substring(2)));
		return c.getTimeInMillis();
	}

	private static JsonObject station(String code) {
		for (JsonElement e : data.getAsJsonArray("areas")) {
			for (JsonElement st : e.getAsJsonObject().getAsJsonArray("stations")) {
				if (s(st.getAsJsonObject(), "stationCode").equals(code)) {
					JsonObject found = st.getAsJsonObject().deepCopy();
					found.add("areaCode", e.getAsJsonObject().get("areaCode"));
					return found;
				}
			}
		}
		return null;
	}

	// ---------- passengers ----------

	private static JsonArray contacts(String user) {
		JsonObject all = data.getAsJsonObject("contacts");
		if (!all.has(user)) {
			all.add(user, new JsonArray());
		}
		return all.getAsJsonArray(user);
	}

	private static JsonObject contact(String user, String id) {
		for (JsonElement c : contacts(user)) {
			if (s(c.getAsJsonObject(), "id").equals(id)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	private static String checkContact(Backend.Request r) {
		String name = r.param("name"), id = r.param("person_id"), phone = r.param("phone");
		if (name == null || name.isEmpty() || id == null || !id.matches("\\d{17}[0-9xX]") || phone == null || !phone.matches("1\\d{10}")) {
			return "乘车人信息有误";
		}
		return null;
	}

	private static void fillContact(JsonObject c, Backend.Request r) {
		c.addProperty("name", r.param("name"));
		c.addProperty("person_id", r.param("person_id"));
		c.addProperty("phone", r.param("phone"));
	}

	// ---------- helpers ----------

	private interface UserRoute {
		Object answer(String userId, Backend.Request request) throws Exception;
	}

	/** An order-server endpoint for a user: userId with its salted MD5 sign. */
	private static void order(String path, UserRoute route) {
		Backend.route(ORDER + path, r -> {
			String user = r.param("userId");
			if (user == null || !md5(user + SALT).equals(r.param("sign"))) {
				return answer(0, "请重新登录", null);
			}
			synchronized (BusTicketServer.class) {
				load();
				return route.answer(user, r);
			}
		});
	}

	private static synchronized void load() {
		if (data != null) {
			return;
		}
		try {
			data = JsonParser.parseString(Backend.data("busticket.json")).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// the sample orders, dated from today
		for (JsonElement e : data.getAsJsonArray("orders")) {
			JsonObject seed = e.getAsJsonObject();
			for (JsonElement route : data.getAsJsonArray("routes")) {
				for (JsonElement run : route.getAsJsonObject().getAsJsonArray("runs")) {
					if (!s(run.getAsJsonObject(), "busNumber").equals(s(seed, "bus_number"))) {
						continue;
					}
					Calendar day = Calendar.getInstance();
					day.add(Calendar.DAY_OF_YEAR, seed.get("day_offset").getAsInt());
					StringBuilder[] p = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
					for (JsonElement person : seed.getAsJsonArray("passengers")) {
						for (int i = 0; i < 3; i++) {
							p[i].append(p[i].length() == 0 ? "" : ";").append(person.getAsJsonArray().get(i).getAsString());
						}
					}
					JsonObject o = create(s(seed, "order_id"), route.getAsJsonObject(), run.getAsJsonObject(),
							new SimpleDateFormat("yyyyMMdd").format(day.getTime()), seed.getAsJsonArray("passengers").size(),
							seed.get("child").getAsInt(), p[0].toString(), p[1].toString(), p[2].toString());
					o.addProperty("userId", s(seed, "userId"));
					o.addProperty("insurance", s(seed, "insurance"));
					o.addProperty("submit_time", System.currentTimeMillis() - seed.get("submit_minutes_ago").getAsLong() * 60000);
					if (seed.get("paid").getAsBoolean()) {
						pay(o);
					} else {
						CyberPayServer.order("4" + s(o, "order_id"), amount(o));
					}
				}
			}
		}
	}

	private static Object interval() {
		JsonObject d = new JsonObject();
		d.addProperty("time", System.currentTimeMillis() / 1000);
		JsonObject a = new JsonObject();
		a.add("data", d);
		return a.toString();
	}

	private static JsonObject fields(String... values) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < values.length; i++) {
			o.addProperty("FIELDS" + (i + 1), values[i]);
		}
		return o;
	}

	private static String ok(JsonArray msg) {
		JsonObject a = new JsonObject();
		a.addProperty("success", 0);
		a.add("msg", msg);
		return a.toString();
	}

	private static String fail(String message) {
		JsonObject a = new JsonObject();
		a.addProperty("success", 1);
		a.addProperty("other", message);
		return a.toString();
	}

	private static String answer(int status, String msg, JsonElement payload) {
		JsonObject a = new JsonObject();
		a.addProperty("status", status);
		if (msg != null) {
			a.addProperty("msg", msg);
		}
		if (payload != null) {
			a.add("data", payload);
		}
		return a.toString();
	}

	private static String s(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
