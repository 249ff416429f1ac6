/*
 * Connects rule constraints to an Array engine. Constraints made by the base controller are cached
 * by their engine variable index. setVar turns StateValues into an engine value through an
 * ArrayValueMap, sets it with a priority, runs an auto or user solver, and then propagateChange
 * drains the engine's change list and calls notifyRollback on the constraint of each changed
 * variable, highest user priority first. Dictionaries between domain positions and StateValues are
 * built per variable and kept in a static cache shared by all controllers. Reenabling either
 * discards pending changes or replays them after a load, depending on how the controller was
 * disabled.
 */
package com.milaren.core.state.logic.array6;

import com.array.runtime.IEngine;
import com.array.runtime.ISelection;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.engines.base.SelectionParser;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.LogicData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.Constraint;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.logic.LogicController;
import com.milaren.core.state.logic.array6.exceptions.RollbackSelfException;
import com.milaren.core.state.logic.array6.exceptions.RollbackUserCancelException;
import com.milaren.core.state.logic.array6.solve.ArrayAutoSolver;
import com.milaren.core.state.logic.array6.solve.ArrayUserSolver;
import com.milaren.core.state.logic.array6.solve.RuleSolver;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logic controller backed by the Array engine.
 */

public class ArrayController extends LogicController {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.state.logic.array6.ArrayController");
    private static final boolean SELECTABLE_HACK = false;
    private static final Table DEFAULT_STRING_TO_PROTO_TABLE = new Table("string", "proto");
    /**
     * Shared by every controller instance and keyed by getCacheID ("fileName:varName"), so
     * controllers loaded from the same logic file reuse one dictionary per variable; it is emptied
     * only by cleanUpStatic.
     */
    private static Map<String,ArrayDictionary> commonDomains = new HashMap<String, ArrayDictionary>();
    private final String typename;
    private final IEngine engine;
    private final ArrayEngineWrapper array;
    /**
     * Cleared before every set or unset and on cleanUp, so no entry can outlive an engine change
     * made through this controller.
     */
    private final Map<Integer, List<StateValue>> cachedSelectables = new HashMap<Integer, List<StateValue>>();
    /**
     * Keyed by the constraint's engine variable index; a second constraint on the same index
     * replaces the first, and only the stored one is notified by propagateChange.
     */
    private final Map<Integer,ArrayLogicConstraint> constraints = new HashMap<Integer, ArrayLogicConstraint>();
    /**
     * Chooses the solver built in findSolution: ArrayAutoSolver when true, ArrayUserSolver
     * otherwise.
     */
    private final boolean autoResolution;

    /**
     * Orders variables by descending user-selection priority. For priorities 5 and 2, compare
     * returns -1, so the priority-5 variable is notified first. Variables without a priority sort
     * last.
     */
    private final Comparator<? super IVariable> arrayVariablePrioritySorter = new Comparator<IVariable>() {
        @Override
        public int compare(final IVariable v1, final IVariable v2) {
            int p1 = findPriority(v1);
            int p2 = findPriority(v2);
            return p1 < p2 ? 1 : p1 == p2 ? 0 : -1;
        }
        // An unselected variable, or a selected one with no matching user selection, gets
        // Integer.MIN_VALUE. Every call rescans the engine's whole user-selection array.
        private int findPriority(IVariable v) {
             int index = v.getIndex();
            if (!engine.isSelected(index))
                return Integer.MIN_VALUE;
            final ISelection[] userSelections = engine.getUserSelections();
            for (ISelection selection : userSelections) {
                if (selection.getVariable().getIndex() == index) {
                    return selection.getPriority();
                }
            }
            return Integer.MIN_VALUE;
        }
    };
    private static final boolean FLAG_DISABLE_SELECTABLE_CACHE = true;


    /**
     * The engine argument must be an ArrayEngineWrapper, because it is cast to one; any other
     * ArrayEngine implementation fails here with ClassCastException.
     */
    public ArrayController(LogicData data, StateVector state, ArrayEngine array) {
        super(data, state);
        this.array = (ArrayEngineWrapper) array;
        this.typename = data.getFileName();
        this.autoResolution = data.autoResolution();
        engine = ((ArrayEngineWrapper) array).getEngine();
        ((ArrayEngineWrapper) array).selectableHack();
        logger.debug("Created enabled={} controller for: {}", isEnabled(), array);
    }

    // Controller (Internal Initialization)

    @Override
    public void init() {
        super.init();
    }

    @Override
    public boolean finish() {
        return super.finish();
    }

    /**
     * The inherited isEnabling flag picks the path: set means a return from the disabled state and
     * is cleared here; unset means the state was just loaded.
     */
    @Override
    public void reenabled() {
        logger.debug("Enabling controller for {}", array);
        super.reenabled();
        if (isEnabling) {
            isEnabling = false;
            reenableFromDisabled();
        } else {
            reenableFromLoad();
        }
    }

    /**
     * Changes recorded while disabled are discarded first. Passing -1 as the variable means no
     * variable is skipped as "self", and the empty conflict list makes every notifyRollback
     * receive false.
     */
    private void reenableFromDisabled() {
        engine.resetChanges();
        array.initState();
        // we pick an arbitrary var with a negative flag; 
        // The constraints notified are the ones "directly" affected (one step out), so we should be able to 
        // trigger any of the constraints owning vars.
        propagateChange(-1, false, Collections.<Integer>emptyList());
    }

    /**
     * Unlike the disabled path, the change list is kept here, so every variable changed during
     * loading is propagated, except those already selected, because skipSelected is true. When the
     * world disables logic after load, the changes are dropped instead.
     */
    private void reenableFromLoad() {
        array.initState();
        if (!getState().getHolder().getWorld().executeLogicAfterLoad()) {
            logger.debug("logic_executeafterload==false, so not propagating changes");
            engine.resetChanges();
            return;
        }
        // changes is not cleared during disabled state, so this will have: all variables propagated, so all places will be notified
        propagateChange(-1, true, Collections.<Integer>emptyList());
    }

    @Override
    public void cleanUp() {
        constraints.clear();
        cachedSelectables.clear();
        super.cleanUp();
    }
    
    /**
     * Affects dictionaries of all controllers, not just one instance, since the cache is static.
     */
    static public void cleanUpStatic() {
        if (commonDomains != null) {
            commonDomains.clear();
        }
    }

    @Override
    protected final Constraint createConstraint(final ConstraintData data)
            throws Exception {
        // The constraint is initialised before it is registered, so propagateChange never notifies
        // one that has not finished init.
        ArrayLogicConstraint constraint = new ArrayLogicConstraint(data, this);
        constraint.init();
        cacheConstraint(constraint);
        return constraint;
    }

    private void cacheConstraint(ArrayLogicConstraint constraint) {
        int nr = constraint.getVarID();
        constraints.put(nr, constraint);
    }

    /**
     * Data class encapsulating a selection, corresponding to a single setVar
     * called from a rule. 
     * Its main purpose is to include the var index, value and priority
     * into a single data structure, to be used in findSolution more easily. 
     * 
     */
    private static class Selection implements ISelection {

        private final IValue value;
        private final IVariable var;
        private final int priority;
        private final String name;

        Selection(final IVariable var, final IValue value, final int priority) {
            this.var = var;
            this.value = value;
            this.name = var.getName();
            this.priority = priority;
        }

        @Override
        public int getVariableIndex() {
            return var.getIndex();
        }

        @Override
        public IVariable getVariable() {
            return var;
        }

        @Override
        public IValue getValue() {
            return value;
        }

        @Override
        public int getPriority() {
            return priority;
        }

		@Override
		public IState getState() {
			return null;
		}
		
        @Override
        public String toString() {
            return name + "=" + value;
        }
    }

    // Main API

    final boolean setVar(final int varId, final Collection<StateValue> selValues, final int priority, final ArrayValueMap filter) {
        // A null collection is rejected before the engine is touched. A failed translation also
        // returns false and logs the filter's dictionary so the unmapped values can be seen.
        if (selValues == null) {
            logger.error("called with null");
            return false;
        }
        final IVariable var = engine.getModel().getVariable(varId);
        final IValue value = filter.vector2arr(selValues, var);
        if (value == null) {
            logger.error("problem translating value : {}", selValues);
            filter.printDictionary();
            return false;
        }
        return setVar(new Selection(var, value, priority));
    }

    // State Values 

    final boolean setVar(final int varId, final StateValue selValue, final int priority, final ArrayValueMap filter) {
        // Wraps the single value in a one-element list and reuses the collection overload.
        return setVar(varId, java.util.Arrays.asList(selValue), priority, filter);
    }

    /**
     * Does nothing for unselected variables. When the controller is disabled, the engine value is
     * unset but no solve or notification happens; those changes stay in the engine's change list
     * until reenabling. The null-value Selection serves only to give findSolution the variable
     * name. The solver's conflict list is not used, so every notified constraint receives false.
     */
    void unsetValue(int varId) {
        if (!engine.isSelected(varId)) {
            logger.trace("Var is not selected. Skipping: {}", varId);
            return;
        }
        final IVariable variable = engine.getModel().getVariable(varId);
        cachedSelectables.clear();
        array.unset(varId);
        array.dumpStack("unsetValue: After engine.unset - " + "varName="
                + variable.getName());
        
		if (!isEnabled()) {
            return;
        }
		
        findSolution (new Selection(variable, null, 0));
        propagateChange(varId, false, Collections.<Integer>emptyList());
    }
    
    /**
     * Applies the selection to the engine, solves and notifies the changed vars.
     *
     * @param selection - the selection to apply
     * @return correctAfterSet
     */
    private boolean setVar(final ISelection selection) {
        // Runs in two phases. Errors while writing to the engine return false before any solving.
        // A disabled controller returns true with the value set but unsolved. Otherwise the
        // solver's conflict ids decide which constraints get a rollback-with-conflict
        // notification, and the result of propagateChange is returned.
        cachedSelectables.clear();
        final String name = selection.getVariable().getName();
        try {
            setArrayVar(selection);
            array.dumpStack("SetVar: After engine.setValue - " + "varName="
                    + name);
        } catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException from the engine is reported as the value lying
            // outside the variable's logic domain.
            logger.error(DebugController.MODEL, "Failed to set var: Value '{}' not in logic domain of '{}'", selection.getValue(), selection.getVariable().getName());
            return false;
        } catch (Exception e) {
            logger.error("Failed to set var.", e);
            return false;
        }
        
		if (!isEnabled()) {
            return true;
        }
                
        try {
            logger.debug(DebugController.SUBIN, "solving state after setting logicvar '{}'='" + selection.getValue() + "' on the component '{}'",
                    name, getState().getHolder().getID());
            List<Integer> conflictIds = findSolution(selection);
            return propagateChange(selection.getVariable().getIndex(), false, conflictIds);
        } catch (RollbackSelfException e) {
            logger.warn("Failed to set var: {}", e.getMessage());
            return false;
        } catch (RollbackUserCancelException e) {
            //TODO set some fail message
            logger.warn("Failed to set var: {}", e.getMessage());
            return false;
        } catch (Exception e) {
            logger.error("Failed to set var.", e);
            return false;
        } finally {
        	// isEnabled is checked again because rules run during solving may have disabled the
        	// controller.
        	if (isEnabled()) { // the enables flag might have changed during the rule processing
        		logger.debug(DebugController.SUBOUT, "done solving logic after setting logicvar '{}'='{}'", name, selection.getValue());
        	}
        }
    }

    /**
     * The default priority must be set before setValue so that the engine records this value with
     * the selection's priority.
     */
    private void setArrayVar(final ISelection selection) {
        final int priority = selection.getPriority();
        final int index = selection.getVariable().getIndex();
        final IValue value = selection.getValue();
        engine.setDetailFlag(index, 2);
        engine.setDefaultPriority(priority);
        engine.setValue(index, value);
    }
    
    /**
     * A new solver is built on each call. It receives only the variable's name, not the selected
     * value, and returns the indices of variables in conflict.
     */
    private List<Integer> findSolution(final ISelection orgselection) {
        final String varName = orgselection.getVariable().getName();
        RuleSolver solver = autoResolution
                                ? new ArrayAutoSolver(array, varName)
                                : new ArrayUserSolver(array, varName);
        return solver.solve();
    }

    /**
     * The change list is copied and reset before any constraint is notified, so changes made by
     * constraint reactions during notification start a fresh list rather than being re-read here.
     * Link-type variables are dropped. For changes [3,7,9] with iVar 3, variable 3 is skipped and
     * 7 and 9 are notified in priority order. The first notifyRollback that returns false stops
     * the loop, and the method returns false.
     */
    private boolean propagateChange(final int iVar, final boolean skipSelected, final List<Integer> conflictIds) {
        logger.debug(DebugController.SUBIN, "notifying changed vars after last statepropagation ");
        int[] changed = engine.getChanges();
        changed = changed == null ? new int[0] : changed;
        engine.resetChanges();
        // NOTE: the constraints referenced by these will also
        // take corrective action. It is VERY IMPORTANT that their
        // resolution steps are taken into consideration by
        // updating and propagating any constraints that are affected.
        // Otherwise this will cause a cascade effect (no obvious
        // infinite loop problem tho) plus that inconsistent
        // state may be saved.
        // All notifyRollback-calls made here must be checked for, and
        // handled on any failures

        final List<IVariable> changedVars = new ArrayList<IVariable>(changed.length);
        for (int i : changed) {
            final IVariable var = engine.getModel().getVariable(i);
            if (var.getType() == IVariable.VTYPE_LINK) {
                // Skip aggregate (MVar) as it does not have a matching constraint.
                // TODO: should preferably filter earlier (at resolution) to
                // catch any other direct affects - which we can be unaware of now,
                // but walk-around them is not easy
            } else {
                changedVars.add(var);
            }
        }

        // Sort the selected variables based on priority (high to low).
        Collections.sort(changedVars, arrayVariablePrioritySorter);
        if (logger.isDebugEnabled()) {
            final List<String> names = new ArrayList<String>(changedVars.size());
            for (final IVariable var : changedVars) {
                names.add(var.getName());
            }
            logger.debug("Resolve yielded {} vars changed: {}", changedVars.size(), names);
        }


        boolean ok = true;
        for (final IVariable changedVar : changedVars) {
            final int index = changedVar.getIndex();
            if (index == iVar) {
                logger.debug("Ignoring myself: {}", engine.getModel().getVariable(iVar).getName());
            } else if (skipSelected && engine.isSelected(index)) {
                logger.debug("Ignoring selected var: {}", changedVar.getName());
            } else {
                // Variables without a cached constraint are only logged and do not affect the
                // result.
                final ArrayLogicConstraint changedHandle = getConstraint(changedVar);
                if (changedHandle == null) {
                    logger.debug("Nobody is listening for changes to var: {}", changedVar.getName());
                } else {
                    logger.debug("Notifying changed var: {}", changedVar.getName());
                    // The argument is true only for variables that the solver reported in
                    // conflictIds.
                    final boolean flag = changedHandle.notifyRollback(conflictIds.contains(index));
                    if (!flag) {
                        logger.error("NotifyRollback unhandled on: {}", changedHandle);
                        ok = false;
                        break;
                    }
                    ok &= flag;
                }
            }
        }
        logger.debug(DebugController.SUBOUT, "Finished notifying changed vars");
        return ok;
    }

    private ArrayLogicConstraint getConstraint(IVariable var) {
        final int index = var.getIndex();
        return constraints.get(index);
    }


    // non-State Methods

    public int getVarNumber(String arrayId) throws Exception {
        // A negative index from the model means the name is unknown. All variable names are then
        // dumped at trace level and an exception is thrown instead of returning the index.
        int nr = engine.getModel().getVariableIndex(arrayId);
        if (nr < 0) {
            logger.error("variable not found in arrayDB : {}", arrayId);
            writeAllVars();
            throw new Exception("Array Variable '" + arrayId + "' not found");
        }
        return nr;
    }

    public int getVarType(final int varindex) {
        return engine.getModel().getVariable(varindex).getType();
    }

    private void writeAllVars() {
        if (!logger.isTraceEnabled()) {
            return;
        }
        for (int i = 0; i < engine.getModel().getVariableCount(); i++) {
            logger.trace("writeAllVars: {} : {}", i, engine.getModel().getVariable(i).getName());
        }
    }

    /**
     * Reads the engine's current value for the variable and converts it with the caller's filter,
     * which maps domain positions to StateValues.
     */
    public List<StateValue> getValues(final int id, final ArrayValueMap filter) {
        final IVariable var = engine.getModel().getVariable(id);
        final IValue arr = engine.getValue(id);
        return filter.arr2Vector(var, arr);
    }

    /**
     * Returns null instead of throwing when the engine or the conversion fails, so callers must
     * check for null.
     */
    public List<StateValue> getSelectables(final int id, final ArrayValueMap filter, final int priority) {
        final IVariable arrayVar = engine.getModel().getVariable(id);
        final String name = arrayVar.getName();
        try {
            final IValue arrayValueSet = engine.getSelectable(id, priority);

            logger.debug("Selectables (pri="+priority+") for {}={}", name, arrayValueSet);
            return filter.arr2Vector(arrayVar, arrayValueSet);
        } catch (Exception e) {
            logger.error("getSelectables of var " + id + " - " + "Unexpected problem : ", e);
            return null;
        }
    }

    
    /**
     * Returns the variable's full domain, not the currently selectable part; also returns null on
     * failure.
     */
    public List<StateValue> getDomain(final int id, final ArrayValueMap filter) {
        try {
            final IVariable arrayVar = engine.getModel().getVariable(id);
            IValue arrayDomain = arrayVar.getDomain();
            return filter.arr2Vector(arrayVar, arrayDomain);
        } catch (Exception e) {
            logger.error("getDomain of : " + id, e);
            return null;
        }
    }


    /**
     * A name that is already cached is overwritten. The old dictionary is printed at trace level
     * to help find the duplicate.
     */
    private static void addDictionaryToCache(String cacheid, ArrayDictionary domain) {
        Object ret = commonDomains.put(cacheid,domain);
       if (ret != null) {
           logger.error("a dictionary named '{}' already exists. Name is : {}", cacheid, domain.getID());
           ((ArrayDictionary)ret).print();
        }
    }


    // Dictionaries 

    /**
     * Creation of Dictionaries from external requests:
     * - named dictionary
     * - create it if newly, and with optional mapping table, and optional
     * reference flag
     */
    protected ArrayDictionary getDictionary(int varId, StateConstants.ValueType valueType, Table table, String id, boolean refDomain) {
        // A cached dictionary is returned as is, so on a hit the table, value type and refDomain
        // arguments are ignored. On a miss with no table, proto value types fall back to the
        // string-to-proto table.
        final String domainId = getCacheID(varId);
        ArrayDictionary dict = commonDomains.get(domainId);
        if (dict != null)
            return dict;
        if (table == null) {
            if (valueType.isProto()) {
                table = DEFAULT_STRING_TO_PROTO_TABLE;
            } else {
                logger.error("default dictionary map only supported for valuetypes 'component', 'feature' and 'proto' : " + domainId);
            }
        } else {
            logger.trace(DebugController.MARK, "using a special table : {}", table);
        }
        dict = createDictionary(varId, table, domainId, refDomain);
        // Only non-null dictionaries are cached, so a failed creation is attempted again on the
        // next request.
        if (dict != null) {
            final String cacheid = getCacheID(varId);
            addDictionaryToCache(cacheid, dict);
        }
        return dict;
    }

    private ArrayDictionary createDictionary(int varId, Table table, final String domainId, boolean refDomain) {
        final IVariable var = engine.getModel().getVariable(varId);
        final int arrtype = var.getType();
        final IValue domain = var.getDomain();
        return ArrayDictionary.createDomainDictionary(domainId, table, domain, arrtype, refDomain);
    }


    /**
     * Clears variable values and the change list; any failure is logged and swallowed, so reset
     * never throws.
     */
    @Override
    public void reset() {
        try {
            logger.debug(DebugController.NOTE, "Resetting engine-vars");
            engine.resetVariables();
            engine.resetChanges();
            logger.debug(DebugController.NOTE, "engine-var reset done");
        } catch (Exception exp) {
            logger.error("Could not reset vars: {}", exp);
        }

    }
    
    
    /**
     * For file name "model" and variable "Color" this gives "model:Color".
     */
    private String getCacheID(int varId) {
        return typename + ":" + engine.getModel().getVariable(varId).getName();
    }

    

    public boolean isSelected(final int varId) {
        return engine.isSelected(varId);
    }

    @Override
    public String getRuleSubtype() {
        return "Array";
    }

    
    
    /**
     * state saveinfo
     */
    @Override
    public String getNativeSaveInfo() {
    	// Encodes only the user selections, not values the engine derived, so a reload replays the
    	// user's choices.
    	ISelection[] selections = engine.getUserSelections();
    	return SelectionParser.encodeMultiple(selections, engine.getModel());
    }
    
    /**
     * LinkedHashMap keeps insertion order, which the positional format string of
     * getDebugStateVarFormatString relies on: %1 Name, %2 Type, %3 Assigned, %4 Values, %5
     * Selectables.
     */
    Map<String, String> getDebugStateInfo(int id) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        boolean sel = isSelected(id);
        IVariable var = engine.getModel().getVariable(id);
        IValue value = engine.getValue(id);
        IValue sels = engine.getSelectable(id);
        IValue domain = var.getDomain();
        int type = var.getType();

        String vstring = value.toString();
        String sstring = sels.toString();
        map.put("Name", var.getName());
        map.put("Type", ArrayValueMap.arrayVarType(type));
        map.put("Assigned", sel + "");
        map.put("Values", vstring);
        map.put("Selectables", sstring);
        map.put("Domain", domain.toString());
        return map;
    }

    String getDebugStateVarFormatString() {
        return "[%1$s] : %2$s(%5$s) = %4$s, Selected=%3$s";
    }

    /**
     * Get one List (one row) for each user Selection in the solution.
     * The first List in the output is the table header ("Selection", "Name", "Priority", "Value", "Bound").
     *
     * @return List of List of String; List.get(k) for k > 0 is a selection in the solution, and should be displayed as one row
     * in GUI table, List.get(0) is always the header row
     */
    @Override
    public List<List<String>> getDebugStateInfo() {
        // Row 0 is the header; row k+1 describes user selection k. Rows therefore number one more
        // than the selections, and the list grows past its initial capacity by one.
        ISelection[] selections = engine.getUserSelections();
        List<List<String>> result = new ArrayList<List<String>>(selections.length);
        // The header of the whole table.
        //TODO this must be localized
        result.add(Arrays.asList("Selection", "Name", "Priority", "Value", "Bound"));
        for (int i = 0; i < selections.length; i++) {
            ISelection sel = selections[i];
            IVariable variable = sel.getVariable();
            int idx = variable.getIndex();
            boolean bound = engine.isBound(idx);
            StringBuilder boundstr = new StringBuilder();
            result.add(pickDebugParams(sel, i, bound));
        }
        return result;
    }

    /**
     * Remember to synchronize data columns of {@code getDebugStateInfo()} with header columns of {@code getDebugStateFormatString()}
     */
    @Override
    public String getDebugStateFormatString() {
        //TODO this must be localized
        return "[%1$s] : %2$s(%3$s) = %4$s, bound=%5$s";
    }
    
    /**
     * Column order matches the header: index, name, priority, value and bound flag, all turned
     * into strings; a null value becomes "null".
     */
    private static final List<String> pickDebugParams(ISelection sel, int i, boolean bound) {
        IVariable variable = sel.getVariable();
        String name = variable.getName();
        int priority = sel.getPriority();
        IValue value = sel.getValue();
        return Arrays.asList(i + "", name, priority + "", value + "", bound + "");
    }

}
