/*
 * Stand-in for the app's backend, which can't be had here: one small HTTP server, started
 * in-process once per JVM, that answers every host name the app calls (stubs/hosts points them at
 * this machine) on port 80 and, over TLS with the build's keystore, on 443.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
	/** An API call: /index.php?s=/Api2/Controller/action. */
	public interface Api {
		Reply call(Req req);
	}

	/** A page for the WebViews: its HTML. */
	public interface Page {
		String html(Req req);
	}

	private static final Map<String, Api> APIS = new ConcurrentHashMap<>();
	private static final Map<String, Page> PAGES = new ConcurrentHashMap<>();
	private static boolean started;

	private BackendServer() {
	}

	/** Starts the server once per JVM; when the ports are taken, the running one is used. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		Store.load();
		Routes.registerAll();
		try {
			InetAddress address = InetAddress.getByName("app.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			http.createContext("/", BackendServer::handle);
			http.setExecutor(Executors.newFixedThreadPool(4));
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", BackendServer::handle);
			https.setExecutor(Executors.newFixedThreadPool(2));
			https.start();
		} catch (BindException e) {
			System.out.println("backend stand-in: ports taken, using the running server");
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** Registers an API call under "controller/action", matched trimmed and case-insensitively. */
	public static void api(String name, Api api) {
		APIS.put(key(name), api);
	}

	/** Registers a page under the path after /index.php/ (or after ?s=/), matched as a prefix. */
	public static void page(String prefix, Page page) {
		PAGES.put(key(prefix), page);
	}

	private static String key(String name) {
		return name.trim().toLowerCase(Locale.ROOT);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Req req = new Req(exchange);
			String path = req.route();
			if (path.startsWith("img/")) {
				send(exchange, 200, "image/png", Images.png(path));
				return;
			}
			if (path.startsWith("uploads/")) {
				byte[] file = Store.upload(path.substring("uploads/".length()).replace("_thumb.", "."));
				send(exchange, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
				return;
			}
			String lower = key(path);
			String best = null;
			for (String prefix : PAGES.keySet()) {
				// whole segments only: the page api2/user/share is not the call api2/user/share_result
				boolean matches = lower.startsWith(prefix) && (lower.length() == prefix.length() || "/.".indexOf(lower.charAt(prefix.length())) >= 0);
				if (matches && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			// a page registered under an Api2/ path is served before the call of that name
			if (lower.startsWith("api2/") && (best == null || !best.startsWith("api2/"))) {
				String[] parts = path.substring(5).split("/");
				Api api = parts.length < 2 ? null : APIS.get(key(parts[0] + "/" + parts[1]));
				if (api != null) {
					req.pathPairs(parts, 2);
					sendJson(exchange, call(api, req));
					return;
				}
			}
			if (best != null) {
				req.pathPairs(path.substring(best.length()).replaceAll("^/|\\.html$", "").split("/"), 0);
				send(exchange, 200, "text/html; charset=utf-8", PAGES.get(best).html(req).getBytes(StandardCharsets.UTF_8));
				return;
			}
			sendJson(exchange, Reply.error(404, "没有这个接口: " + path).json());
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8", Reply.error(500, "服务器错误: " + e).json().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String call(Api api, Req req) {
		synchronized (Store.class) {
			try {
				return api.call(req).json();
			} catch (ApiError e) {
				return Reply.error(e.code, e.getMessage()).json();
			}
		}
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
