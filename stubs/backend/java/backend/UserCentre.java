// Stand-in for the user centre of sztv.example: users held in memory, loaded from data/users.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class UserCentre {

	/** userName -> user, as in users.json */
	private static final Map<String, JsonObject> USERS = new LinkedHashMap<String, JsonObject>();

	private UserCentre() {
	}

	static void register() {
		Backend.route("sztv.example/ucenter/user/login", request -> {
			JsonObject user = users().get(request.param("username"));
			JsonObject answer = new JsonObject();
			if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
				answer.addProperty("errorCode", "1");
				answer.addProperty("errorMsg", "用户名或密码错误");
				answer.add("data", null);
				return answer.toString();
			}
			JsonObject data = new JsonObject();
			for (String key : new String[] { "userId", "userName", "phone", "login_type" }) {
				data.add(key, user.get(key));
			}
			answer.addProperty("errorCode", "0");
			answer.addProperty("errorMsg", "");
			answer.add("data", data);
			return answer.toString();
		});
	}

	/** The user with this userId, or null: the store PersonalServer shares. */
	static synchronized JsonObject byId(String userId) throws IOException {
		for (JsonObject user : users().values()) {
			if (user.get("userId").getAsString().equals(userId)) {
				return user;
			}
		}
		return null;
	}

	private static synchronized Map<String, JsonObject> users() throws IOException {
		if (USERS.isEmpty()) {
			for (JsonElement e : JsonParser.parseString(Backend.data("users.json")).getAsJsonArray()) {
				JsonObject user = e.getAsJsonObject();
				USERS.put(user.get("userName").getAsString(), user);
			}
		}
		return USERS;
	}
}
