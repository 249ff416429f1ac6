package com.milaren.core.state;

import com.milaren.calcscript.ScriptCalculation;
import com.milaren.core.Manager;
import com.milaren.core.api.Dataset;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.proto.LogicData;
import com.milaren.core.proto.StateSetData;
import com.milaren.core.state.calculation.CalcController;
import com.milaren.core.state.calculation.CalcInitDatablock;
import com.milaren.core.state.logic.LogicConnector;
import com.milaren.core.state.logic.LogicController;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the rule systems of a state vector from the constraint sets of its state data: logic (through the
 * connector of its engine) and calculations (CalcScript).
 */
public final class RuleSystemFactory {

	private static final Logger logger = LoggerFactory.getLogger(RuleSystemFactory.class);

	private static final String CONSTANT_ENGINE = "engine";

	private RuleSystemFactory() {
	}

	/**
	 * Adds a handle for each constraint set to the state vector. Logic controllers are made by the connector of
	 * their engine, possibly in the background; the constraints are joined when the state vector initializes.
	 */
	public static void createRuleSystems(StateVectorRules state, Manager manager, StateSetData data) {
		for (ConstraintSetData each : data.getConstraintSets()) {
			RuleSystemHandle handle = createRuleSystem(state, manager, each);
			if (handle != null)
				state.addRuleSystem(handle);
		}
	}

	/**
	 * The engine of logic data: the constant "engine" of its extra data ("array", "pm" or "vtlogic"); without it,
	 * VT models (".vtz") go to the VT logic engine and all other files to the Array engine.
	 */
	private static String engineOf(LogicData logic) {
		Dataset extra = logic.getExtraData();
		if (extra != null && extra.existConstant(CONSTANT_ENGINE))
			return extra.getConstantValue(CONSTANT_ENGINE);
		String file = logic.getFileName();
		return file != null && file.toLowerCase().endsWith(".vtz") ? "vtlogic" : "array";
	}

	private static RuleSystemHandle createRuleSystem(StateVectorRules state, Manager manager, ConstraintSetData data) {
		switch (data.getRuleType()) {
			case ConstraintSetData.RULE_LOGIC: {
				if (!(data instanceof LogicData)) {
					logger.error("the logic rules '{}' have no logic data", data.getID());
					return null;
				}
				LogicData logic = (LogicData) data;
				LogicConnector connector = LogicConnector.getConnector(engineOf(logic), manager);
				if (connector == null)
					return null;
				Future<LogicController> future = connector.createLogicCtr(logic, state);
				if (future == null) {
					logger.error("no logic controller for '{}'", data.getID());
					return null;
				}
				return new RuleSystemHandle(data, future);
			}
			case ConstraintSetData.RULE_CALCULATION: {
				CalcInitDatablock block = new CalcInitDatablock(data.getID(), state.getHolder().getID(), data.getScriptSourceType(),
						data.getScript(), data.getFileName(), manager.getRulePath(), data.getExtraData(),
						manager.getSystem().getResourceLocator());
				return new RuleSystemHandle(data, new CalcController(data, state, new ScriptCalculation(block)));
			}
			default:
				logger.error("rules of type '{}' are not supported: {}", ConstraintSetData.ruleType(data.getRuleType()), data.getID());
				return null;
		}
	}
}
