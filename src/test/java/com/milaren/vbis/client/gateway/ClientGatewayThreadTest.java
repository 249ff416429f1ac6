package com.milaren.vbis.client.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.vbis.client.state.ConnectionData;
import com.milaren.vbis.client.utils.DataElementConverter;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.DataElement;
import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.vbis.VbisGatewayStubServer;

/**
 * The gateway thread against the VBIS gateway stand-in on loopback, with a compressed socket as
 * the model's server settings give by default.
 */
class ClientGatewayThreadTest {
	private VbisGatewayStubServer gateway;
	private ConnectionData connection;

	@BeforeEach
	void start() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		gateway = new VbisGatewayStubServer(loopback, 0, true);
		connection = new ConnectionData(loopback.getHostAddress(), gateway.getPort(), true);
	}

	@AfterEach
	void stop() throws Exception {
		gateway.stop();
	}

	private List<IResponseObject> send(IRequestObject request) {
		List<IResponseObject> replies = new ArrayList<>();
		new ClientGatewayThread(connection, replies::add, request, true).run();
		return replies;
	}

	private IResponseObject save(String scene, String configId, String customer) throws Exception {
		IDataElement element = DataElementConverter.generateDataElementFrom(scene);
		element.addElementProperty("elementtype", "configuration");
		element.addElementProperty("extension", "cfg");
		IRequestObject request = new RequestObject("save", new IDataElement[] { element });
		Hashtable<String, CustomDatum> customData = new Hashtable<>();
		customData.put("customer", new CustomDatum("customer", customer));
		request.addRequestProperty("customdata", customData);
		request.addRequestProperty("df_configurationid", configId);
		request.addRequestProperty("saveasnew", Boolean.toString(configId == null));
		request.addRequestProperty("configtype", "0");
		List<IResponseObject> replies = send(request);
		assertEquals(1, replies.size());
		return replies.get(0);
	}

	private IResponseObject load(String configId, String stamp) {
		IRequestObject request = new RequestObject("load", new DataElement());
		request.addRequestProperty("df_configurationid", configId);
		request.addRequestProperty("stamp", stamp);
		return send(request).get(0);
	}

	@Test
	@SuppressWarnings("unchecked")
	void savedConfigurationIsBrowsedAndLoadedBack() throws Exception {
		IResponseObject first = save("<scene>first</scene>", null, "Acme Ltd");
		assertTrue(first.getStatus());
		String id = (String) first.getResponseProperty("df_configurationid");
		IResponseObject second = save("<scene>second</scene>", id, "Acme Ltd");
		assertTrue(second.getStatus());
		assertEquals(id, second.getResponseProperty("df_configurationid"));
		assertNotEquals(first.getResponseProperty("stamp"), second.getResponseProperty("stamp"));
		save("<scene>other</scene>", null, "Other Inc");

		IRequestObject browse = new RequestObject("browse", null);
		browse.addRequestProperty("search_custom_data", new Hashtable<>(Map.of("customer", "acme")));
		IResponseObject found = send(browse).get(0);
		assertTrue(found.getStatus());
		Map<String, Object> tree = Requests.convertToTreeOfMaps("customer", (Object[]) found.getPayload());
		assertEquals(List.of("Acme Ltd"), new ArrayList<>(tree.keySet()));
		Map<String, IDataElement> revisions = (Map<String, IDataElement>) ((Map<String, Object>) tree.get("Acme Ltd")).get(id);
		assertEquals(List.of(second.getResponseProperty("stamp"), first.getResponseProperty("stamp")),
				new ArrayList<>(revisions.keySet()));

		IResponseObject newest = load(id, null);
		assertTrue(newest.getStatus());
		assertEquals("<scene>second</scene>", DataElementConverter.generateStringFrom((IDataElement) newest.getPayload()));
		assertEquals("0", newest.getResponseProperty("configtype"));
		IResponseObject older = load(id, (String) first.getResponseProperty("stamp"));
		assertEquals("<scene>first</scene>", DataElementConverter.generateStringFrom((IDataElement) older.getPayload()));
	}

	@Test
	void refusedRequestsComeBackFailedWithTheGatewaysReason() throws Exception {
		IResponseObject unknown = load("4711", null);
		assertFalse(unknown.getStatus());
		assertEquals("No configuration with id 4711.", unknown.getMessages().get(0));

		assertFalse(save("<scene/>", "4711", "Acme Ltd").getStatus());

		IResponseObject unserved = send(new RequestObject("calculate", null)).get(0);
		assertFalse(unserved.getStatus());
		assertEquals("calculate", unserved.getScenarioType());
	}

	@Test
	void unavailableGatewayGivesAFailedResponseOfTheRequestsType() throws Exception {
		gateway.refuse("down for maintenance");
		IResponseObject reply = save("<scene/>", null, "Acme Ltd");
		assertFalse(reply.getStatus());
		assertEquals("save", reply.getScenarioType());
		assertTrue(((String) reply.getMessages().get(0)).contains("The server is unavailable: down for maintenance"),
				String.valueOf(reply.getMessages()));
	}

	@Test
	void noGatewayAnsweringGivesAFailedResponse() throws Exception {
		gateway.stop();
		IResponseObject reply = load("1", null);
		assertFalse(reply.getStatus());
		assertTrue(((String) reply.getMessages().get(0)).contains("No server answering on"), String.valueOf(reply.getMessages()));
	}

	@Test
	void silentServerGivesAFailedResponseOnceTheReadTimesOut() throws Exception {
		int timeout = ClientGatewayThread.readTimeout;
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			connection = new ConnectionData(silent.getInetAddress().getHostAddress(), silent.getLocalPort(), true);
			ClientGatewayThread.readTimeout = 300;
			IResponseObject reply = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> load("1", null));
			assertFalse(reply.getStatus());
			assertTrue(((String) reply.getMessages().get(0)).contains("Did not receive answer from server"), String.valueOf(reply.getMessages()));
		} finally {
			ClientGatewayThread.readTimeout = timeout;
		}
	}
}
