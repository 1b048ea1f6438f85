// Stand-in for the news server (news.sztv.example api.php, article pages, images) and the favourite check/add/remove kept in PersonalServer's groups.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Registers handlers for the news API, article pages, per-path PNG images and the favourite check,
 * add and remove URLs. The api handler dispatches on the method parameter. It reads news.json once
 * into the static data field and keeps comments in memory under a type/relateId key. Favourites
 * are checked against UserCentre and an MD5 sign of the userId with a fixed suffix, then edited in
 * PersonalServer's per-user groups while holding the PersonalServer class lock. Image URLs are
 * answered with a generated 32x24 one-colour PNG whose colour comes from the path's hash. Lists
 * are paged by numPerPage and requiredPage, which default to 20 and 1.
 */
final class NewsServer {
	private static final String IMG = "http://img.sztv.example/";
	private static JsonObject data;
	/** "type/relateId" -> comments, newest first */
	private static final Map<String, List<JsonObject>> COMMENTS = new HashMap<String, List<JsonObject>>();

	private NewsServer() {
	}

	static void register() {
		Backend.route("news.sztv.example/api.php", NewsServer::api);
		Backend.route("sztv.example/news/Clientview/*", request -> {
			String id = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".html", "");
			JsonObject article = find("articles", "newsId", id);
			if (article == null) {
				throw new IOException("no article " + id);
			}
			return article.get("html").getAsString();
		});
		Backend.route("img.sztv.example/*", request -> png(request.path));
		for (String action : new String[] { "check", "add", "remove" }) {
			Backend.route("sztv.example/ucenter/favorite/" + action, NewsServer::favourite);
		}
	}

	private static synchronized Object api(Backend.Request r) throws IOException {
		String method = String.valueOf(r.param("method"));
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", 0);
		answer.addProperty("errorMessage", "");
		switch (method) {
		case "GetChannelList":
			answer.add("list", data().getAsJsonArray("channels"));
			return answer.toString();
		case "GetNewsListByChannelId": {
			JsonObject channel = find("channels", "channelId", r.param("channelId"));
			if (channel == null) {
				return error(1, "频道不存在");
			}
			boolean special = channel.get("special").getAsInt() == 1;
			JsonArray list = new JsonArray();
			for (String kind : special ? new String[] { "subjects" } : new String[] { "articles", "videoNews" }) {
				for (JsonElement e : data().getAsJsonArray(kind)) {
					JsonObject o = e.getAsJsonObject();
					if (o.get("channelId").getAsString().equals(r.param("channelId"))) {
						list.add(listItem(o.get(special ? "subjectId" : "newsId"), o, o.get(o.has("summary") ? "summary" : "content")));
					}
				}
			}
			answer.add("list", page(list, r));
			return answer.toString();
		}
		case "GetSubjectById": {
			JsonObject subject = find("subjects", "subjectId", r.param("subjectId"));
			if (subject == null) {
				return error(1, "专题不存在");
			}
			JsonObject s = new JsonObject();
			for (String key : new String[] { "title", "summary", "image" }) {
				s.add(key, subject.get(key));
			}
			JsonArray list = new JsonArray();
			for (JsonElement id : subject.getAsJsonArray("news")) {
				JsonObject a = find("articles", "newsId", id.getAsString());
				list.add(listItem(a.get("newsId"), a, a.get("content")));
			}
			answer.add("subject", s);
			answer.add("list", list);
			return answer.toString();
		}
		case "GetImageNewsList": {
			JsonArray list = new JsonArray();
			for (JsonElement e : data().getAsJsonArray("imageNews")) {
				JsonObject o = e.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.add("newsId", o.get("newsId"));
				item.add("title", o.get("title"));
				item.add("image", o.getAsJsonArray("images").size() == 0 ? JsonNull.INSTANCE : src(imageSrc(o, 1)));
				list.add(item);
			}
			answer.add("list", page(list, r));
			return answer.toString();
		}
		case "GetImageNewsById": {
			JsonObject news = find("imageNews", "newsId", r.param("newsId"));
			if (news == null) {
				return error(1, "图片新闻不存在");
			}
			JsonArray images = news.getAsJsonArray("images");
			JsonObject list = new JsonObject();
			list.add("image", images.size() == 0 ? JsonNull.INSTANCE : src(imageSrc(news, 1)));
			JsonArray list2 = new JsonArray();
			for (int i = 1; i <= images.size(); i++) {
				JsonObject item = new JsonObject();
				item.addProperty("imagenewsListId", news.get("newsId").getAsString() + "_" + i);
				item.add("description", images.get(i - 1));
				item.addProperty("src", imageSrc(news, i));
				item.addProperty("smallsrc", imageSrc(news, i).replace(".png", "_s.png"));
				list2.add(item);
			}
			answer.add("list", list);
			answer.add("list2", list2);
			return answer.toString();
		}
		case "getVedioNewsByNewsId": {
			JsonObject video = find("videoNews", "newsId", r.param("newsId"));
			if (video != null) {
				answer.add("news", videoNews(video));
			}
			return answer.toString();
		}
		case "GetComentCount":
			answer.addProperty("errorCode", "0");
			answer.addProperty("str", String.valueOf(comments(r).size()));
			return answer.toString();
		case "GetComentList":
			answer.addProperty("errorCode", "0");
			answer.add("list", page(toArray(comments(r)), r));
			return answer.toString();
		case "SaveComent": {
			JsonObject user = UserCentre.byId(r.param("userId"));
			String comment = r.param("comment") == null ? "" : r.param("comment").trim();
			if (user == null) {
				return error("1", "请先登录");
			}
			if (comment.isEmpty()) {
				return error("2", "评论内容不能为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("userName", r.param("username") != null ? r.param("username") : user.get("userName").getAsString());
			c.addProperty("comment", comment);
			c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comments(r).add(0, c);
			answer.addProperty("errorCode", "0");
			return answer.toString();
		}
		default:
			return error(9, "未知方法 " + method);
		}
	}

	/** Type 1 news, 2 video, 3 image news: the user's favourite group in PersonalServer. */
	private static synchronized Object favourite(Backend.Request r) throws Exception {
		String userId = String.valueOf(r.param("userId"));
		String action = r.path.substring(r.path.lastIndexOf('/') + 1);
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", "0");
		answer.addProperty("errorMsg", "");
		if (UserCentre.byId(userId) == null || !md5(userId + "sztv_sign_key").equals(r.param("sign"))) {
			answer.addProperty("errorCode", "1");
			answer.addProperty("errorMsg", "请先登录");
			return answer.toString();
		}
		String type = String.valueOf(r.param("type"));
		String newsId = String.valueOf(r.param("newsId"));
		String group = "1".equals(type) ? "normal" : "2".equals(type) ? "video" : "3".equals(type) ? "image" : null;
		JsonObject news = group == null ? null : find("1".equals(type) ? "articles" : "2".equals(type) ? "videoNews" : "imageNews",
				"newsId", newsId);
		synchronized (PersonalServer.class) {
			JsonObject favorites = PersonalServer.favorites(userId);
			JsonArray list = news == null ? new JsonArray() : favorites.getAsJsonArray(group);
			int index = list.size() - 1;
			while (index >= 0 && !list.get(index).getAsJsonObject().get("newsid").getAsString().equals(newsId)) {
				index--;
			}
			if ("check".equals(action)) {
				answer.addProperty("data", index >= 0);
			} else if (news == null) {
				answer.addProperty("errorCode", "1");
				answer.addProperty("errorMsg", "新闻不存在");
			} else if ("add".equals(action) && index >= 0) {
				answer.addProperty("errorMsg", "已经收藏过了");
			} else if ("add".equals(action)) {
				JsonArray added = new JsonArray();
				added.add(favouriteEntry(type, news));
				added.addAll(list);
				favorites.add(group, added);
			} else if ("remove".equals(action) && index < 0) {
				answer.addProperty("errorMsg", "尚未收藏");
			} else if ("remove".equals(action)) {
				list.remove(index);
			}
		}
		return answer.toString();
	}

	/** A collection entry as the personal collection lists it, newest first. */
	private static JsonObject favouriteEntry(String type, JsonObject news) {
		String id = news.get("newsId").getAsString();
		JsonObject entry = new JsonObject();
		entry.addProperty("newsid", id);
		entry.add("title", news.get("title"));
		if ("1".equals(type)) {
			entry.addProperty("img", news.get("image").isJsonNull() ? "" : news.get("image").getAsString());
			entry.add("digest", news.get("content"));
		} else if ("2".equals(type)) {
			entry.addProperty("img", IMG + "video/" + id + ".png");
			entry.add("digest", news.get("summary"));
		} else {
			JsonArray images = news.getAsJsonArray("images");
			entry.addProperty("img", images.size() == 0 ? "" : imageSrc(news, 1));
			entry.addProperty("digest", images.size() == 0 ? "" : images.get(0).getAsString());
		}
		entry.addProperty("newstype", type);
		entry.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return entry;
	}

	private static JsonObject videoNews(JsonObject video) throws IOException {
		String id = video.get("newsId").getAsString();
		JsonObject news = new JsonObject();
		for (String key : new String[] { "title", "source", "date", "content", "summary", "vedioTimeSP", "videoAndroidURL" }) {
			news.add(key, video.get(key));
		}
		news.addProperty("VedioDetailImage", IMG + "video/" + id + ".png");
		news.addProperty("imageIphoneHorizontal", IMG + "video/" + id + "_h.png");
		news.addProperty("shareurl", "http://sztv.example/share/videonews/show/id/" + id + ".html");
		if (video.getAsJsonArray("related").size() > 0) {
			JsonArray related = new JsonArray();
			for (JsonElement rid : video.getAsJsonArray("related")) {
				JsonObject other = find("videoNews", "newsId", rid.getAsString());
				JsonObject item = new JsonObject();
				item.add("title", other.get("title"));
				item.add("videoAndroidURL", other.get("videoAndroidURL"));
				related.add(item);
			}
			news.add("relationVedio", related);
		}
		return news;
	}

	private static JsonObject listItem(JsonElement id, JsonObject o, JsonElement content) {
		JsonObject item = new JsonObject();
		item.add("newsId", id);
		item.add("title", o.get("title"));
		item.add("content", content);
		item.add("date", o.get("date"));
		// a video (no "image" in the data) plays its URL and shows its picture
		item.addProperty("videoAndriodURL", o.has("videoAndroidURL") ? o.get("videoAndroidURL").getAsString() : "");
		item.add("image", !o.has("image") ? src(IMG + "video/" + id.getAsString() + ".png")
				: o.get("image").isJsonNull() ? JsonNull.INSTANCE : src(o.get("image").getAsString()));
		return item;
	}

	private static JsonObject src(String url) {
		JsonObject image = new JsonObject();
		image.addProperty("src", url);
		return image;
	}

	private static String imageSrc(JsonObject news, int index) {
		return IMG + "imgnews/" + news.get("newsId").getAsString() + "/" + index + ".png";
	}

	/** numPerPage items of requiredPage (from 1) */
	private static JsonArray page(JsonArray all, Backend.Request r) {
		int per = Integer.parseInt(r.param("numPerPage") == null ? "20" : r.param("numPerPage"));
		int page = Integer.parseInt(r.param("requiredPage") == null ? "1" : r.param("requiredPage"));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * per; i < all.size() && i < page * per; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(o);
		}
		return array;
	}

	private static List<JsonObject> comments(Backend.Request r) {
		String key = r.param("type") + "/" + r.param("relateId");
		List<JsonObject> list = COMMENTS.get(key);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			COMMENTS.put(key, list);
		}
		return list;
	}

	private static String error(Object code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", String.valueOf(code));
		answer.addProperty("errorMessage", message);
		return answer.toString();
	}

	private static JsonObject find(String kind, String key, String value) throws IOException {
		for (JsonElement e : data().getAsJsonArray(kind)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static synchronized JsonObject data() throws IOException {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("news.json")).getAsJsonObject();
		}
		return data;
	}

	private static String md5(String s) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** A 32x24 PNG in one colour taken from the path, so each image differs. */
	private static byte[] png(String path) throws IOException {
		int rgb = path.hashCode();
		int w = 32, h = 24;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(int4(body.length));
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
