/*
 * Renders a model as readable text, one section per level state: a header naming the level, an
 * optional conflict note, the variables with assigned values and, as DEBUG_INCLUDE_LEGALS is on,
 * every variable's legal values.
 */
package com.milaren.configit.vtlogic.utils;

import com.milaren.configit.vtlogic.serializables.VTLogicModel;
import com.milaren.configit.vtlogic.serializables.VTLogicState;
import com.milaren.configit.vtlogic.serializables.VTLogicValue;
import com.milaren.configit.vtlogic.serializables.VTLogicVariable;

import java.util.Collection;
import java.util.stream.Collectors;

public class	VTLogicSaveInfoProvider {
	private static final String NATIVESAVEINFO_INITSTRING = "Assignments :\n";
	private static final String NATIVESAVEINFO_EMPTY = "No assignments found.";
	private static final boolean DEBUG_INCLUDE_LEGALS = true;
	private static final boolean DEBUG_INCLUDE_ALL_STATES = false;

	public static String getNativeSaveInfo(VTLogicModel model) {
		StringBuilder builder = new StringBuilder();
		for (int level : model.getStates().keySet()) {
			// Integer.MIN_VALUE marks the main level and is shown as Main; other levels print
			// their number.
			String levelname = (level == Integer.MIN_VALUE) ? "Main" : Integer.toString(level);
			builder.append("\nLevelmodel (level=" + levelname + ")\n");
			VTLogicState state = model.getState(level);
			Collection<VTLogicVariable> assignedVariables = state.getVariables();
			if (assignedVariables == null || assignedVariables.isEmpty())
			{
				// A level with no variables ends the whole call with this message, discarding any
				// text already built for earlier levels.
				return NATIVESAVEINFO_EMPTY;
			}

			StringBuilder nativeSaveInfo = new StringBuilder();
			if (!model.getConflicts().isEmpty())
			{
				nativeSaveInfo.append("NB: Conflicting model");
			}
			nativeSaveInfo.append(NATIVESAVEINFO_INITSTRING);
			for (VTLogicVariable assignedVariable : assignedVariables)
			{
				formatAssignment(assignedVariable, nativeSaveInfo);
			}
			if (DEBUG_INCLUDE_LEGALS)
			{
				nativeSaveInfo.append("Legal values:\n");
				for (VTLogicVariable var : state.getVariables())
				{
					formatVariable(var, nativeSaveInfo);
				}
			}
			builder.append(nativeSaveInfo.toString());
		}
		return builder.toString();
	}

	private static String formatVariable(VTLogicVariable variable, StringBuilder builder) {
		// Writes one line per variable, e.g. Color : ([Red, Blue]).
		builder.append(variable.getName() + " : (");
		builder.append(variable.getLegalValues().stream().map(v -> v.getName()).collect(Collectors.toList()).toString());
		builder.append(")\n");
		return builder.toString();
	}

	private static String formatAssignment(VTLogicVariable variable, StringBuilder builder) {
		Collection<VTLogicValue> values = variable.getAssignedValues();
		// Variables with no assigned values are left out of the assignments section.
		if (values == null || values.size() == 0){
			return "";
		}
		builder.append(variable.getName() + " : ");
		boolean first = true;
		for (VTLogicValue value : values) {
			String valueStr = value.getName();
			if (!first) {
				builder.append(", ");
			}
			builder.append(valueStr);
			// Each value is followed by its state, e.g. Red in state S then Blue in state T gives
			// Color : Red, (S), Blue, (T).
			builder.append(", (" + value.getState() + ")");
			first = false;
		}
		builder.append("\n");
		return builder.toString();
	}
}
