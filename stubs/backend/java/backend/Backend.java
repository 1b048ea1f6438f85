// Stand-in for every server the app talks to: one HTTP server on this machine, reached through the JVM's proxy setting.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

	/** One endpoint: its answer is a String (sent as UTF-8) or a byte[]. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	public static final class Request {
		public final String method, host, path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		Request(String method, String host, String path) {
			this.method = method;
			this.host = host;
			this.path = path;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	/** Keys are host + path ("sztv.example/ucenter/user/login"); a key ending in '*' matches by prefix. */
	private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	private static HttpServer server;

	static {
		// routes: one line each
		MainPageServer.register();
		SubwayServer.register();
		CaipiaoServer.register();
		AccidentServer.register();
		BusTicketServer.register();
		WaterServer.register();
		TrafficServer.register();
		ElectricityServer.register();
		DisclosureServer.register();
		TaxiServer.register();
		BusServer.register();
		NewsServer.register();
		PersonalServer.register();
		CyberPayServer.register();
		MapSearch.register();
		UserCentre.register();
		SpeechLog.register();
		BookApi.register();
	}

	private Backend() {
	}

	public static void route(String hostAndPath, Route route) {
		ROUTES.put(hostAndPath, route);
	}

	/** Starts the server once and points http.proxyHost/http.proxyPort at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	/** A data file of stubs/backend/data. */
	public static String data(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/backend/data", name)), StandardCharsets.UTF_8);
	}

	public static Map<String, String> parseQuery(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return into;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return into;
	}

	private static Route find(String key) {
		Route route = ROUTES.get(key);
		if (route != null) {
			return route;
		}
		for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
			String k = e.getKey();
			if (k.endsWith("*") && key.startsWith(k.substring(0, k.length() - 1))) {
				return e.getValue();
			}
		}
		return null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.contains(":")) {
			host = host.substring(0, host.indexOf(':'));
		}
		String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		Request request = new Request(exchange.getRequestMethod(), host, path);
		for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
			request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		parseQuery(uri.getRawQuery(), request.params);
		request.body = readAll(exchange.getRequestBody());
		String type = request.headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params);
		}
		Route route = find(host + path);
		int status = 200;
		byte[] out;
		try {
			if (route == null) {
				status = 404;
				out = ("no endpoint " + host + path).getBytes(StandardCharsets.UTF_8);
			} else {
				Object answer = route.answer(request);
				out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}
}
