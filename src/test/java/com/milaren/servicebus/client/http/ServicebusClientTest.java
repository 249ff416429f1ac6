package com.milaren.servicebus.client.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.milaren.servicebus.client.ConnectionParameter;
import com.milaren.servicebus.client.JobReply;
import com.milaren.servicebus.client.JobRequest;
import com.milaren.servicebus.client.JobStatus;
import com.milaren.servicebus.client.JobType;
import com.milaren.servicebus.client.RemoteJobDefinition;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.servicebus.ServicebusStubServer;

class ServicebusClientTest {
	private ServicebusStubServer server;
	private ServicebusClient client;

	@BeforeEach
	void start() throws Exception {
		server = new ServicebusStubServer(0);
		ConnectionParameter connection = new ConnectionParameter("http", InetAddress.getLoopbackAddress().getHostAddress(),
				server.getPort(), null, null, null);
		Map<String, RemoteJobDefinition> jobs = Map.of(
				"ping", new RemoteJobDefinition("ping", "agent1", Map.of()),
				"prices", new RemoteJobDefinition("prices", "data", Map.of("table", "prices")));
		client = new ServicebusClient(connection, jobs, 5L);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	private JobReply run(JobRequest request) {
		AtomicReference<JobReply> reply = new AtomicReference<>();
		client.addJob(request, reply::set);
		client.execute();
		return reply.get();
	}

	@Test
	void jobsGoToThePathOfTheirDefinitionWithTheirDataAndParameters() {
		assertEquals("agent1", run(client.requestFor(JobType.ALIVE, "ping")).get("agent"));
		JobRequest request = client.requestFor(JobType.DATAFETCH, "prices");
		request.set("article", "A-100");
		JobReply reply = run(request);
		assertEquals(JobStatus.OK, reply.getStatus());
		assertEquals(Map.of("article", "A-100"), reply.get("data"));
		assertEquals(Map.of("table", "prices"), reply.get("parameters"));
	}

	@Test
	void unreachableServerGivesAnErrorReplyWithItsCause() {
		server.stop();
		JobReply reply = run(client.requestFor(JobType.ALIVE, "ping"));
		assertEquals(JobStatus.ERROR, reply.getStatus());
		assertNotNull(((Map<?, ?>) reply.get("data")).get("cause"));
	}

	@Test
	void requestThatCannotBeSerializedGivesAnErrorReplyWithItsCause() {
		JobRequest request = client.requestFor(JobType.DATAFETCH, "prices");
		request.set("article", new Object());
		JobReply reply = run(request);
		assertEquals(JobStatus.ERROR, reply.getStatus());
		assertNotNull(((Map<?, ?>) reply.get("data")).get("cause"));
	}
}
