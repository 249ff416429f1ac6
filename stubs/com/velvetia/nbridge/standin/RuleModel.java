// Part of the stand-ins for the .NET VT engine (the logic service and the product-model runtime reached through
// NBridge), which cannot be had here: the model file both stand-ins read in place of a compiled VT model, read as
// JSON:
//   { "variables": { "color": ["red", "green"], ... },
//     "types": { "count": "Int" },
//     "rules": [ { "color": "red", "size": "small" }, ... ] }
// A rule is an allowed combination; a variable a rule does not name may take any value with it. Without rules
// every combination is allowed. "types" names the runtime type (PMType) of a variable; the default is String.
package com.velvetia.nbridge.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RuleModel {

	final Map<String, List<String>> variables = new LinkedHashMap<String, List<String>>();
	final Map<String, String> types = new HashMap<String, String>();
	private final List<Map<String, String>> rules = new ArrayList<Map<String, String>>();

	RuleModel(String file) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			JsonObject model = JsonParser.parseReader(reader).getAsJsonObject();
			for (Map.Entry<String, JsonElement> each : model.getAsJsonObject("variables").entrySet()) {
				List<String> domain = new ArrayList<String>();
				for (JsonElement value : each.getValue().getAsJsonArray())
					domain.add(value.getAsString());
				variables.put(each.getKey(), domain);
			}
			if (model.has("types")) {
				for (Map.Entry<String, JsonElement> each : model.getAsJsonObject("types").entrySet())
					types.put(each.getKey(), each.getValue().getAsString());
			}
			if (model.has("rules")) {
				for (JsonElement rule : model.getAsJsonArray("rules")) {
					Map<String, String> row = new HashMap<String, String>();
					for (Map.Entry<String, JsonElement> cell : rule.getAsJsonObject().entrySet())
						row.put(cell.getKey(), cell.getValue().getAsString());
					rules.add(row);
				}
			}
		}
	}

	String typeOf(String variable) {
		String type = types.get(variable);
		return type == null ? "String" : type;
	}

	/**
	 * @return true if some rule allows all the assignments (each variable taking one of its listed values)
	 */
	boolean consistent(Map<String, List<String>> assignments) {
		if (rules.isEmpty())
			return true;
		for (Map<String, String> row : rules) {
			boolean fits = true;
			for (Map.Entry<String, List<String>> each : assignments.entrySet()) {
				String cell = row.get(each.getKey());
				if (cell != null && !each.getValue().contains(cell)) {
					fits = false;
					break;
				}
			}
			if (fits)
				return true;
		}
		return false;
	}

	/**
	 * @return true if some rule allows the value of the variable together with the assignments of the others
	 */
	boolean allows(Map<String, List<String>> assignments, String variable, String value) {
		Map<String, List<String>> with = new LinkedHashMap<String, List<String>>(assignments);
		List<String> single = new ArrayList<String>();
		single.add(value);
		with.put(variable, single);
		return consistent(with);
	}

	/**
	 * @return the values of the variable some rule allows with the assignments of the other variables
	 */
	List<String> legalValues(Map<String, List<String>> assignments, String variable) {
		Map<String, List<String>> others = new LinkedHashMap<String, List<String>>(assignments);
		others.remove(variable);
		List<String> result = new ArrayList<String>();
		for (String value : variables.get(variable)) {
			if (allows(others, variable, value))
				result.add(value);
		}
		return result;
	}
}
