/*
 * Drives a LoadHandler against a VbisGatewayStubServer on loopback and waits for an event of type
 * 25 on the static VBISEventGenerator. The server settings are built in a ServerDataSet and
 * wrapped into CommonProperties, which also holds the state checked at the end. The listener is
 * registered before each test and removed after it, and the future keeps the first such event.
 */
package com.milaren.vbis.client.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.milaren.core.proto.GlobalSystemData;
import com.milaren.remote.event.vbis.VBISEvent;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.remote.event.vbis.VBISListener;
import com.milaren.vbis.client.properties.CommonProperties;
import com.milaren.vbis.client.properties.LoadProperties;
import com.milaren.vbis.client.proto.data.ServerDataSet;
import com.milaren.vbis.client.state.VbisConfig;

import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.vbis.VbisGatewayStubServer;

/**
 * A load the VBIS gateway stand-in refuses ends in the load handler's failed load-stop event.
 */
class LoadHandlerTest {
	private VbisGatewayStubServer gateway;
	private CommonProperties common;
	/**
	 * The future is completed from whichever thread fires the event, which lets the test thread
	 * wait with a timeout.
	 */
	private final CompletableFuture<VBISEvent> loadStop = new CompletableFuture<>();
	private final VBISListener listener = new VBISListener() {
		@Override
		public void eventFired(int type, VBISEvent event) {
			if (type == 25) {
				loadStop.complete(event);
			}
		}
	};

	@BeforeEach
	void start() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		gateway = new VbisGatewayStubServer(loopback, 0, true);
		ServerDataSet settings = new ServerDataSet("server");
		settings.setHostIpString(loopback.getHostAddress());
		settings.setPortNumber(gateway.getPort());
		settings.setCompressedSocket(true);
		common = new CommonProperties(settings, new GlobalSystemData(), null);
		VBISEventGenerator.addListener(listener);
	}

	@AfterEach
	void stop() throws Exception {
		// The generator's listeners are registered through static methods, so removing this one
		// keeps later tests' events out of this test's future.
		VBISEventGenerator.removeListener(listener);
		gateway.stop();
	}

	@Test
	void refusedLoadStopsWithTheGatewaysMessage() throws Exception {
		new LoadHandler(null, new LoadProperties(common, false)).createAndSend(new VbisConfig("4711", null));
		// The handler reports its result asynchronously, so the test waits up to ten seconds for
		// the event.
		VBISEvent event = loadStop.get(10, TimeUnit.SECONDS);
		assertFalse(event.getFlag());
		// The event message is the gateway's reason followed by a newline.
		assertEquals("No configuration with id 4711.\n", event.getMessage());
		// A refused load leaves the shared state without a configuration.
		assertFalse(common.getState().hasConfig());
	}
}
