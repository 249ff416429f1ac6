/*
 * Wraps one loaded engine model and applies selections to it. updateSelections resets the model
 * and replays a SelectionStack down to a priority level, while assignSelection and removeSelection
 * change single variables. State queries and the save-info text read from the model afterwards.
 * getCurrentState and the legal-values part of getNativeSaveInfo need a PMController set through
 * setPMController first, because they ask it for the constrained variables.
 */
package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTAssignment;
import com.milaren.configit.runtime.VTAssignmentOptions;
import com.milaren.configit.runtime.VTAssignmentValue;
import com.milaren.configit.runtime.VTCalculationFunction;
import com.milaren.configit.runtime.VTModel;
import com.milaren.configit.runtime.VTModelType;
import com.milaren.configit.runtime.VTValueState;
import com.milaren.configit.runtime.VTVariable;
import com.milaren.configit.runtime.ValidityInfo;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Model wrapper for the Product Model */
public class ProductModelWrapper {
	private static final Logger logger = LoggerFactory.getLogger(ProductModelWrapper.class);

	/** Name used for debugging. */
	private final String name;

	private final VTModel model;

	/**
	 * Level shown by toString; this class itself never changes it.
	 */
	public int level;

	static final boolean TEST_DEBUG_DISJOINT = false;
	private static final String NATIVESAVEINFO_INITSTRING = "Assignments :\n";
	private static final String NATIVESAVEINFO_EMPTY = "No assignments found.";
	private static final boolean DEBUG_INCLUDE_LEGALS = true;
	private static final boolean DEBUG_INCLUDE_ALL_STATES = false;

	public final boolean isSAP() {
		return model.getModelType() == VTModelType.SAP;
	}

	/**
	 * Set after construction and null until setPMController is called.
	 */
	private PMController controller;

	public ProductModelWrapper(final VTModel model, final String debugname) {
		this.model = model;
		this.name = debugname;
	}

	public VTModel getVTModel() {
		return this.model;
	}

	@Override
	public String toString() {
		return this.name + "#level=" + this.level;
	}

	public void dumpStack(String string) {
	}

	void setPMController(final PMController controller) {
		this.controller = controller;
	}

	private PMController getController() {
		return this.controller;
	}

	private VTVariable getVariable(final Selection selection) {
		return this.getVTVariable(selection.getVariableName());
	}

	private VTVariable getVTVariable(String varid) {
		return this.model.getVariable(varid);
	}

	/**
	 * For a multivalue selection the error is only logged, and the lookup still uses getValue,
	 * which is the list's string form.
	 */
	VTValueState getState(final Selection selection) {
		if (selection.isMultivalue()) {
			logger.error(DebugController.DEV, "GetState meaningless for multivalued selection");
		}
		final VTVariable variable = this.getVariable(selection);
		return variable.getState(selection.getValue());
	}

	Map<String, VTCalculationFunction> getAllFunctions() {
		return model.getAllFunctions();
	}

	/**
	 * SAP models report a conflict through validity info (a conflict when not valid); other model
	 * types use the model's own conflict flag.
	 */
	boolean hasConflicts() {
		if (this.isSAP()) {
			return !this.isValid();
		}
		return this.model.hasConflict();
	}

	private boolean isValid() {
		final ValidityInfo info = this.model.getValidityInfo();
		return info.isValid();
	}

	/**
	 * A single value is assigned with no options, and each value of a multivalue selection is
	 * assigned with the Disjoin option. Always returns true.
	 */
	boolean assignSelection(final Selection selection) {
		if (!selection.isMultivalue()) {
			VTAssignmentOptions flag = VTAssignmentOptions.None;
			this.getVariable(selection).assignValue(selection.getValue(), flag);

		} else {
			VTAssignmentOptions flag = VTAssignmentOptions.Disjoin;
			for (String value : selection.getValues()) {
				this.getVariable(selection).assignValue(value, flag);
			}
		}
		return true;
	}

	void removeSelection(Selection selection) {
		this.getVariable(selection).removeAssignment();
	}

	/**
	 * Maps each constrained variable to the name of its assigned value. The variable names come
	 * from the controller, so it must be set.
	 */
	Map<String, String> getCurrentState() {
		final Collection<String> observationlist = this.getController().getAllConstrainedVariables();
		final Map<String, String> state = new HashMap<String, String>();
		for (final String varid : observationlist) {
			final String value = getVTModel().getVariable(varid).getAssignedValue().getName();
			state.put(varid, value);
		}
		return state;

	}

	/**
	 * Relies on the stack's descending priority order. With priorities 5, 3, 1 and level 3, the
	 * first two are assigned and the loop stops at 1. A null stack leaves the model reset with
	 * nothing assigned.
	 */
	public void updateSelections(SelectionStack stack, Integer level) {
		this.model.reset();
		if (stack != null) {
			for (final Selection selection : stack.getSelections()) {
				if (selection.getPriority() < level) {
					// Enough for now. We have updated everything up to requested level.
					return;
				}
				this.assignSelection(selection);
			}
		}
	}

	void evaluateAllFunctions() {
		Map<String, VTCalculationFunction> functions = this.getAllFunctions();
		for (VTCalculationFunction function : functions.values()) {
			// Lets evaluate only functions without args
			if (function.getArgumentCount() == 0) {
				function.evaluate();
			}
		}
	}

	/**
	 * An empty assignment list returns the fixed message before conflicts are checked. Otherwise
	 * the text holds an optional conflict note and a line per assignment. Because
	 * DEBUG_INCLUDE_LEGALS is true, it then adds a line of legal values per constrained variable.
	 */
	String getNativeSaveInfo() {
		final List<VTAssignment> assignments = this.model.getAssignments();
		if (assignments.isEmpty()) {
			return NATIVESAVEINFO_EMPTY;
		}
		final StringBuilder nativeSaveInfo = new StringBuilder();
		if (this.hasConflicts()) {
			nativeSaveInfo.append("NB: Conflicting model");
		}
		nativeSaveInfo.append(NATIVESAVEINFO_INITSTRING);

		for (final VTAssignment assignment : assignments) {
			this.formatAssignment(assignment, nativeSaveInfo);
		}
		if (DEBUG_INCLUDE_LEGALS) {
			nativeSaveInfo.append("Legal values:\n");
			for (String varid : this.controller.getAllConstrainedVariables()) {
				VTVariable vtVariable = this.model.getVariable(varid);
				this.formatVariable(vtVariable, nativeSaveInfo);
			}
		}
		return nativeSaveInfo.toString();
	}

	private String formatVariable(final VTVariable vtVariable, final StringBuilder builder) {
		builder.append(vtVariable.getName() + " : (");
		builder.append(vtVariable.getLegalValueString());
		builder.append(")\n");
		return builder.toString();
	}

	/**
	 * Writes the variable name, then each value followed by its state in parentheses, then a
	 * newline. Values red and blue give "color : red, (S1), blue, (S2)", where S1 and S2 are the
	 * states' text.
	 */
	private String formatAssignment(final VTAssignment assignment, final StringBuilder builder) {
		final String variableName = assignment.getVariableName();
		final VTVariable variable = this.model.getVariable(variableName);
		final List<VTAssignmentValue> values = assignment.getValues();
		builder.append(variableName + " : ");
		int valuesSize = values.size();
		for (int i = 0; i < valuesSize; i++) {
			VTAssignmentValue value = values.get(i);
			final String valueStr = value.getName();
			if (i != 0) {
				builder.append(", ");
			}
			builder.append(valueStr);
			final VTValueState state = variable.getState(valueStr);
			builder.append(", (" + state + ")");
		}
		builder.append("\n");
		return builder.toString();
	}

}
