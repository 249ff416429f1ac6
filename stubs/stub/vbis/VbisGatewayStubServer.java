/*
 * Stand-in for the VBIS gateway server, which can't be had here. It speaks the protocol of
 * defacto.vbis.common.net the way ClientGatewayThread does (serialized request and response objects,
 * a hello handshake, the request, the reply, a bye; deflated when the client's server settings say
 * compressed_socket) and keeps the configurations that clients save in memory: "save" stores a new
 * revision (a new configuration unless the request names a known one), "browse" lists the revisions
 * whose custom data match the search values, "load" hands back a revision (the newest one unless a
 * stamp is given). It refuses (status false, with a message) a load or save of an unknown
 * configuration, a save without a configuration and any other scenario; while refuse(reason) is in
 * force it answers every handshake with an error, as a gateway that is unavailable does.
 */
package stub.vbis;

import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;
import com.milaren.vbis.client.proto.ProtoReaderSystemServer;
import com.milaren.vbis.client.proto.data.ServerDataSet;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.DataElement;
import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.ResponseObject;
import defacto.vbis.common.util.net.compressed.CompressedSocketWrapper;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class VbisGatewayStubServer {

	private static final Logger logger = LoggerFactory.getLogger(VbisGatewayStubServer.class);

	private static final DateTimeFormatter STAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")
			.withZone(ZoneOffset.UTC);

	private final ServerSocket serverSocket;
	private final Thread acceptor;
	private final boolean compressed;

	/** The saved revisions of each configuration, oldest first, by configuration id. */
	private final Map<String, List<DataElement>> configurations = new LinkedHashMap<>();
	private int lastId = 0;
	private long lastStamp = 0;
	private volatile String refusal;

	/**
	 * Starts the gateway on the address and port of the client's server settings; port 0 takes a
	 * free port.
	 */
	public VbisGatewayStubServer(InetAddress address, int port, boolean compressed) throws IOException {
		this.compressed = compressed;
		serverSocket = new ServerSocket(port, 50, address);
		acceptor = new Thread(this::accept, "vbis-gateway-stand-in");
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Stops listening. A thread blocked in accept keeps the listening socket open (and may still
	 * accept a connection) until it has left accept, so this waits for it.
	 */
	public void stop() throws IOException {
		serverSocket.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * While a reason is set (not null), every handshake is answered with an error carrying it.
	 */
	public void refuse(String reason) {
		refusal = reason;
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				if (serverSocket.isClosed()) {
					socket.close();
					break;
				}
				Thread connection = new Thread(() -> serve(socket), "vbis-gateway-connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					logger.error("accept failed", e);
				}
			}
		}
	}

	private void serve(Socket rawSocket) {
		Socket socket = compressed ? new CompressedSocketWrapper(rawSocket) : rawSocket;
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());

			IRequestObject hello = (IRequestObject) in.readObject();
			String reason = refusal;
			if (!"hello".equals(hello.getScenarioType()) || reason != null) {
				IResponseObject error = new ResponseObject("error", false);
				error.addMessage(reason != null ? reason : "expected hello, got " + hello.getScenarioType());
				out.writeObject(error);
				out.flush();
				return;
			}
			out.writeObject(new ResponseObject("hello", true));
			out.flush();

			IRequestObject request = (IRequestObject) in.readObject();
			IResponseObject response = handle(request);
			out.writeObject(response);
			out.flush();

			// the client says bye once it has the reply; a client that does not wait has gone
			IRequestObject bye = (IRequestObject) in.readObject();
			logger.debug("client said {}", bye.getScenarioType());
		} catch (EOFException e) {
			logger.debug("client closed the connection");
		} catch (IOException | ClassNotFoundException e) {
			logger.warn("connection failed: {}", e.toString());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				logger.warn("cannot close socket: {}", e.toString());
			}
		}
	}

	private IResponseObject handle(IRequestObject request) {
		String scenario = request.getScenarioType();
		logger.info("request {}", scenario);
		switch (scenario.toLowerCase()) {
			case "save":
				return save(request);
			case "browse":
				return browse(request);
			case "load":
				return load(request);
			default:
				return refused(scenario, "Scenario '" + scenario + "' is not served by this gateway.");
		}
	}

	private synchronized IResponseObject save(IRequestObject request) {
		IDataElement element = null;
		if (request.getPayload() instanceof IDataElement[] && ((IDataElement[]) request.getPayload()).length > 0) {
			element = ((IDataElement[]) request.getPayload())[0];
		}
		if (element == null || element.getData() == null
				|| !"configuration".equalsIgnoreCase((String) element.getElementProperty("elementtype"))) {
			return refused("save", "The request holds no configuration to save.");
		}

		String id = (String) request.getRequestProperty("df_configurationid");
		boolean asNew = Boolean.parseBoolean((String) request.getRequestProperty("saveasnew"));
		if (asNew || id == null) {
			id = String.valueOf(++lastId);
			configurations.put(id, new ArrayList<>());
		} else if (!configurations.containsKey(id)) {
			return refused("save", "No configuration with id " + id + ".");
		}
		String configType = (String) request.getRequestProperty("configtype");
		if (configType == null) {
			configType = "0";
		}
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		String stamp = STAMP_FORMAT.format(Instant.ofEpochMilli(lastStamp));

		DataElement revision = new DataElement(element.getData());
		revision.getElementProperties().putAll(element.getElementProperties());
		revision.addElementProperty("meta_configid", id);
		revision.addElementProperty("meta_stamp", stamp);
		revision.addElementProperty("meta_configtype", configType);
		revision.addElementProperty("meta_custom_data", customValues(request.getRequestProperty("customdata")));
		for (String key : new String[] { "product_model_location_name", "product_model_name", "product_model_version_name" }) {
			revision.addElementProperty(key, request.getRequestProperty(key));
		}
		configurations.get(id).add(revision);

		IResponseObject response = new ResponseObject("save", true);
		addStateProperties(response, revision);
		response.addMessage("Saved configuration " + id + " (" + stamp + ").");
		return response;
	}

	private static Hashtable<String, String> customValues(Object customData) {
		Hashtable<String, String> values = new Hashtable<>();
		if (customData instanceof Map) {
			for (Object each : ((Map<?, ?>) customData).values()) {
				CustomDatum datum = (CustomDatum) each;
				values.put(datum.getId(), datum.getValue());
			}
		}
		return values;
	}

	/**
	 * Lists the revisions of the same product model whose custom data hold every search value
	 * (ignoring case), without their data.
	 */
	private synchronized IResponseObject browse(IRequestObject request) {
		Map<?, ?> search = (Map<?, ?>) request.getRequestProperty("search_custom_data");
		Object model = request.getRequestProperty("product_model_name");
		List<IDataElement> found = new ArrayList<>();
		for (List<DataElement> revisions : configurations.values()) {
			for (DataElement revision : revisions) {
				if (model != null && revision.getElementProperty("product_model_name") != null
						&& !model.equals(revision.getElementProperty("product_model_name"))) {
					continue;
				}
				if (matches((Map<?, ?>) revision.getElementProperty("meta_custom_data"), search)) {
					DataElement meta = new DataElement();
					meta.getElementProperties().putAll(revision.getElementProperties());
					found.add(meta);
				}
			}
		}
		return new ResponseObject("browse", true, null, found.toArray());
	}

	private static boolean matches(Map<?, ?> values, Map<?, ?> search) {
		if (search == null) {
			return true;
		}
		for (Map.Entry<?, ?> each : search.entrySet()) {
			Object value = values.get(each.getKey());
			if (value == null
					|| !value.toString().toLowerCase().contains(each.getValue().toString().toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	private synchronized IResponseObject load(IRequestObject request) {
		String id = (String) request.getRequestProperty("df_configurationid");
		String stamp = (String) request.getRequestProperty("stamp");
		List<DataElement> revisions = id == null ? null : configurations.get(id);
		if (revisions == null || revisions.isEmpty()) {
			return refused("load", "No configuration with id " + id + ".");
		}
		DataElement revision = revisions.get(revisions.size() - 1);
		if (stamp != null) {
			revision = null;
			for (DataElement each : revisions) {
				if (stamp.equals(each.getElementProperty("meta_stamp"))) {
					revision = each;
				}
			}
			if (revision == null) {
				return refused("load", "Configuration " + id + " has no revision " + stamp + ".");
			}
		}
		IResponseObject response = new ResponseObject("load", true, null, revision);
		addStateProperties(response, revision);
		return response;
	}

	private static void addStateProperties(IResponseObject response, IDataElement revision) {
		response.addResponseProperty("df_configurationid", revision.getElementProperty("meta_configid"));
		response.addResponseProperty("stamp", revision.getElementProperty("meta_stamp"));
		response.addResponseProperty("configtype", revision.getElementProperty("meta_configtype"));
	}

	private static IResponseObject refused(String scenario, String message) {
		logger.info("refused {}: {}", scenario, message);
		Vector<String> messages = new Vector<>();
		messages.add(message);
		return new ResponseObject(scenario, false, messages);
	}

	/**
	 * Runs the stand-in until the process ends, on the address and port of the server settings
	 * (the &lt;server&gt; tag in &lt;system&gt;) of a model file:
	 * {@code VbisGatewayStubServer [model file]}, by default the sample model.
	 */
	public static void main(String[] args) throws IOException {
		URL model = args.length > 0 ? Path.of(args[0]).toUri().toURL()
				: VbisGatewayStubServer.class.getClassLoader().getResource("sample/sample.3df");
		Tag root;
		try (InputStream in = model.openStream()) {
			root = new DFParser(new InputSource(in)).parse();
		}
		Tag system = root.getSubtag("model").getSubtag("system");
		Tag serverTag = system == null ? null : system.getSubtag("server");
		if (serverTag == null) {
			System.err.println("no <server> settings in " + model);
			return;
		}
		ServerDataSet settings = (ServerDataSet) new ProtoReaderSystemServer().parseTag(serverTag);
		VbisGatewayStubServer stub = new VbisGatewayStubServer(InetAddress.getByName(settings.getHostIpString()),
				settings.getPortNumber(), settings.getCompressedSocket());
		System.out.println("VBIS gateway stand-in listening on " + settings.getHostIpString() + ":" + stub.getPort()
				+ (settings.getCompressedSocket() ? " (compressed)" : ""));
	}
}
