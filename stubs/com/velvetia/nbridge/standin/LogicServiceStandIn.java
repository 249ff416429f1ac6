// Stand-in for the .NET VT logic service "Configit.Logic.Net.ServiceHandler" (in Configit.Logic.dll), which
// NBridge starts and com.milaren.configit.vtlogic.net.ServiceHandler talks to over a socket. The .NET engine
// cannot be had here; this plain Java server listens on this machine's loopback and answers the same line
// protocol ("action;senderId;args" in, one line of JSON out): Create, Initialize, Update, Apply, Assign,
// Unassign, Close, SetLogLevel and Shutdown.
//
// The model file named by Create is read as JSON (see RuleModel). Assignments that leave no rule standing are
// refused (Accepted false).
package com.velvetia.nbridge.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogicServiceStandIn implements Closeable {

	private static final Logger logger = LoggerFactory.getLogger(LogicServiceStandIn.class);

	private final ServerSocket server;
	private final Map<String, Provider> providers = new HashMap<String, Provider>();
	private volatile boolean stopped = false;

	private LogicServiceStandIn(ServerSocket server) {
		this.server = server;
	}

	/**
	 * Binds the port on the loopback address of the host and serves clients on a background thread.
	 */
	public static LogicServiceStandIn start(String host, int port) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		if (!address.isLoopbackAddress())
			throw new IOException("the logic service stand-in only serves this machine, not " + host);
		LogicServiceStandIn service = new LogicServiceStandIn(new ServerSocket(port, 5, address));
		Thread thread = new Thread(service::serve, "VT logic service stand-in :" + port);
		thread.setDaemon(true);
		thread.start();
		logger.info("VT logic service stand-in listening on {}:{}", address.getHostAddress(), port);
		return service;
	}

	private void serve() {
		while (!stopped) {
			try (Socket client = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8))) {
				String line;
				while (!stopped && (line = in.readLine()) != null) {
					out.write(answer(line));
					out.write("\n");
					out.flush();
				}
			} catch (IOException e) {
				if (!stopped)
					logger.warn("VT logic service stand-in: connection ended", e);
			}
		}
	}

	@Override
	public void close() {
		stopped = true;
		try {
			server.close();
		} catch (IOException e) {
			logger.warn("VT logic service stand-in: close failed", e);
		}
	}

	String answer(String line) {
		String[] parts = line.split(";", 3);
		String action = parts[0];
		String sender = parts.length > 1 ? parts[1] : "";
		String args = parts.length > 2 ? parts[2] : "";
		try {
			switch (action) {
				case "SetLogLevel":
					return "true";
				case "Shutdown":
					stopped = true;
					return "true";
				case "Create":
					providers.put(sender, new Provider(args));
					return "\"RUNNING\"";
				case "Close":
					providers.remove(sender);
					return "\"STOPPED\"";
				default:
					break;
			}
			Provider provider = providers.get(sender);
			if (provider == null)
				throw new IllegalStateException("no logic provider '" + sender + "'");
			switch (action) {
				case "Initialize":
				case "Update":
					return provider.model(true, new ArrayList<String>()).toString();
				case "Apply":
					return provider.apply(JsonParser.parseString(args).getAsJsonArray()).toString();
				case "Assign":
					return provider.assign(JsonParser.parseString(args).getAsJsonArray()).toString();
				case "Unassign":
					return provider.unassign(args).toString();
				default:
					throw new IllegalArgumentException("unknown action '" + action + "'");
			}
		} catch (Exception e) {
			logger.error("VT logic service stand-in: " + action + " failed", e);
			return "Create".equals(action) || "Close".equals(action) ? "\"ERROR\"" : "";
		}
	}

	/**
	 * One loaded model and its assignments.
	 */
	private static final class Provider {

		private final RuleModel rules;
		private final Map<String, List<String>> variables;
		private final Map<String, List<String>> assigned = new LinkedHashMap<String, List<String>>();
		private final Map<String, Integer> priorities = new HashMap<String, Integer>();

		Provider(String file) throws IOException {
			rules = new RuleModel(file);
			variables = rules.variables;
		}

		private boolean consistent(Map<String, List<String>> assignments) {
			return rules.consistent(assignments);
		}

		private List<String> legalValues(String variable) {
			return rules.legalValues(assigned, variable);
		}

		/**
		 * Applies set and unset operations as one transaction: refused as a whole if no rule allows the result.
		 */
		JsonObject apply(JsonArray operations) {
			Map<String, List<String>> next = new LinkedHashMap<String, List<String>>(assigned);
			Map<String, Integer> nextPriorities = new HashMap<String, Integer>(priorities);
			List<String> touched = new ArrayList<String>();
			for (JsonElement element : operations) {
				JsonObject operation = element.getAsJsonObject();
				String id = operation.get("VariableId").getAsString();
				touched.add(id);
				if ("UNSET".equals(operation.get("Type").getAsString())) {
					next.remove(id);
					nextPriorities.remove(id);
				} else {
					JsonObject selection = operation.getAsJsonObject("Selection");
					next.put(id, strings(selection.getAsJsonArray("Values")));
					nextPriorities.put(id, operation.get("Priority").getAsInt());
				}
			}
			return commit(next, nextPriorities, touched);
		}

		JsonObject assign(JsonArray selections) {
			Map<String, List<String>> next = new LinkedHashMap<String, List<String>>(assigned);
			Map<String, Integer> nextPriorities = new HashMap<String, Integer>(priorities);
			List<String> touched = new ArrayList<String>();
			for (JsonElement element : selections) {
				JsonObject selection = element.getAsJsonObject();
				String id = selection.get("VariableId").getAsString();
				touched.add(id);
				next.put(id, strings(selection.getAsJsonArray("Values")));
				nextPriorities.put(id, selection.get("Priority").getAsInt());
			}
			return commit(next, nextPriorities, touched);
		}

		JsonObject unassign(String id) {
			assigned.remove(id);
			priorities.remove(id);
			return model(true, new ArrayList<String>());
		}

		private JsonObject commit(Map<String, List<String>> next, Map<String, Integer> nextPriorities, List<String> touched) {
			for (Map.Entry<String, List<String>> each : next.entrySet()) {
				List<String> domain = variables.get(each.getKey());
				if (domain == null || !domain.containsAll(each.getValue()))
					return model(false, touched);
			}
			if (!consistent(next))
				return model(false, touched);
			assigned.clear();
			assigned.putAll(next);
			priorities.clear();
			priorities.putAll(nextPriorities);
			return model(true, new ArrayList<String>());
		}

		/**
		 * The state of all variables at the lowest priority, as the Java side reads it (VTLogicModel).
		 */
		JsonObject model(boolean accepted, Collection<String> conflicts) {
			JsonObject vars = new JsonObject();
			for (Map.Entry<String, List<String>> each : variables.entrySet()) {
				JsonObject var = new JsonObject();
				var.addProperty("Name", each.getKey());
				var.addProperty("Type", "String");
				var.add("Domain", values(each.getValue()));
				var.add("LegalValues", values(legalValues(each.getKey())));
				List<String> assignedValues = assigned.get(each.getKey());
				var.add("AssignedValues", values(assignedValues == null ? new ArrayList<String>() : assignedValues));
				vars.add(each.getKey(), var);
			}
			JsonObject state = new JsonObject();
			state.add("Variables", vars);
			state.add("Conflicts", strings(conflicts));
			JsonObject states = new JsonObject();
			states.add(Integer.toString(Integer.MIN_VALUE), state);
			JsonArray selections = new JsonArray();
			for (Map.Entry<String, List<String>> each : assigned.entrySet()) {
				JsonObject selection = new JsonObject();
				selection.addProperty("VariableId", each.getKey());
				selection.addProperty("Priority", priorities.getOrDefault(each.getKey(), 0));
				selection.add("Values", strings(each.getValue()));
				selection.addProperty("IsMultiValue", each.getValue().size() > 1);
				selections.add(selection);
			}
			JsonObject model = new JsonObject();
			model.addProperty("IsSAP", false);
			model.addProperty("Accepted", accepted);
			model.add("States", states);
			model.add("Conflicts", strings(conflicts));
			model.add("Selections", selections);
			return model;
		}

		private static JsonArray values(List<String> names) {
			JsonArray result = new JsonArray();
			for (String name : names) {
				JsonObject value = new JsonObject();
				value.addProperty("Type", "String");
				value.addProperty("Name", name);
				value.addProperty("IsInterval", false);
				value.addProperty("IsAnyValue", false);
				value.addProperty("State", "Assignable");
				result.add(value);
			}
			return result;
		}

		private static JsonArray strings(Collection<String> names) {
			JsonArray result = new JsonArray();
			for (String name : names)
				result.add(name);
			return result;
		}

		private static List<String> strings(JsonArray array) {
			List<String> result = new ArrayList<String>();
			for (JsonElement each : array)
				result.add(each.getAsString());
			return result;
		}
	}
}
