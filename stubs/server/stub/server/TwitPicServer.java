// Stand-in for TwitPic's upload API, run in-process on 127.0.0.1; not the real server.
// POST /api/uploadAndPost takes a multipart form with media, username, password and message.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitPicServer {

	/** A picture posted for an account. */
	public static class Post {
		public final String username;
		public final String message;
		public final byte[] media;

		Post(String username, String message, byte[] media) {
			this.username = username;
			this.message = message;
			this.media = media;
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer server;
	private final Map<String, String> accounts;
	private final List<Post> posts = new CopyOnWriteArrayList<Post>();

	/**
	 * @param accounts username to password
	 */
	public TwitPicServer(Map<String, String> accounts) throws IOException {
		this.accounts = accounts;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/uploadAndPost", this::handle);
		server.start();
	}

	public String uploadUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/uploadAndPost";
	}

	public List<Post> posts() {
		return posts;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = parts(exchange);
		String username = text(parts.get("username"));
		String password = text(parts.get("password"));
		byte[] media = parts.get("media");
		String body;
		// Only records the post, whereas TwitPic's uploadAndPost also posted the message to
		// Twitter.
		if (username != null && password != null && password.equals(accounts.get(username)) && media != null) {
			posts.add(new Post(username, text(parts.get("message")), media));
			body = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp status=\"ok\"><mediaid>%d</mediaid></rsp>", posts.size());
		} else {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"fail\"><err code=\"1001\" msg=\"Invalid twitter username or password\" /></rsp>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/**
	 * Splits a multipart/form-data body into its parts by name; ISO-8859-1 keeps every byte.
	 */
	private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (!boundary.find()) return parts;
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) continue;
			Matcher name = NAME.matcher(part.substring(0, headerEnd));
			if (!name.find()) continue;
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String text(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}
}
