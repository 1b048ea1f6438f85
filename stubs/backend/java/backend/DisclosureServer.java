// Stand-in for the disclosure (baoliao) servers: columns, posts, comments and counters of sztv.example and news-server.example, uploads of disclosure.example.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves in-memory HTTP routes, registered with Backend, for disclosure columns, posts, comments,
 * counters, users' mobile numbers and picture and video uploads. Columns, posts and comments are
 * loaded once from disclosure.json by data(), with posts and comments deep-copied into lists, so
 * additions and edits live only in memory. The handlers that read or change posts and comments are
 * synchronized on the class and call data() before using them. One nextId counter numbers new
 * posts, comments, pictures and videos. A new post or edit only accepts picture and video names
 * that were uploaded first or are already on the edited post. addVideo reserves a video id with no
 * bytes, uploadVideo fills it, and file serves stored uploads by path.
 */
final class DisclosureServer {
	private static final String UPLOAD = "http://disclosure.example/upload/";
	private static final String SMALL = ".600X350.jpg";
	private static JsonObject data;
	private static final List<JsonObject> POSTS = new ArrayList<JsonObject>();
	private static final List<JsonObject> COMMENTS = new ArrayList<JsonObject>();
	/** uploaded pictures (name -> bytes) and videos (video_id -> bytes, null until uploaded) */
	static final Map<String, byte[]> PICTURES = new HashMap<String, byte[]>();
	static final Map<String, byte[]> VIDEOS = new HashMap<String, byte[]>();
	/** mobiles set through updateprofile; counters of stat/object and stat/list */
	private static final Map<String, String> MOBILES = new HashMap<String, String>();
	static final Map<String, Integer> COUNTERS = new HashMap<String, Integer>();
	private static int nextId = 1000;

	private DisclosureServer() {
	}

	static void register() {
		String ip = "sztv.example/baoliao/", news = "news-server.example/api/", up = "disclosure.example/";
		Backend.route(ip + "comment/create", DisclosureServer::createComment);
		Backend.route(ip + "comment/getnum", DisclosureServer::commentNumbers);
		Backend.route(ip + "comment/list", r -> comments(r.param("baoliao_id"), "1", r));
		Backend.route(ip + "comment/replylist", r -> comments(r.param("comment_id"), "2", r));
		Backend.route(ip + "hack/checkmobile", DisclosureServer::checkMobile);
		Backend.route(ip + "hack/updateprofile", DisclosureServer::updateMobile);
		Backend.route(ip + "stat/object", r -> count("object/" + r.param("object_id")));
		Backend.route(ip + "stat/list", r -> count("list/" + r.param("baoliao_id")));
		Backend.route(ip + "baoliao/getconfig", r -> status(1, "", data().get("config")).toString());
		// the speed test: the app asks for Constant.IP + "/baoliao/...", with the double slash
		Backend.route("sztv.example//baoliao/baoliao/download", r -> new byte[32 * 1024]);
		Backend.route(news + "column/listCentoColumn", r -> columns(false));
		Backend.route(news + "column/listUserColumn", r -> columns(true));
		Backend.route(news + "news/listpublic", r -> posts("column_id", r, false));
		Backend.route(news + "news/list", r -> posts("creator_id", r, true));
		Backend.route(news + "news/add", DisclosureServer::add);
		Backend.route(news + "news/edit", DisclosureServer::edit);
		Backend.route(up + "api/picture/upload", DisclosureServer::uploadPicture);
		Backend.route(up + "api/video/add", DisclosureServer::addVideo);
		Backend.route(up + "api/video/upload", DisclosureServer::uploadVideo);
		Backend.route(up + "upload/*", DisclosureServer::file);
	}

	private static synchronized JsonObject data() throws IOException {
		if (data == null) {
			data = JsonParser.parseString(Backend.data("disclosure.json")).getAsJsonObject();
			for (JsonElement e : data.getAsJsonArray("posts")) {
				POSTS.add(e.getAsJsonObject().deepCopy());
			}
			for (JsonElement e : data.getAsJsonArray("comments")) {
				COMMENTS.add(e.getAsJsonObject().deepCopy());
			}
		}
		return data;
	}

	private static JsonObject status(int status, String msg) {
		return status(status, msg, null);
	}

	private static JsonObject status(int status, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private static JsonObject error(String tips) {
		JsonObject o = new JsonObject();
		o.addProperty("error", 1);
		o.addProperty("tips", tips);
		return o;
	}

	private static synchronized Object count(String key) {
		Integer n = COUNTERS.get(key);
		COUNTERS.put(key, n == null ? 1 : n + 1);
		return status(1, "").toString();
	}

	private static String s(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject o : list) {
			if (s(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private static int number(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The items of one page (1-based) of the given size. */
	private static <T> List<T> page(List<T> all, String page, String size) {
		int n = Math.max(1, number(size, 15)), from = (Math.max(1, number(page, 1)) - 1) * n;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + n));
	}

	// ---- columns and posts (news-server.example)

	private static JsonObject column(String id, boolean user) throws IOException {
		for (JsonElement e : data().getAsJsonArray("columns")) {
			JsonObject c = e.getAsJsonObject();
			if (s(c, "id").equals(id) && (!user || c.get("user").getAsBoolean())) {
				return c;
			}
		}
		return null;
	}

	private static Object columns(boolean user) throws IOException {
		JsonArray out = new JsonArray();
		for (JsonElement e : data().getAsJsonArray("columns")) {
			JsonObject c = e.getAsJsonObject();
			if (!user || c.get("user").getAsBoolean()) {
				JsonObject o = new JsonObject();
				for (String key : user ? new String[] { "id", "title", "tag", "prompt" } : new String[] { "id", "title" }) {
					o.add(key, c.get(key));
				}
				out.add(o);
			}
		}
		return out.toString();
	}

	private static String pictureUrl(String name) {
		// uploads are served here; the pictures of the data file by the image host of the news stand-in
		return PICTURES.containsKey(name) ? UPLOAD + "picture/" + name : "http://img.sztv.example/baoliao/" + name;
	}

	/** A post as the feed (DisclosureModel) or "my disclosures" (DisclosureMydisclosureModel) shows it. */
	private static JsonObject view(JsonObject post, boolean mine) {
		JsonObject o = new JsonObject();
		for (String key : mine ? new String[] { "id", "text", "create_time", "status", "video_id", "creator_id" }
				: new String[] { "id", "title", "text", "create_time", "creator_name" }) {
			o.add(key, post.get(key));
		}
		String video = s(post, "video_id");
		o.addProperty("videoPlayUrl", video.isEmpty() ? "" : UPLOAD + "video/" + video + ".mp4");
		o.addProperty("videoPicUrl", video.isEmpty() ? "" : "http://img.sztv.example/baoliao/video/" + video + ".png");
		JsonArray pics = new JsonArray();
		for (JsonElement name : post.getAsJsonArray("pics")) {
			JsonObject pic = new JsonObject();
			pic.addProperty("picUrl", pictureUrl(name.getAsString()));
			pic.addProperty("picUrlSmall", pictureUrl(name.getAsString()) + SMALL);
			pics.add(pic);
		}
		o.add("pic", pics);
		if (!mine) {
			o.addProperty("replynum", topComments(s(post, "id")));
		}
		return o;
	}

	private static synchronized Object posts(String key, Backend.Request r, boolean mine) throws IOException {
		data();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (int i = POSTS.size() - 1; i >= 0; i--) {
			if (s(POSTS.get(i), key).equals(r.param(key))) {
				found.add(POSTS.get(i));
			}
		}
		JsonArray news = new JsonArray();
		for (JsonObject post : page(found, r.param("page"), r.param("pageSize"))) {
			news.add(view(post, mine));
		}
		JsonObject out = new JsonObject();
		out.add("news", news);
		return out.toString();
	}

	/** The checks add and edit share: null when the text, column, pictures and video may be saved. */
	private static String check(Backend.Request r, JsonObject post) throws IOException {
		if (UserCentre.byId(r.param("creator_id")) == null) {
			return "请先登录";
		}
		if (r.param("text") == null || r.param("text").trim().isEmpty()) {
			return "爆料内容不能为空";
		}
		if (column(r.param("column_id"), true) == null) {
			return "请选择爆料栏目";
		}
		for (int i = 1; i <= 4; i++) {
			String name = r.param("pic" + i + "_url");
			if (name != null && !name.isEmpty() && !PICTURES.containsKey(name)
					&& (post == null || !post.getAsJsonArray("pics").toString().contains("\"" + name + "\""))) {
				return "图片不存在，请重新上传";
			}
		}
		String video = r.param("videoId");
		if (video != null && !video.isEmpty() && !VIDEOS.containsKey(video) && (post == null || !video.equals(s(post, "video_id")))) {
			return "视频不存在，请重新上传";
		}
		return null;
	}

	private static void fill(JsonObject post, Backend.Request r) {
		String text = r.param("text").trim();
		post.addProperty("title", text.length() > 15 ? text.substring(0, 15) : text);
		post.addProperty("text", text);
		post.addProperty("column_id", r.param("column_id"));
		post.addProperty("video_id", r.param("videoId") == null ? "" : r.param("videoId"));
		JsonArray pics = new JsonArray();
		for (int i = 1; i <= 4; i++) {
			String name = r.param("pic" + i + "_url");
			if (name != null && !name.isEmpty()) {
				pics.add(name);
			}
		}
		post.add("pics", pics);
	}

	private static synchronized Object add(Backend.Request r) throws IOException {
		data();
		String problem = check(r, null);
		if (problem != null) {
			return error(problem).toString();
		}
		JsonObject post = new JsonObject();
		post.addProperty("id", String.valueOf(++nextId));
		post.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		post.addProperty("creator_id", r.param("creator_id"));
		post.addProperty("creator_name", r.param("creator_name"));
		post.addProperty("mobile", r.param("mobile"));
		post.addProperty("source", r.param("source"));
		post.addProperty("status", "1");
		fill(post, r);
		POSTS.add(post);
		JsonObject out = new JsonObject();
		out.addProperty("error", 0);
		out.addProperty("id", s(post, "id"));
		return out.toString();
	}

	private static synchronized Object edit(Backend.Request r) throws IOException {
		data();
		JsonObject post = find(POSTS, r.param("id"));
		if (post == null) {
			return error("爆料不存在").toString();
		}
		if (!s(post, "creator_id").equals(r.param("creator_id"))) {
			return error("只能修改自己的爆料").toString();
		}
		if (!"1".equals(s(post, "status"))) {
			return error("已处理的爆料不能修改").toString();
		}
		String problem = check(r, post);
		if (problem != null) {
			return error(problem).toString();
		}
		fill(post, r);
		JsonObject out = new JsonObject();
		out.addProperty("error", 0);
		return out.toString();
	}

	// ---- comments and the user's mobile (sztv.example/baoliao)

	private static int topComments(String baoliaoId) {
		int n = 0;
		for (JsonObject c : COMMENTS) {
			if (s(c, "grade").equals("1") && s(c, "baoliao_id").equals(baoliaoId)) {
				n++;
			}
		}
		return n;
	}

	/** Top comments of a disclosure (grade 1) or the replies to a comment (grade 2), newest first. */
	private static synchronized Object comments(String id, String grade, Backend.Request r) throws IOException {
		data();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (int i = COMMENTS.size() - 1; i >= 0; i--) {
			JsonObject c = COMMENTS.get(i);
			if (s(c, "grade").equals(grade) && s(c, grade.equals("1") ? "baoliao_id" : "replyed_id").equals(id)) {
				found.add(c);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : page(found, r.param("page"), r.param("pagesize"))) {
			JsonObject o = new JsonObject();
			for (String key : new String[] { "id", "uid", "uname", "message", "dateline" }) {
				o.add(key, c.get(key));
			}
			int replies = 0;
			for (JsonObject reply : COMMENTS) {
				replies += s(reply, "grade").equals("2") && s(reply, "replyed_id").equals(s(c, "id")) ? 1 : 0;
			}
			o.addProperty("replyed_num", String.valueOf(replies));
			o.addProperty("avatar", "");
			list.add(o);
		}
		JsonObject page = new JsonObject();
		page.addProperty("isend", number(r.param("page"), 1) * number(r.param("pagesize"), 15) >= found.size());
		page.add("list", list);
		return status(1, "", page).toString();
	}

	private static synchronized Object createComment(Backend.Request r) throws IOException {
		data();
		JsonObject user = UserCentre.byId(r.param("uid"));
		String content = r.param("content") == null ? "" : r.param("content").trim();
		String grade = r.param("grade");
		JsonObject top = find(COMMENTS, r.param("replyed_id"));
		if (user == null) {
			return status(0, "请先登录").toString();
		} else if (find(POSTS, r.param("baoliao_id")) == null) {
			return status(0, "爆料不存在").toString();
		} else if (content.isEmpty()) {
			return status(0, "评论内容不能为空").toString();
		} else if (content.length() > 140) {
			return status(0, "评论不能超过140个字符").toString();
		} else if ("2".equals(grade) && (top == null || !s(top, "baoliao_id").equals(r.param("baoliao_id")))) {
			return status(0, "评论不存在").toString();
		} else if (!"1".equals(grade) && !"2".equals(grade)) {
			return status(0, "参数错误").toString();
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", String.valueOf(++nextId));
		c.addProperty("baoliao_id", r.param("baoliao_id"));
		c.addProperty("grade", grade);
		c.addProperty("uid", user.get("userId").getAsString());
		c.addProperty("uname", user.get("userName").getAsString());
		c.addProperty("message", content);
		c.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000));
		c.addProperty("replyed_id", "2".equals(grade) ? r.param("replyed_id") : "");
		c.addProperty("fuid", r.param("fuid"));
		COMMENTS.add(c);
		return status(1, "评论成功").toString();
	}

	/** Comment counts of the listed disclosures: {id: number of top comments}. */
	private static synchronized Object commentNumbers(Backend.Request r) throws IOException {
		data();
		JsonObject counts = new JsonObject();
		for (String id : String.valueOf(r.param("object_id")).split(",")) {
			if (find(POSTS, id) != null) {
				counts.addProperty(id, topComments(id));
			}
		}
		return status(1, "", counts).toString();
	}

	private static synchronized Object checkMobile(Backend.Request r) throws IOException {
		JsonObject user = UserCentre.byId(r.param("uid"));
		if (user == null) {
			return status(0, "用户不存在").toString();
		}
		String mobile = MOBILES.containsKey(r.param("uid")) ? MOBILES.get(r.param("uid")) : s(user, "phone");
		if (mobile.isEmpty()) {
			return status(0, "未绑定手机号").toString();
		}
		JsonObject d = new JsonObject();
		d.addProperty("mobile", mobile);
		return status(1, "", d).toString();
	}

	private static synchronized Object updateMobile(Backend.Request r) throws IOException {
		String mobile = r.param("mobile") == null ? "" : r.param("mobile").trim();
		if (UserCentre.byId(r.param("uid")) == null) {
			return status(0, "用户不存在").toString();
		}
		if (!mobile.matches("1\\d{10}")) {
			return status(0, "手机号码不正确").toString();
		}
		MOBILES.put(r.param("uid"), mobile);
		return status(1, "").toString();
	}

	// ---- uploads (disclosure.example)

	/** The content of the multipart part named "file" (HttpClientUtil.sendPost), or null. */
	private static byte[] filePart(Backend.Request r) {
		String type = r.headers.get("content-type");
		Matcher m = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
		if (!m.find() || !type.startsWith("multipart/form-data")) {
			return null;
		}
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			int end = part.lastIndexOf("\r\n");
			if (head >= 0 && end >= head + 4 && part.substring(0, head).contains("name=\"file\"")) {
				return part.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/** Stores a JPG, PNG or GIF and answers its file name, which the app sends back as picN_url. */
	private static synchronized Object uploadPicture(Backend.Request r) throws IOException {
		byte[] file = filePart(r);
		String ext = file == null || file.length < 4 ? null
				: (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8 ? "jpg"
				: (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G' ? "png"
				: file[0] == 'G' && file[1] == 'I' && file[2] == 'F' ? "gif" : null;
		if (ext == null) {
			throw new IOException("not a picture");
		}
		String name = "p" + (++nextId) + "." + ext;
		PICTURES.put(name, file);
		return name;
	}

	private static synchronized Object addVideo(Backend.Request r) {
		String id = "v" + (++nextId);
		VIDEOS.put(id, null);
		JsonObject o = new JsonObject();
		o.addProperty("video_id", id);
		return o.toString();
	}

	private static synchronized Object uploadVideo(Backend.Request r) throws IOException {
		String id = r.param("video_id");
		byte[] file = filePart(r);
		if (!VIDEOS.containsKey(id) || file == null || file.length == 0) {
			throw new IOException("no video " + id);
		}
		VIDEOS.put(id, file);
		return id;
	}

	/** upload/picture/<name>[.600X350.jpg] and upload/video/<id>.mp4 */
	private static synchronized Object file(Backend.Request r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(SMALL, "");
		byte[] file = r.path.contains("/video/") ? VIDEOS.get(name.replace(".mp4", "")) : PICTURES.get(name);
		if (file == null) {
			throw new IOException("no file " + r.path);
		}
		return file;
	}
}
