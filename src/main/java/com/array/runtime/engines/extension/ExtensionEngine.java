/*
 * ExtensionEngine wraps another engine (m_Engine) and adds three optional behaviours chosen by bit
 * flags: clearing output variables before each state run, copying values from SYSTEM.DEFAULT.*
 * variables onto their targets, and applying static defaults read from "_default" model
 * properties. enableExtension builds the default tables from the model and keeps only the flags
 * whose build found something. state() clears outputs, runs the inherited state, and applies
 * dynamic then static defaults only when that run returns false. rollback applies the same
 * post-state step once no further rollback is returned. Defaults are set under a temporary engine
 * default priority that finally blocks restore.
 */
package com.array.runtime.engines.extension;

import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.engines.piggyback.PiggybackEngine;
import com.array.shared.CONST;
import com.array.shared.DynArray;
import com.array.shared.ParserHelp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * An ExtensionEngine extends the basic Engine functionality with various
 * DSL-support features
 */
public class ExtensionEngine extends PiggybackEngine {
	/**
	 * The flags are separate bits so they can be combined; for example EXT_StaticDefaults |
	 * EXT_OutputExpressions is 5, and EXT_All is 7.
	 */
	public static final int EXT_StaticDefaults = 1;
	public static final int EXT_DynamicDefaults = 1 << 1;
	public static final int EXT_OutputExpressions = 1 << 2;
	public static final int EXT_All = EXT_StaticDefaults | EXT_DynamicDefaults
			| EXT_OutputExpressions;
	/**
	 * Priority of static default collections without "_default_pri". applyDynamicDefaults also
	 * compares a target's priority against it to tell a default value from a selection at any
	 * other priority.
	 */
	public static final int DEFAULT_PRIORITY = -1234;

	/**
	 * Bit set of active extensions, tested by the pre- and post-state steps.
	 */
	private int m_iExtensions;
	/**
	 * Collections of per-variable IValue defaults, one per priority, sorted highest priority
	 * first.
	 */
	private DynArray/* <DefaultCollection> */m_StaticVarDefaults;
	/**
	 * Collections whose entries hold a DynArray[] of element indices grouped by preference rank.
	 */
	private DynArray/* <DefaultCollection> */m_StaticElemDefaults;
	/**
	 * Default-variable/target-variable pairs found by buildDynamicDefaults.
	 */
	private DynArray/* <DynamicDefault> */m_DynamicDefaults;

	/**
	 * The default tables stay null until enableExtension builds them; with no flags set, state()
	 * never touches them.
	 */
	public ExtensionEngine(IEngine engine) {
		m_Engine = engine;
	}

	/**
	 * enables a set of extensions
	 */
	public void enableExtension(int iExt) {
		// Each enable rebuilds the table, so model property changes are picked up. A flag is
		// dropped when the model yields no defaults of that kind; EXT_OutputExpressions needs no
		// table and is always kept.
		if ((iExt & EXT_StaticDefaults) != 0) {
			if (!buildStaticDefaults())
				// failed!
				iExt &= ~EXT_StaticDefaults;
		}
		if ((iExt & EXT_DynamicDefaults) != 0) {
			if (!buildDynamicDefaults())
				// failed
				iExt &= ~EXT_DynamicDefaults;
		}
		// now that building succeeded, we can set the flags
		m_iExtensions |= iExt;

		// and run an ordinary state
		state();
	}

	/**
	 * disables a set of extensions
	 */
	public void disableExtension(int iExt) {
		// Tables are kept; only the flags change, so re-enabling rebuilds them anyway.
		m_iExtensions &= ~iExt;

		// and run an ordinary state
		state();
	}

	@Override
	public void resetVariables() {
		super.resetVariables();
		// Runs state so outputs are cleared and defaults reapplied to the freshly reset variables.
		state();
	}

	@Override
	public boolean state() {
		// Outputs are cleared before the inner run so their old values do not constrain it.
		applyPreStateExtensions();
		// A true result from the inherited state is passed straight through; defaults are applied
		// only after a false result.
		if (!super.state())
			return applyPostStateExtensions();
		return true;
	}

	/**
	 * Checks the result of the rollback and applies the post-state
	 * extensions if no further rollback is pending
	 */
	@Override
	public ISelection rollback(boolean bAutoComplete) {
		ISelection res = super.rollback(bAutoComplete);
		// A null result means no rollback is pending, so defaults can be applied.
		if (res == null)
			applyPostStateExtensions();
		return res;
	}

	// ---------------------------------
	private void applyPreStateExtensions() {
		if ((m_iExtensions & EXT_OutputExpressions) != 0)
			clearOutputVariables();
	}

	// ---------------------------------
	private boolean applyPostStateExtensions() {
		if ((m_iExtensions & EXT_DynamicDefaults) != 0) {
			// Dynamic defaults run first. Both appliers as written return false, so when both
			// flags are set static defaults always follow.
			if (applyDynamicDefaults())
				// some of the DynDef processing triggered a rollback
				// then we have to skip the static defaults
				return true;
		}
		if ((m_iExtensions & EXT_StaticDefaults) != 0) {
			if (applyStaticDefaults())
				// we had a rollback
				return true;
		}
		return false;
	}

	// ---------------------------------
	private boolean applyDynamicDefaults() {
		// Saved so the finally block restores it even if a step throws.
		int pri = m_Engine.getDefaultPriority();
		try {
			// Some defaults depend on one another, so the defaults are
			// applied repeatedly (up to 10 relaxation steps) until no
			// inconsistencies between default and target values remain.
			boolean stop = true;
			int n = 0; // number of relaxation steps
			do {

				n++;
				// store values
				IValue[] oldValues = new IValue[m_DynamicDefaults.length()];
				for (int defNo = 0; defNo < m_DynamicDefaults.length(); defNo++) {
					DynamicDefault DynDef = (DynamicDefault) m_DynamicDefaults
							.get(defNo);
					IVariable targetvar = DynDef.getTargetVar();
					oldValues[defNo] = m_Engine.getValue(targetvar.getIndex());
				}
				for (int defNo = 0; defNo < m_DynamicDefaults.length(); defNo++) {
					DynamicDefault DynDef = (DynamicDefault) m_DynamicDefaults
							.get(defNo);
					IVariable defvar = DynDef.getDefaultVar();
					IVariable targetvar = DynDef.getTargetVar();

					boolean found = false;
					// The scan stops at the first selection with negative priority, so only
					// selections before it count as external changes to the target.
					ISelection[] sels = getUserSelections();
					for (int i = 0; !found && i < sels.length; i++) {
						if (sels[i].getPriority() < 0) // a default
							break;
						if (targetvar.getIndex() == sels[i].getVariable()
								.getIndex())
							found = true;
					}
					// The target is only defaulted when no such selection names it.
					if (!found) { // only set if there are no external changes
						IValue defval = m_Engine.getValue(defvar.getIndex());

						// a selected, non-default target value restricts the
						// default value
						if (m_Engine.isSelected(targetvar.getIndex())
								&& m_Engine.getPriority(targetvar.getIndex()) != ExtensionEngine.DEFAULT_PRIORITY)
							defval = defval.intersection(m_Engine
									.getValue(targetvar.getIndex()));
						else
							// do not break out if they are 'not assigned'
							// or are themselves defaults...
							defval = defval
									.intersection(targetvar.getDomain());

						// An empty intersection leaves the target untouched.
						if (defval.length() != 0) {
							// A selected target keeps its current priority; an unselected one gets
							// DEFAULT_PRIORITY.
							int newpri = ExtensionEngine.DEFAULT_PRIORITY;
							if (m_Engine.isSelected(targetvar.getIndex()))
								newpri = m_Engine.getPriority(targetvar
										.getIndex());
							m_Engine.setDefaultPriority(newpri);
							m_Engine.setValue(targetvar.getIndex(), defval);
							// A true result from state is treated as a conflict, and the pending
							// rollback is cancelled.
							if (m_Engine.state())
								m_Engine.rollbackCancel();
						}
					}
				}
				// stop when consistent or at the end of the relaxation
				int nInconsistencies = detectDynamicDefaultsInconsistencies();
				// Relaxation ends when no pair is inconsistent or after the tenth pass; for
				// example, stopping at n == 10 with 2 inconsistencies prints a message and leaves
				// them.
				stop = (n == 10 || nInconsistencies == 0);
				if (stop)
					if (nInconsistencies > 0)
						System.out.println("Inconsistencies after " + n
								+ " trials: " + nInconsistencies);
			} while (!stop);
		} finally {
			m_Engine.setDefaultPriority(pri);
		}
		return false;
	}

	/**
	 * Counts pairs whose values overlap while the target still holds elements outside the default.
	 * Example: default {a} and target {a,b} counts 1; default {c} and target {a,b} do not overlap
	 * and count 0.
	 */
	private int/* number of inconsistencies */detectDynamicDefaultsInconsistencies() {
		int numInconsistencies = 0;
		for (int defNo = 0; defNo < m_DynamicDefaults.length(); defNo++) {
			DynamicDefault DynDef = (DynamicDefault) m_DynamicDefaults
					.get(defNo);
			IVariable defvar = DynDef.getDefaultVar();
			IVariable targetvar = DynDef.getTargetVar();
			IValue defval = m_Engine.getValue(defvar.getIndex());
			IValue targetval = m_Engine.getValue(targetvar.getIndex());

			if (defval.intersects(targetval)
					&& targetval.without(defval).length() > 0)
				numInconsistencies += 1;
		}
		return numInconsistencies;
	}

	// ---------------------------------
	private boolean applyStaticDefaults() {
		clearDetailFlags();
		IModel model = m_Engine.getModel();
		int oldpri = m_Engine.getDefaultPriority();
		try {
			// Each collection's priority becomes the engine default priority while its entries are
			// applied, highest priority collection first.
			for (int i = 0; i < m_StaticVarDefaults.length(); i++) {
				DefaultCollection collection = (DefaultCollection) m_StaticVarDefaults
						.get(i);
				m_Engine.setDefaultPriority(collection.priority);
				for (Iterator it = collection.defaults.iterator(); it
						.hasNext();) {
					Entry entry = (Entry) it.next();
					IVariable var = entry.var;
					// Only unbound variables receive a value default.
					if (!m_Engine.isBound(var.getIndex())) {
						IValue val = (IValue) entry.def;
						applyDefault(model, var.getIndex(), val);
					}
				}
			}

			for (int i = 0; i < m_StaticElemDefaults.length(); i++) {
				DefaultCollection collection = (DefaultCollection) m_StaticElemDefaults
						.get(i);
				m_Engine.setDefaultPriority(collection.priority);
				nextEntry: for (Iterator it = collection.defaults.iterator(); it
						.hasNext();) {
					Entry entry = (Entry) it.next();
					IVariable var = entry.var;
					// A bound variable is skipped unless it is selected at a priority no higher
					// than this collection's, so only equal or lower priority selections can be
					// overridden.
					if (m_Engine.isBound(var.getIndex())) {
						if (!m_Engine.isSelected(var.getIndex())
								|| m_Engine.getPriority(var.getIndex()) > collection.priority) {
							continue; // skip
						}
					}
					// Index 0 holds the most preferred rank; ranks are tried in order.
					DynArray[] pri = (DynArray[]) entry.def;
					for (int p = 0; p < pri.length; p++) {
						if (pri[p].length() > 0) {
							for (int elidx = 0; elidx < pri[p].length(); elidx++) {
								int el = ((Integer) pri[p].get(elidx))
										.intValue();
								int st = m_Engine.getElementState(
										var.getIndex(), el);

								// When either of the two low state bits is set, the element is set
								// to state 1.
								if ((st & 3) != 0) {
									// element might be assigned - assign it
									m_Engine.setElementState(var.getIndex(), el,
											1, true);
									// On conflict a rollback is requested; a returned selection is
									// cancelled, and break leaves this rank so the next rank is
									// tried.
									if (m_Engine.state()) {
										ISelection rb = m_Engine.rollback(false);
										if (rb != null) {
											// resolve an additional rollback
											// before continuing
											m_Engine.rollbackCancel();
										}
										break; // rollback after this will be
												// caught
									}
									// assigned without conflict: next entry
									continue nextEntry;
								}
							}
						}
					}
				}
			}
		} finally {
			m_Engine.setDefaultPriority(oldpri);
		}

		resetDetailFlags();

		return false;
	}

	private void clearDetailFlags() {
	}

	private void resetDetailFlags() {
	}

	/**
	 * applyDefault
	 * 
	 * @param model
	 *            IModel
	 * @param var
	 *            int
	 * @param val
	 *            IValue
	 * @return boolean
	 */
	private boolean applyDefault(IModel model, int var, IValue val) {
		// Example: current {a,b,c} and default {b} tries {b}. If state reports a conflict, it
		// cancels and tries {a,c}; if that also conflicts, handleRollback defers the remaining
		// rollbacks. A default disjoint from the current value changes nothing. The result is
		// always true.
		IValue oldValue = m_Engine.getValue(var);
		IValue value = oldValue.intersection(val);
		if (value.length() > 0) {
			m_Engine.setValue(var, value);
			if (!m_Engine.state())
				return true;
			// the default caused an issue - try the complement instead
			m_Engine.rollbackCancel();
			IValue remaining = oldValue.without(val);
			m_Engine.setValue(var, remaining);
			if (!m_Engine.state())
				return true;
			handleRollback();
		}
		return true;
	}

	// only used by applyDefault
	private void handleRollback() {
		// Repeats rollback(false) until it returns null, deferring and printing each selection it
		// returns.
		ISelection sel;
		do {
			sel = m_Engine.rollback(false);
			if (sel != null) {
				m_Engine.rollbackLater(sel);

				CONST.println("  ERROR! (req. change: " + sel + ")");
			}
		} while (sel != null);
	}

	private void clearOutputVariables() {
		IModel m = getModel();
		// Every variable whose IO type is output is reset.
		for (int i = 0; i < m.getVariableCount(); i++)
			if (m.getVariable(i).getIOType() == IVariable.IOTYPE_OUTPUT) { // output variable
				m_Engine.resetVariable(i);
			}
	}

	/**
	 * Shared probe object whose priority is overwritten by each getDefaults call.
	 */
	DefaultCollection key = new DefaultCollection(); // avoid recreating this
														// every time

	private DefaultCollection getDefaults(String defpri, DynArray defbypri) {
		key.priority = ExtensionEngine.DEFAULT_PRIORITY;
		if (defpri != null)
			key.priority = Integer.parseInt(defpri);
		DefaultCollection defaults = null;
		// first, we check if there is already a collection with the same prio
		int defidx = defbypri.findEqual(key);
		// A negative index means no collection with this priority exists yet; a new one is created
		// and appended, unsorted until sortDefaults runs.
		if (defidx < 0) // not there already => we need to create a collection
		{
			defaults = new DefaultCollection();
			defaults.priority = key.priority;
			defaults.defaults = new ArrayList();
			defbypri.add(defaults);
		} else
			defaults = (DefaultCollection) defbypri.get(defidx);
		return defaults;
	}

	// ------------------------------
	private static class Entry {
		IVariable var;
		Object def;

		public Entry(IVariable v, Object d) {
			var = v;
			def = d;
		}
	}

	// ------------------------------
	private static class DefaultCollection {
		int priority;
		ArrayList defaults;

		@Override
		public boolean equals(Object o) {
			// Equality compares only priority, which the priority lookup in getDefaults relies on.
			return o == this
					|| ((DefaultCollection) o).priority == this.priority;
		}
	}

	// ------------------------------
	private void sortDefaults(DynArray defbypri) {
		// Sorts only the first length() slots, in descending priority; for example -1234, 5, 2
		// becomes 5, 2, -1234.
		Arrays.sort(defbypri.internalArray(), 0, defbypri.length(),
				new Comparator() {
					@Override
					public int compare(Object o0, Object o1) {
						DefaultCollection dc0 = (DefaultCollection) o0;
						DefaultCollection dc1 = (DefaultCollection) o1;
						if (dc0.priority < dc1.priority)
							return 1;
						if (dc0.priority > dc1.priority)
							return -1;
						return 0;
					}
				});
	}

	// ------------------------------
	private boolean buildStaticDefaults() {
		m_StaticVarDefaults = new DynArray(10);
		m_StaticElemDefaults = new DynArray(10);
		IModel model = m_Engine.getModel();
		IProperties props = model.getProperties();
		int iVarCnt = model.getVariableCount();

		boolean bDefs = false;
		for (int iVar = 0; iVar < iVarCnt; iVar++) {
			IVariable var = model.getVariable(iVar);
			String def = props.getVarProperty(iVar, "_default");
			String defpri = props.getVarProperty(iVar, "_default_pri");
			if (def != null) {
				DefaultCollection defaults = getDefaults(defpri,
						m_StaticVarDefaults); // list of unordered
												// value/variable default
												// collections, sorted by
												// priority
				if (var.getType() == IVariable.VTYPE_ENUM) // label variable
				{
					defaults.defaults.add(new Entry(var, var
							.createValue(ParserHelp.wrap(def))));
				} else {
					defaults.defaults.add(new Entry(var, var.createValue(def)));
				}
				bDefs = true;
			} else if (!var.isInterval()) {
				// create preference order and add if non empty
				IValue elems = var.getDomain();
				DynArray[] elemorder = new DynArray[elems.length()];
				for (int i = 0; i < elems.length(); i++)
					elemorder[i] = new DynArray(0);
				boolean anyPref = false;
				for (int i = 0; i < elems.length(); i++) {
					String pref = props.getElemProperty(iVar, i, "_default");
					if (pref != null) {
						try {
							// provide 1 as minimum pref
							elemorder[elemorder.length - Integer.parseInt(pref)]
									.add(new Integer(i));
							bDefs = true;
							anyPref = true;
						} catch (Exception ex) { // invalid preferences are
													// ignored
						}
					}
				}
				// Only variables with at least one valid preference get an entry.
				if (anyPref) {
					DefaultCollection defaults = getDefaults(defpri,
							m_StaticElemDefaults);
					defaults.defaults.add(new Entry(var, elemorder));
				}
			}
		}

		sortDefaults(m_StaticVarDefaults);
		sortDefaults(m_StaticElemDefaults);

		// True if either kind of static default was found.
		return bDefs;
	}

	// ------------------------------
	private boolean buildDynamicDefaults() {
		m_DynamicDefaults = new DynArray(10);
		IModel model = m_Engine.getModel();
		int iVarCnt = model.getVariableCount();

		boolean bDefs = false;
		for (int iVar = 0; iVar < iVarCnt; iVar++) {
			IVariable defvar = model.getVariable(iVar);
			String[] name = defvar.getNameParts();
			int nameLen = name.length;
			// For example, name parts [SYSTEM, DEFAULT, Color] target the variable [Color]. Pairs
			// with a missing target or a different type are skipped.
			if (nameLen >= 3 && name[0].equals("SYSTEM")
					&& name[1].equals("DEFAULT")) {
				String[] defvarname = new String[nameLen - 2];
				for (int p = 2; p < nameLen; p++)
					defvarname[p - 2] = name[p];
				int varno = model.getVariableIndex(defvarname);
				if (varno >= 0) {
					IVariable targetvar = model.getVariable(varno);
					if (defvar.getType() == targetvar.getType()) {
						m_DynamicDefaults.add(new DynamicDefault(defvar,
								targetvar)); // list of unordered
												// value/variable dynamic default
												// collections
						bDefs = true;
					}
				}
			}

		}
		return bDefs;
	}

	// ------------------------------
	private class DynamicDefault {
		private IVariable m_DefaultVar;
		private IVariable m_TargetVar;

		public DynamicDefault(IVariable defaultVar, IVariable targetVar) {
			m_DefaultVar = defaultVar;
			m_TargetVar = targetVar;
		}

		public IVariable getDefaultVar() {
			return m_DefaultVar;
		}

		public IVariable getTargetVar() {
			return m_TargetVar;
		}
	}
}
