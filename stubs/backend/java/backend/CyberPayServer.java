// Stand-in for the bank's CyberPay payment server (and the merchant's order-number endpoint): users, cards, orders, verification codes and sessions kept in memory, starting from stubs/backend/data/cyberpay.json; payments are declined unless a test sets paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * All handlers share in-memory users, cards, bank orders, one-use codes and sessions, and all are
 * synchronized on the class; users, cards and merchant amounts start from cyberpay.json, read once
 * by load(). A session exists only after act=handshake stores it under a random id, which later
 * requests send back in the CBSESSION cookie. Login then puts the matched user in that session,
 * and the card-list and payment services fail without one. Amounts come from order(), which other
 * servers call, or from PersonalServer.rechargeAmount. orderNumber turns an amount into a bank
 * order in state "00", and PECPOPAY sets it to "01" only after the card checks pass and paid is
 * set.
 */
public final class CyberPayServer {

	static final String HOST = "cyberpay.bank.example/cyberpay/";
	/** Set by a test to let the next payments go through; the server itself declines every payment. */
	public static volatile boolean paid;

	private static JsonObject data;
	private static final List<JsonObject> users = new ArrayList<JsonObject>();
	private static final List<JsonObject> cards = new ArrayList<JsonObject>();
	private static final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
	private static final Map<String, String[]> codes = new HashMap<String, String[]>();
	private static final Map<String, String> lastCodes = new HashMap<String, String>();
	private static final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	private static final Random random = new Random();
	private static int seq;

	private CyberPayServer() {
	}

	static void register() {
		Backend.route("203.0.113.10/api/cyberpay/index", r -> orderNumber(r.param("OrderNum")));
		Backend.route(HOST + "cbframework.do", CyberPayServer::framework);
		Backend.route(HOST + "commAfLgRequest.do", CyberPayServer::service);
		Backend.route(HOST + "commBfLgRequest.do", CyberPayServer::service);
		Backend.route(HOST + "nonCiticCardPay.do", CyberPayServer::service);
		Backend.route(HOST + "forgetPwdReset.do", CyberPayServer::service);
	}

	/** The verification code last sent to a phone or e-mail address. */
	public static synchronized String lastCode(String receiver) {
		return lastCodes.get(receiver);
	}

	/** The captcha last shown in any session. */
	public static synchronized String lastCaptcha() {
		return lastCodes.get("captcha");
	}

	/** Lets the merchant's own server part register an order number and its amount. */
	public static synchronized void order(String orderNum, String amount) {
		load();
		data.getAsJsonObject("orders").addProperty(orderNum, amount);
	}

	private static synchronized void load() {
		if (data != null) {
			return;
		}
		try {
			data = JsonParser.parseString(Backend.data("cyberpay.json")).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (JsonElement u : data.getAsJsonArray("users")) {
			users.add(u.getAsJsonObject());
		}
		for (JsonElement c : data.getAsJsonArray("cards")) {
			cards.add(c.getAsJsonObject());
		}
	}

	/** GET index?OrderNum=..: creates the payment order at the bank and answers its ORDERNO. */
	private static synchronized Object orderNumber(String orderNum) {
		load();
		JsonObject amounts = data.getAsJsonObject("orders");
		String amount = orderNum == null ? null : amounts.has(orderNum) ? amounts.get(orderNum).getAsString()
				: PersonalServer.rechargeAmount(orderNum);
		if (amount == null) {
			throw new IllegalArgumentException("unknown order " + orderNum);
		}
		Date now = new Date();
		JsonObject order = new JsonObject();
		order.addProperty("ORDERNO", "CP" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%06d", ++seq));
		order.addProperty("MERJNLNO", orderNum);
		order.addProperty("ORDERAMT", amount);
		order.addProperty("MERSHORTNAME", data.getAsJsonObject("merchant").get("MERSHORTNAME").getAsString());
		order.addProperty("RISKLEVEL", data.getAsJsonObject("merchant").get("RISKLEVEL").getAsString());
		order.addProperty("ORDERBNF", data.getAsJsonObject("merchant").get("MERSHORTNAME").getAsString());
		order.addProperty("ARRIVALDATE", new SimpleDateFormat("yyyy-MM-dd").format(now));
		order.addProperty("ARRIVALTIME", new SimpleDateFormat("HH:mm:ss").format(now));
		order.addProperty("STATE", "00");
		orders.put(order.get("ORDERNO").getAsString(), order);
		return order.get("ORDERNO").getAsString();
	}

	// ---------- helpers ----------

	static String enc(String plain) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest(("cbframework:" + plain).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : d) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String s(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject answer(String respCode, String msg) {
		JsonObject a = new JsonObject();
		a.addProperty("RETCODE", "AAAAAAA");
		a.addProperty("RESPCODE", respCode);
		a.addProperty("RETMSG", msg);
		return a;
	}

	private static JsonObject ok() {
		return answer("AAAAAAA", "交易成功");
	}

	private static Map<String, Object> session(Backend.Request r) {
		String cookie = r.headers.get("cookie");
		String id = cookie == null ? "" : cookie.replace("CBSESSION=", "").trim();
		Map<String, Object> s = sessions.get(id);
		return s == null ? new HashMap<String, Object>() : s;
	}

	private static JsonObject user(String key, String value) {
		for (JsonObject u : users) {
			if (!value.isEmpty() && value.equals(s(u, key))) {
				return u;
			}
		}
		return null;
	}

	/** Checks a code sent to receiver: one use each. */
	private static boolean checkCode(String vaid, String vano, String receiver) {
		String[] sent = codes.get(vaid);
		if (sent == null || !sent[0].equals(receiver) || !sent[1].equals(vano)) {
			return false;
		}
		codes.remove(vaid);
		return true;
	}

	private static String sendCode(String receiver) {
		String code = String.format("%06d", random.nextInt(1000000));
		String vaid = "VA" + (++seq);
		codes.put(vaid, new String[] { receiver, code });
		lastCodes.put(receiver, code);
		return vaid;
	}

	private static JsonObject cardJson(JsonObject c) {
		JsonObject j = new JsonObject();
		String accNo = s(c, "ACCNO");
		JsonObject bin = bin(accNo);
		j.addProperty("ACCNO", accNo);
		j.addProperty("CARDTYPE", s(bin, "CARDTYPE"));
		j.addProperty("ACCTYPE", s(bin, "CARDTYPE"));
		j.addProperty("BANKTYPE", s(bin, "BANKTYPE"));
		j.addProperty("BANKNO", s(bin, "BANKNO"));
		j.addProperty("BANKNAME", s(bin, "BANKNAME"));
		j.addProperty("BANKIMGNAME", s(bin, "BANKIMGNAME"));
		for (String k : new String[] { "MOBILE", "SINGLELMTAMT", "TOTALLMTAMT", "PWDFREEFLAG", "DAYTRANAMT", "CSTNAME" }) {
			j.addProperty(k, s(c, k));
		}
		j.addProperty("ACCDAYSUMAMT", s(c, "DAYTRANAMT"));
		return j;
	}

	private static JsonObject bin(String accNo) {
		for (JsonElement b : data.getAsJsonArray("bins")) {
			if (accNo.startsWith(b.getAsJsonObject().get("prefix").getAsString())) {
				return b.getAsJsonObject();
			}
		}
		return null;
	}

	// ---------- cbframework.do ----------

	private static synchronized Object framework(Backend.Request r) throws Exception {
		load();
		JsonObject in = r.body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
		Map<String, Object> session = session(r);
		String act = r.param("act");
		if ("handshake".equals(act)) {
			String id = Long.toHexString(random.nextLong());
			Map<String, Object> fresh = new HashMap<String, Object>();
			fresh.put("device", s(in, "sys-serial"));
			sessions.put(id, fresh);
			JsonObject a = ok();
			a.addProperty("SESSIONID", id);
			return a.toString();
		}
		if (session.isEmpty()) {
			return answer("CPFO010", "会话超时，请重新登录").toString();
		}
		if ("getValidate".equals(act)) {
			String code = String.format("%04d", random.nextInt(10000));
			session.put("captcha", code);
			lastCodes.put("captcha", code);
			BufferedImage image = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 80, 32);
			g.setColor(Color.BLUE);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
			g.drawString(code, 8, 24);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		}
		if ("logout".equals(act)) {
			session.remove("user");
			return ok().toString();
		}
		if ("login".equals(act)) {
			return login(in, session).toString();
		}
		JsonObject u = (JsonObject) session.get("user");
		if ("logincheck".equals(act) && u != null) {
			if (!checkCode(s(in, "VAID"), s(in, "VANO"), s(u, "MOBILE"))) {
				return answer("CPSM001", "验证码错误").toString();
			}
			if ("1".equals(s(in, "BINDSTATE"))) {
				if (!u.has("devices")) {
					u.add("devices", new JsonArray());
				}
				u.getAsJsonArray("devices").add((String) session.get("device"));
			}
			session.put("trusted", Boolean.TRUE);
			return ok().toString();
		}
		return answer("CPFO010", "会话超时，请重新登录").toString();
	}

	private static JsonObject login(JsonObject in, Map<String, Object> session) throws Exception {
		String validate = s(in, "VALIDATE");
		if (!validate.isEmpty() && !validate.equals(session.get("captcha"))) {
			return answer("UU02003", "图片验证码错误");
		}
		String name = s(in, "LGNNAME");
		JsonObject u = null;
		boolean bank = !s(in, "TRDSYSID").isEmpty();
		for (JsonObject c : users) {
			if (bank ? s(in, "TRDSYSID").equals(s(c, "TRDSYSID")) && s(in, "LGNTYPE").equals(s(c, "LGNTYPE")) && name.equals(s(c, "LGNNAME"))
					: !name.isEmpty() && (name.equals(s(c, "MOBILE")) || name.equals(s(c, "EMAIL")) || name.equals(s(c, "NICKNAME")))) {
				u = c;
			}
		}
		String pwd = u == null ? "" : !bank && u.has("PWDHASH") ? s(u, "PWDHASH") : s(u, bank ? "TRDPWD" : "PWD").isEmpty() ? "" : enc(s(u, bank ? "TRDPWD" : "PWD"));
		if (pwd.isEmpty() || !pwd.equals(s(in, "PWD"))) {
			int fails = (session.get("fails") == null ? 0 : (Integer) session.get("fails")) + 1;
			session.put("fails", fails);
			JsonObject a = answer("UU02001", "登录名或密码不正确");
			a.addProperty("TODAYFAILNUM", String.valueOf(fails));
			a.addProperty("LIMITFAILNUM", "5");
			return a;
		}
		session.put("user", u);
		JsonArray devices = u.getAsJsonArray("devices");
		boolean trusted = devices == null || devices.size() == 0 || devices.contains(new com.google.gson.JsonPrimitive(s(in, "WEBADDR")));
		JsonObject a = answer(trusted ? "AAAAAAA" : "", "登录成功");
		for (String k : new String[] { "CSTNO", "MOBILE", "EMAIL", "NICKNAME", "MOBILEVALID", "SIGNSTATE", "TRDUSERID" }) {
			a.addProperty(k, s(u, k));
		}
		a.addProperty("EMAILVALID", s(u, "EMAIL").isEmpty() ? "1" : "0");
		a.addProperty("MACHINESETNUM", "3");
		a.addProperty("MACHINENUM", String.valueOf(devices == null ? 0 : devices.size()));
		a.addProperty("TGC", Long.toHexString(random.nextLong()));
		return a;
	}

	// ---------- serviceId requests ----------

	private static synchronized Object service(Backend.Request r) throws Exception {
		load();
		JsonObject in = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
		Map<String, Object> session = session(r);
		if (session.isEmpty()) {
			return answer("CPFO010", "会话超时，请重新登录").toString();
		}
		JsonObject u = (JsonObject) session.get("user");
		String id = r.param("serviceId");
		JsonObject a;
		switch (id) {
		case "PECPMINF":
			a = ok();
			break;
		case "PECPGDYN":
			a = ok();
			a.addProperty("VAID", sendCode(s(in, "MOBILE")));
			break;
		case "PECPGEMD":
			a = ok();
			a.addProperty("VAID", sendCode(s(in, "CSTMAIL")));
			break;
		case "PECPREGI":
			if (!checkCode(s(in, "VAID"), s(in, "VANO"), s(in, "MOBILE"))) {
				a = answer("CPSM001", "验证码错误");
			} else if (user("MOBILE", s(in, "MOBILE")) != null) {
				a = answer("UU01002", "该手机号已注册");
			} else {
				JsonObject nu = new JsonObject();
				nu.addProperty("CSTNO", s(in, "CSTNO"));
				nu.addProperty("MOBILE", s(in, "MOBILE"));
				nu.addProperty("PWDHASH", s(in, "PWD"));
				nu.addProperty("MOBILEVALID", "0");
				nu.addProperty("SIGNSTATE", "1");
				users.add(nu);
				a = ok();
				a.addProperty("CSTNO", s(nu, "CSTNO"));
				a.addProperty("REGISTERST", "1");
				a.addProperty("LOGINST", "1");
			}
			break;
		case "UUSGNSTA":
		case "UUUSRMOD": {
			JsonObject c = user("CSTNO", s(in, "CSTNO"));
			if (c == null) {
				a = answer("UU01001", "用户不存在");
				break;
			}
			if (id.equals("UUSGNSTA")) {
				c.addProperty("SIGNSTATE", s(in, "SIGNSTATE"));
			} else {
				for (String k : new String[] { "NICKNAME", "EMAIL" }) {
					if (!s(in, k).isEmpty()) {
						c.addProperty(k, s(in, k));
					}
				}
			}
			a = ok();
			break;
		}
		case "PECPCGMB": {
			JsonObject c = u != null ? u : user("CSTNO", s(in, "CSTNO"));
			if (!checkCode(s(in, "VAID"), s(in, "VANO"), s(in, "MOBILE"))) {
				a = answer("CPSM001", "验证码错误");
			} else if (c == null) {
				a = answer("UU01001", "用户不存在");
			} else {
				c.addProperty("MOBILE", s(in, "MOBILE"));
				c.addProperty("MOBILEVALID", "0");
				a = ok();
			}
			break;
		}
		case "PECPTRAC": {
			JsonObject c = byLoginName(s(in, "LOGINNAME"));
			if (!s(in, "VALIDATE").equals(session.get("captcha"))) {
				a = answer("UU02003", "图片验证码错误");
			} else if (c == null) {
				a = answer("UU01001", "用户不存在");
			} else {
				a = ok();
				a.addProperty("MOBILENO", s(c, "MOBILE"));
				for (JsonObject card : cards) {
					if (s(card, "CSTNO").equals(s(c, "CSTNO")) && "01".equals(s(bin(s(card, "ACCNO")), "BANKTYPE"))) {
						a.addProperty("ACCNO", s(card, "ACCNO"));
						a.addProperty("PAYBANKNAME", s(bin(s(card, "ACCNO")), "BANKNAME"));
					}
				}
			}
			break;
		}
		case "CPCKLCNO": {
			JsonObject c = byLoginName(s(in, "LOGINNAME"));
			a = answer("CPAD011", "银行卡号有误");
			for (JsonObject card : cards) {
				if (c != null && s(card, "CSTNO").equals(s(c, "CSTNO")) && s(card, "ACCNO").endsWith(s(in, "LASTCARD"))) {
					a = ok();
				}
			}
			break;
		}
		case "PECPRPWD": {
			JsonObject c = byLoginName(s(in, "LOGINNAME"));
			if (c == null || !checkCode(s(in, "VAID"), s(in, "VANO"), s(c, "MOBILE"))) {
				a = answer("CPSM001", "验证码错误");
			} else {
				c.addProperty("PWDHASH", s(in, "NEWPWD"));
				a = ok();
			}
			break;
		}
		case "PECPCODQ": {
			JsonObject o = orders.get(s(in, "ORDERNO"));
			if (o == null || !"00".equals(s(o, "STATE"))) {
				a = answer("CPOD001", o == null ? "订单不存在" : "订单已支付");
			} else {
				a = ok();
				for (Map.Entry<String, JsonElement> e : o.entrySet()) {
					a.add(e.getKey(), e.getValue());
				}
			}
			break;
		}
		case "PECPQRCI": {
			JsonObject b = bin(s(in, "ACCNO"));
			a = b == null ? answer("CPAD010", "暂不支持该银行卡") : ok();
			for (String k : new String[] { "BANKTYPE", "BANKNO", "BANKNAME", "CARDTYPE", "BANKIMGNAME" }) {
				a.addProperty(k, s(b, k));
			}
			break;
		}
		case "PECPQRCA":
		case "PEACYDAQ": {
			if (u == null) {
				a = answer("CPFO010", "会话超时，请重新登录");
				break;
			}
			JsonArray list = new JsonArray();
			for (JsonObject card : cards) {
				if (s(card, "CSTNO").equals(s(u, "CSTNO")) && (id.equals("PECPQRCA") == card.get("saved").getAsBoolean())) {
					list.add(cardJson(card));
				}
			}
			a = ok();
			a.addProperty("TOTALCOUNT", String.valueOf(list.size()));
			JsonArray page = new JsonArray();
			int start = s(in, "STARTNM").isEmpty() ? 1 : Integer.parseInt(s(in, "STARTNM"));
			int count = s(in, "QUERYNM").isEmpty() ? list.size() : Integer.parseInt(s(in, "QUERYNM"));
			for (int i = start - 1; i < list.size() && i < start - 1 + count; i++) {
				page.add(list.get(i));
			}
			a.add("resultList", page);
			break;
		}
		case "PECPOPAY":
			a = u == null ? answer("CPFO010", "会话超时，请重新登录") : pay(in, u, session);
			break;
		default:
			a = answer("CPFO404", "不支持的交易");
		}
		return a.toString();
	}

	private static JsonObject byLoginName(String name) {
		for (JsonObject c : users) {
			if (!name.isEmpty() && (name.equals(s(c, "MOBILE")) || name.equals(s(c, "EMAIL")) || name.equals(s(c, "NICKNAME")))) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject pay(JsonObject in, JsonObject u, Map<String, Object> session) throws Exception {
		JsonObject order = orders.get(s(in, "ORDERNO"));
		if (order == null || !"00".equals(s(order, "STATE"))) {
			return answer("CPOD001", "订单不存在或已支付");
		}
		JsonObject card = null;
		for (JsonObject c : cards) {
			if (enc(s(c, "ACCNO")).equals(s(in, "ACCNO-encrypt")) || s(c, "ACCNO").equals(s(in, "ACCNO"))) {
				card = c;
			}
		}
		int failNo = session.get("payFails") == null ? 0 : (Integer) session.get("payFails");
		boolean valid;
		if ("05".equals(s(in, "AUTHTYPE"))) {
			valid = card != null && card.get("saved").getAsBoolean() && "1".equals(s(card, "PWDFREEFLAG"))
					&& new BigDecimal(s(order, "ORDERAMT")).compareTo(new BigDecimal("200")) <= 0;
			if (!valid) {
				return answer("CPAY110", "本次付款不满足小额支付条件");
			}
		} else {
			valid = checkCode(s(in, "VAID"), s(in, "VANO"), s(in, "CSTMOBILE")) && card != null
					&& ("02".equals(s(in, "CARDTYPE")) ? enc(s(card, "CVN2")).equals(s(in, "CVN2")) && enc(s(card, "EXPDATE")).equals(s(in, "EXPDATE"))
							: enc(s(card, "PWD")).equals(s(in, "ACCPWD")));
			if (!valid) {
				session.put("payFails", ++failNo);
				JsonObject a = answer("CPAY101", "付款信息有误");
				a.addProperty("FAILNO", String.valueOf(failNo));
				a.addProperty("MAXFAILNO", "3");
				return a;
			}
		}
		if (!paid) {
			return answer("CPAY110", "银行未扣款，支付未完成");
		}
		order.addProperty("STATE", "01");
		if ("1".equals(s(in, "ISADDCARDFLG")) && card != null) {
			card.addProperty("saved", true);
			if ("1".equals(s(in, "ISPWDFREEFLG"))) {
				card.addProperty("PWDFREEFLAG", "1");
			}
		}
		return ok();
	}
}
