// Stand-in for the drawing site's API, run in-process on 127.0.0.1; not the real server.
// POST <base>/r/drawings takes the JSON of a DrawingRequest, checks the image, the client id and
// the client key derived from them, keeps the drawing and answers what DrawingResponse parses.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiteApiServer {

	/** A drawing the site kept. */
	public static class Upload {
		public final String clientId;
		public final String caption;
		public final byte[] image;

		Upload(String clientId, String caption, byte[] image) {
			this.clientId = clientId;
			this.caption = caption;
			this.image = image;
		}
	}

	private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };

	private final HttpServer server;
	private final ObjectMapper mapper = new ObjectMapper();
	private final List<Upload> uploads = new CopyOnWriteArrayList<Upload>();

	public SiteApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/r/drawings", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	public List<Upload> uploads() {
		return uploads;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		JsonNode request = mapper.readTree(exchange.getRequestBody());
		String clientId = request.path("clientId").getTextValue();
		String clientKey = request.path("clientKey").getTextValue();
		String caption = request.path("object").path("caption").getTextValue();
		JsonNode image = request.path("imageRequest");
		String encoded = image.path("imageBytesEncoded").getTextValue();
		byte[] bytes = encoded == null ? new byte[0] : Base64.getDecoder().decode(encoded);

		boolean accepted = "png".equals(image.path("imageType").getTextValue()) && isPng(bytes)
				&& clientId != null && clientKeyMatches(clientId, encoded, clientKey);
		ObjectNode response = mapper.createObjectNode();
		response.put("success", accepted);
		if (accepted) {
			uploads.add(new Upload(clientId, caption, bytes));
			response.putObject("object").put("caption", caption);
		}
		byte[] body = mapper.writeValueAsString(response).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private static boolean isPng(byte[] bytes) {
		if (bytes.length < PNG_SIGNATURE.length) return false;
		for (int i = 0; i < PNG_SIGNATURE.length; i++) {
			if (bytes[i] != PNG_SIGNATURE[i]) return false;
		}
		return true;
	}

	/**
	 * The key is 29 letters from the client id and the seed, with three random values at 6, 9 and
	 * 19 that the key carries in its last three characters.
	 */
	static boolean clientKeyMatches(String clientId, String seed, String key) {
		if (key == null || key.length() != 32 || clientId.length() < 29 || seed == null || seed.isEmpty()) {
			return false;
		}
		int start = seed.length() / 2;
		for (int i = 0; i < 29; i++) {
			int seedChar;
			if (i == 6) seedChar = key.charAt(29);
			else if (i == 9) seedChar = key.charAt(30);
			else if (i == 19) seedChar = key.charAt(31);
			else seedChar = seed.charAt((i + start) % seed.length());
			if (i % 2 == 0) seedChar = -seedChar;
			if (key.charAt(i) != Math.abs(clientId.charAt(i) + seedChar) % 26 + 65) return false;
		}
		return true;
	}
}
