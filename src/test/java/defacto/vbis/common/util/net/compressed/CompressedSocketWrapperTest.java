package defacto.vbis.common.util.net.compressed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CompressedSocketWrapperTest {

	private final ExecutorService exec = Executors.newSingleThreadExecutor();

	@AfterEach
	void stop() {
		exec.shutdownNow();
	}

	/**
	 * The exchange ClientGatewayThread makes: output stream first, hello, then request and reply
	 * on the same connection, each object sent on flush.
	 */
	@Test
	void objectsGoBackAndForthOverWrappedLoopbackSockets() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Future<String> serverSide = exec.submit(() -> {
				try (Socket s = new CompressedSocketWrapper(server.accept())) {
					ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
					out.flush();
					ObjectInputStream in = new ObjectInputStream(s.getInputStream());
					String hello = (String) in.readObject();
					out.writeObject(hello.equals("hello") ? "hello" : "error");
					out.flush();
					String request = (String) in.readObject();
					out.writeObject("answer to " + request);
					out.flush();
					return (String) in.readObject();
				}
			});

			Socket raw = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			CompressedSocketWrapper socket = new CompressedSocketWrapper(raw);
			assertEquals(raw, socket.getBaseSocket());
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			out.writeObject("hello");
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			assertEquals("hello", in.readObject());
			out.writeObject("request 1");
			out.flush();
			assertEquals("answer to request 1", in.readObject());
			out.writeObject("bye");
			out.flush();
			assertEquals("bye", serverSide.get(10, TimeUnit.SECONDS));
			socket.close();
			assertTrue(raw.isClosed());
		}
	}

	/**
	 * What was written last, without a flush, arrives when the socket closes, and the peer then
	 * reads to the end of the stream.
	 */
	@Test
	void closingSendsWhatWasWrittenLast() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Future<byte[]> serverSide = exec.submit(() -> {
				try (Socket s = new CompressedSocketWrapper(server.accept())) {
					return s.getInputStream().readAllBytes();
				}
			});
			try (Socket socket = new CompressedSocketWrapper(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))) {
				socket.getOutputStream().write("bye".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals("bye", new String(serverSide.get(10, TimeUnit.SECONDS), StandardCharsets.UTF_8));
		}
	}

	@Test
	void whatTravelsOnTheWireIsDeflated() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5000; i++)
			sb.append("component rack-").append(i % 10).append(';');
		String payload = sb.toString();

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Future<byte[]> wire = exec.submit(() -> {
				try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
					return in.readAllBytes();
				}
			});
			try (Socket socket = new CompressedSocketWrapper(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))) {
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(payload);
				out.flush();
			}
			byte[] bytes = wire.get(10, TimeUnit.SECONDS);
			assertTrue(bytes.length < payload.length() / 10, "sent " + bytes.length + " bytes");

			Inflater inflater = new Inflater();
			inflater.setInput(bytes);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = inflater.inflate(buf)) > 0)
				plain.write(buf, 0, n);
			Object read = new ObjectInputStream(new java.io.ByteArrayInputStream(plain.toByteArray())).readObject();
			assertEquals(payload, read);
		}
	}
}
