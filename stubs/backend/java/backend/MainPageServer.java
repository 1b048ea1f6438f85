// Stand-in for the main page's servers: the banner list, the header icon, the unread-mail count, the partner apps' downloads and the 先锋书库 page.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.time.LocalDate;

final class MainPageServer {

	private static final String SALT = "sztv_sign_key";

	private MainPageServer() {
	}

	static void register() {
		// banners: up to the asked number of each type (1 news, 2 program, 3 ad, 4 subject, 5 image news, 6 video), in type order
		Backend.route("sztv.example/main/live/list", r -> {
			JsonObject data = data("mainpage.json"), news = data("news.json");
			JsonArray list = new JsonArray();
			add(list, 1, news.getAsJsonArray("articles"), "newsId", r.param("news"));
			add(list, 2, data.getAsJsonArray("programs"), "id", r.param("program"));
			add(list, 3, data.getAsJsonArray("ads"), "id", r.param("ad"));
			add(list, 4, news.getAsJsonArray("subjects"), "subjectId", r.param("subject"));
			add(list, 5, news.getAsJsonArray("imageNews"), "newsId", r.param("image"));
			add(list, 6, news.getAsJsonArray("videoNews"), "newsId", r.param("video"));
			JsonObject answer = new JsonObject();
			answer.addProperty("errorCode", "0");
			answer.addProperty("errorMsg", "");
			answer.add("loop", data.get("loop"));
			answer.add("list", list);
			return answer.toString();
		});
		// the header icon in effect today (dates as yyyy-MM-dd), else none
		Backend.route("sztv.example/main/headIcon/view", r -> {
			String today = LocalDate.now().toString();
			JsonObject icon = null;
			for (JsonElement e : data("mainpage.json").getAsJsonArray("headIcons")) {
				JsonObject o = e.getAsJsonObject();
				if (today.compareTo(o.get("start").getAsString()) >= 0 && today.compareTo(o.get("end").getAsString()) <= 0) {
					icon = o.deepCopy();
					icon.remove("start");
					icon.remove("end");
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("errorCode", icon == null ? "1" : "0");
			answer.addProperty("errorMsg", icon == null ? "暂无" : "");
			answer.add("data", icon == null ? new JsonObject() : icon);
			return answer.toString();
		});
		// the messages of a signed-in user: count and unread count
		Backend.route("sztv.example/ucenter/message/count", r -> {
			String userId = r.param("userId");
			JsonObject answer = new JsonObject();
			if (userId == null || UserCentre.byId(userId) == null || !md5(userId + SALT).equals(r.param("sign"))) {
				answer.addProperty("errorCode", "2");
				answer.addProperty("errorMsg", "请重新登录");
				return answer.toString();
			}
			int count = 0, noread = 0;
			for (JsonElement e : data("mainpage.json").getAsJsonArray("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("to").getAsString().equals(userId)) {
					count++;
					noread += m.get("read").getAsInt() == 0 ? 1 : 0;
				}
			}
			JsonObject list2 = new JsonObject();
			list2.addProperty("count", count);
			list2.addProperty("noreadCount", noread);
			answer.addProperty("errorCode", "0");
			answer.addProperty("errorMsg", "");
			answer.add("list2", list2);
			return answer.toString();
		});
		Backend.route("apps.sztv.example/download/*", r -> {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			JsonElement size = data("mainpage.json").getAsJsonObject("apps").get(name);
			if (size == null) {
				throw new IllegalArgumentException("no such file " + r.path);
			}
			// The body is only as long as the size listed in the data, with the four-byte ZIP
			// signature followed by zeros, so unlike a real app download it is no installable
			// package.
			byte[] apk = new byte[size.getAsInt()];
			System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, apk, 0, 4);
			return apk;
		});
		// 先锋书库: the books, those newer than the client's version marked 新
		Backend.route("api.example/book/index.php/bookApi/index", r -> {
			int version = r.param("version") == null ? 0 : Integer.parseInt(r.param("version"));
			StringBuilder html = new StringBuilder("<html><head><title>先锋书库</title></head><body><ul>");
			for (JsonElement e : JsonParser.parseString(Backend.data("books.json")).getAsJsonArray()) {
				JsonObject book = e.getAsJsonObject();
				html.append("<li>").append(book.get("title").getAsString()).append(" ").append(book.get("author").getAsString())
						.append(book.get("version").getAsInt() > version ? " 新" : "").append("</li>");
			}
			return html.append("</ul></body></html>").toString();
		});
	}

	private static void add(JsonArray list, int type, JsonArray items, String idKey, String count) {
		int n = count == null ? 0 : Integer.parseInt(count);
		for (int i = 0; n > 0 && i < items.size(); i++) {
			JsonObject item = items.get(i).getAsJsonObject();
			JsonElement src = item.has("src") ? item.get("src") : item.has("image") ? item.get("image") : null;
			if (src != null && src.isJsonNull()) {
				continue; // an article without a picture makes no banner
			}
			n--;
			JsonObject banner = new JsonObject();
			banner.addProperty("type", type);
			banner.add("id", item.get(idKey));
			banner.add("title", item.get("title"));
			banner.addProperty("src", src != null ? src.getAsString()
					: "http://img.sztv.example/banner/" + type + "_" + item.get(idKey).getAsString() + ".png");
			if (type == 3) {
				banner.add("content", item.get("content"));
				banner.add("linkUrl", item.get("linkUrl"));
			}
			list.add(banner);
		}
	}

	private static JsonObject data(String name) throws Exception {
		return JsonParser.parseString(Backend.data(name)).getAsJsonObject();
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
