package com.milaren.core.proto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A rule system of a component type: its type (logic, calculation, frame, ...), its constraints,
 * and for a calculation the CalcScript source, given in the model (script source 1) or in a file
 * (script source 2).
 */
public class ConstraintSetData extends Proto {

	public static final int RULE_LOGIC = 1;
	public static final int RULE_CONSTRAINT = 2;
	public static final int RULE_CALCULATION = 3;
	public static final int RULE_LEGAL = 4;
	public static final int RULE_CUSTOM = 5;
	public static final int RULE_FRAME = 6;

	private static final String[] RULE_TYPES = { "unknown", "logic", "constraint", "calculation", "legal", "custom",
			"frame" };

	public static final int SCRIPT_SOURCE_TEXT = 1;
	public static final int SCRIPT_SOURCE_FILE = 2;

	private final int ruleType;
	private final List<ConstraintData> constraints = new ArrayList<ConstraintData>();
	private String fileName;
	private String script;
	private ProtoDataset extraData;

	public ConstraintSetData(ProtoId protoId, int ruleType) {
		super(protoId, TYPE_CONSTRAINTSET);
		this.ruleType = ruleType;
	}

	/**
	 * @return the name of a rule type, "unknown" for an unknown number
	 */
	public static String ruleType(int type) {
		if (type > 0 && type < RULE_TYPES.length) {
			return RULE_TYPES[type];
		}
		return RULE_TYPES[0];
	}

	/**
	 * @return the number of a rule type name, 0 for an unknown name
	 */
	public static int ruleType(String name) {
		for (int i = 1; i < RULE_TYPES.length; i++) {
			if (RULE_TYPES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}

	public int getRuleType() {
		return ruleType;
	}

	public void addConstraint(ConstraintData constraint) {
		constraints.add(constraint);
	}

	public List<ConstraintData> getConstraints() {
		return Collections.unmodifiableList(constraints);
	}

	/**
	 * @return the file of the rules (a logic model, a script file), or null
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the script given in the model, or null
	 */
	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * @return SCRIPT_SOURCE_TEXT when the script is given in the model, else SCRIPT_SOURCE_FILE
	 */
	public int getScriptSourceType() {
		return script != null ? SCRIPT_SOURCE_TEXT : SCRIPT_SOURCE_FILE;
	}

	public ProtoDataset getExtraData() {
		return extraData;
	}

	public void setExtraData(ProtoDataset extraData) {
		this.extraData = extraData;
	}
}
