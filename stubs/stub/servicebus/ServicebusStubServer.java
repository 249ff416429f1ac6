/*
 * Stand-in for the service bus server, which can't be had here. It listens on this machine's
 * loopback and answers the JSON jobs that HttpJob/ServicebusClient post: an ALIVE job is answered OK
 * with the agent (the request path) that was asked; a DATAFETCH job is answered OK with the data it
 * was sent and its job parameters; anything else is answered ERROR with its cause.
 */
package stub.servicebus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ServicebusStubServer {
	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpServer server;

	/** Starts the server on the loopback address; port 0 takes a free port. */
	public ServicebusStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> reply = new HashMap<>();
		try {
			Map<String, Object> request = mapper.readValue(exchange.getRequestBody(), Map.class);
			String type = String.valueOf(request.get("type"));
			if ("ALIVE".equals(type)) {
				reply.put("status", "OK");
				reply.put("agent", exchange.getRequestURI().getPath().substring(1));
			} else if ("DATAFETCH".equals(type)) {
				Map<String, Object> data = new HashMap<>(request);
				data.remove("type");
				data.remove("id");
				data.remove("jobParameters");
				reply.put("status", "OK");
				reply.put("id", request.get("id"));
				reply.put("data", data);
				reply.put("parameters", request.get("jobParameters"));
			} else {
				reply.put("status", "ERROR");
				reply.put("data", Map.of("cause", "unknown job type " + type));
			}
		} catch (Exception e) {
			reply.put("status", "ERROR");
			reply.put("data", Map.of("cause", String.valueOf(e.getMessage())));
		}
		byte[] body = mapper.writeValueAsString(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the stand-in until the process ends: {@code ServicebusStubServer [port]}. */
	public static void main(String[] args) throws IOException {
		ServicebusStubServer stub = new ServicebusStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("service bus stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + stub.getPort());
	}
}
