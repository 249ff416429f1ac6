/*
 * Stand-in for the licence server, which can't be had here. It listens on this machine's loopback
 * and refuses every request: the licence check (checkLic.asp, also its ping, alive and bye forms)
 * is answered with an error document naming the key it was asked about, and the simple check
 * (simpleLic.asp) with a refusal text instead of the expected code. It grants no licence. Point
 * the checker at it with -Dlicense.server=http://127.0.0.1:<port>.
 */
package stub.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenseServerStandIn {
	/** The server's code for "this key is not registered", which makes the client ask for a new key. */
	public static final String ERROR_NOT_REGISTERED = "1004";

	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	/** Starts the server on the loopback address; port 0 takes a free port. */
	public LicenseServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The number of requests answered so far. */
	public int getRequests() {
		return requests.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String key = query.getOrDefault("licensekey", "");
		String body;
		String type;
		if (path.endsWith("simpleLic.asp")) {
			body = "refused";
			type = "text/plain";
		} else {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<zone>\n  <error errorcode=\"" + ERROR_NOT_REGISTERED
					+ "\">The license key '" + escape(key) + "' is not registered for product '"
					+ escape(query.getOrDefault("product", "")) + "'.</error>\n</zone>\n";
			type = "text/xml";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> result = new HashMap<>();
		if (raw == null)
			return result;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				result.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	/** Runs the stand-in on the given port (default 8085) until the process ends. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		LicenseServerStandIn s = new LicenseServerStandIn(port);
		System.out.println("License server stand-in refusing all requests on http://127.0.0.1:" + s.getPort());
	}
}
