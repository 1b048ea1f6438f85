// Stand-in for the lottery web site (m.lotto.example): its pages carry the site version (data/caipiao.json) as their title.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class CaipiaoServer {

	private CaipiaoServer() {
	}

	static void register() {
		Backend.route("m.lotto.example/login.html", r -> page(login(r.param("Value"), r.param("Key"))));
		Backend.route("m.lotto.example/user/pay/recharge.html", r -> page("usercancle".equals(r.param("return")) ? "充值已取消" : "请选择充值金额"));
	}

	/** The user the signed login names: Value is Base64 of "uid&SiteID=1&mobile=phone"; the phone must be the user's and Key (the signature) present. */
	private static String login(String value, String key) throws Exception {
		if (value == null || value.isEmpty() || key == null || key.isEmpty()) {
			return "登录信息无效，请从无线苏州客户端进入";
		}
		String[] parts = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8).split("&");
		String mobile = parts.length == 3 && parts[2].startsWith("mobile=") ? parts[2].substring(7) : "";
		for (com.google.gson.JsonElement e : JsonParser.parseString(Backend.data("users.json")).getAsJsonArray()) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("userId").getAsString().equals(parts[0]) && !mobile.isEmpty() && u.get("phone").getAsString().equals(mobile)) {
				return "欢迎您，" + u.get("userName").getAsString();
			}
		}
		return "登录信息无效，请从无线苏州客户端进入";
	}

	private static byte[] page(String body) throws Exception {
		JsonObject site = JsonParser.parseString(Backend.data("caipiao.json")).getAsJsonObject();
		return ("<html><head><title>" + site.get("version").getAsString() + "</title></head><body><h1>"
				+ site.get("title").getAsString() + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
