package com.milaren.core.state;

import java.util.Collection;
import java.util.List;

/**
 * A rule system of a state vector (logic, calculation...): it constrains state variables through its constraints.
 */
public interface RuleSystem {

	public String getID();

	/**
	 * @return the rule type (1 logic, 3 calculation, ...; see ConstraintSetData.ruleType)
	 */
	public int getRuleType();

	/**
	 * @return the kind of engine behind the rules, or an empty text
	 */
	public String getRuleSubtype();

	public StateVector getState();

	public Collection<Constraint> constraints();

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	/**
	 * @return true if the rules are in an illegal state; false unless the rules can tell
	 */
	public default boolean isIllegal() {
		return false;
	}

	/**
	 * Called once all variables and rule systems of the state vector exist; nothing by default.
	 */
	public default void init() {
	}

	/**
	 * Called when the holder is finished (after loading).
	 */
	public boolean finish();

	public default void reset() {
	}

	public void cleanUp();

	/**
	 * The state of the rules as the engine writes it.
	 */
	public String getNativeSaveInfo();

	/**
	 * Rows of debug information; the first row is the header.
	 */
	public List<List<String>> getDebugStateInfo();

	public String getDebugStateFormatString();
}
