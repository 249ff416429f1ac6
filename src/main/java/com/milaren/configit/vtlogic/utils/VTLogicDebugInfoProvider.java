/*
 * Turns the state of an asynchronously built logic engine into strings for debug display: one
 * variable's details as an ordered key/value map, and the engine's selections as a table of rows.
 * Each public query first checks that the engine future is set and done, so it never waits for the
 * engine, and returns placeholder data (a dummy variable, empty lists, an empty string) until
 * then.
 */
package com.milaren.configit.vtlogic.utils;

import com.velvetia.util.CollectionsExt;
import com.milaren.configit.vtlogic.connector.VTLogicEngine;
import com.milaren.configit.vtlogic.serializables.VTLogicSelection;
import com.milaren.configit.vtlogic.serializables.VTLogicVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

public class VTLogicDebugInfoProvider {
	private Future<VTLogicEngine> engine;

	public VTLogicDebugInfoProvider () {
	}

	public VTLogicDebugInfoProvider(Future<VTLogicEngine> engine) {
		this.engine = engine;
	}

	public void setEngine(Future<VTLogicEngine> engine) {
		this.engine = engine;
	}

	/**
	 * Blocks until the future completes, but callers reach it only after isDone is true; on
	 * interruption or failure it prints the trace and returns null.
	 */
	private VTLogicEngine getEngine() {
		try {
			return engine.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Map<String, String> getDebugStateInfo(String variableId) {
		boolean engineReady = engine != null && engine.isDone();
		VTLogicVariable variable = engineReady ? getEngine().getVariable(variableId)  : VTLogicVariable.getDummy();
		// Legal values come from the getVariable overload taking 0, not from the variable used for
		// the other entries.
		List<String> legalValues = engineReady ? getEngine().getVariable(variableId, 0)
				.getLegalValues().stream().map(v -> v.getName())
				.collect(Collectors.toList()) : Arrays.asList(new String[]{});
		// Insertion order is kept, so entries display as Name, Type, Ass.Values, Legal, Domain.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Name", variable.getName());
		map.put("Type", variable.getType().toString());
		map.put("Ass.Values", "" + variable.getAssignedValues()
		.stream().map(v -> v.getName()).collect(Collectors.toList()));
		map.put("Legal", "" + legalValues);
		map.put("Domain", "" + variable.getDomain()
		.stream().map(v -> v.getName()).collect(Collectors.toList()));
		return map;
	}

	public String getNativeSaveInfo() {
		return (engine != null && engine.isDone()) ? getEngine().getNativeSaveInfo() : "";
	}

	public List<List<String>> getDebugStateInfo() {
		Collection<VTLogicSelection> assignments = (engine != null && engine.isDone())
				? getEngine().getSelections() : Arrays.asList(new VTLogicSelection[]{});

		List<List<String>> result = new ArrayList<List<String>>();
		// Header row first, then one row per selection with a zero-based index, so three
		// selections give four rows.
		result.add(Arrays.asList(new String[]{"Selection", "Name", "Priority", "Value"}));
		int count = 0;
		for (VTLogicSelection assignment : assignments) {
			result.add(pickDebugParams(count, assignment));
			++count;
		}
		return result;
	}

	/**
	 * Arguments 1 to 4 match the row columns, e.g. index 0, id x, priority 2, value a gives "[0] :
	 * x(2) = a".
	 */
	public static final String getDebugStateFormatString() {
		return "[%1$s] : %2$s(%3$s) = %4$s"; // (VariableIdentifier(Priority) = assignedValue)
	}

	private static final List<String> pickDebugParams(int count, VTLogicSelection selection) {
		String name = selection.getVariableId();
		int priority = selection.getPriority();
		Collection<String> values = selection.getValues();
		// Several values render as "([a, b])"; one value is used as is; an empty collection gives
		// whatever firstOrDefault returns.
		String value = values.size() > 1 ? "(" + values + ")" : CollectionsExt.firstOrDefault(values);

		return Arrays.asList(new String[]{count + "", name, priority + "", value});
	}
}
