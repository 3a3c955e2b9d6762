/*
 * Part of the backend stand-in: one request's route and parameters, from the query (s= gives the
 * route), /key/value pairs after the action, url-encoded forms and multipart uploads.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
	/** An uploaded file. */
	public static final class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public final Map<String, String> params = new HashMap<>();
	public final Map<String, Upload> files = new HashMap<>();
	private final String route;

	Req(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			form(query);
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1));
		}
		String s = params.remove("s");
		String decoded = URLDecoder.decode(path, StandardCharsets.UTF_8);
		if (s != null && decoded.equals("/index.php")) {
			route = s.replaceAll("^/+", "");
		} else {
			route = decoded.replaceAll("^/+(index\\.php/?)?", "");
		}
	}

	String route() {
		return route;
	}

	void pathPairs(String[] parts, int from) {
		for (int i = from; i + 1 < parts.length; i += 2) {
			params.put(parts[i].trim(), parts[i + 1].trim());
		}
	}

	private void form(String text) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(name, value);
		}
	}

	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = header(headers, "name");
			String filename = header(headers, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (filename != null) {
				files.put(name, new Upload(filename, bytes));
			} else if (name != null) {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String header(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	/** The parameter, or null. */
	public String str(String name) {
		return params.get(name);
	}

	/** The parameter, refused with code 400 when it is missing or empty. */
	public String need(String name) {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty()) {
			throw new ApiError(400, "缺少参数 " + name);
		}
		return value.trim();
	}

	/** The parameter as a number, or def when it is missing or not a number. */
	public int num(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
