/*
 * Connects a product model wrapper to the state framework as a logic controller. It builds a
 * PMEngine over the model, turns framework selections into engine selections, resolves them and
 * notifies the affected constraints. Set and unset calls translate state values through a
 * PMValueMap, push a Selection onto the engine, run findSolution, then call propagateChange.
 * propagateChange reads the engine's changed variables, clears them and calls notifyRollback on
 * the constraint cached under each changed name. The remaining methods expose legal values,
 * domains, assignments and debug tables, reading plain values or the values cache depending on the
 * model type.
 */
package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTModelType;
import com.milaren.configit.runtime.VTValue;
import com.milaren.configit.runtime.VTValueState;
import com.milaren.configit.runtime.VTVariable;
import com.milaren.configit.runtime.utils.DomainHelper;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.LogicData;
import com.milaren.core.state.Constraint;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.logic.LogicController;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PMController extends LogicController {
	private static final Logger logger = LoggerFactory.getLogger(PMController.class);

	private static final boolean REMOVE_BLOCKED_VALUES_FROM_DOMAIN=true;  

	public static final boolean TEST_DISABLE_LEVEL_MODELS = false;

	/** the levels for which level models are created by <code>createFixedLevelModels()</code>. */
	private static final List<Integer> FIXED_LEVELS = Arrays.asList(0);

	public static final boolean TEST_ADD_FIXED_LEVELMODELS = false;

	public static final boolean TEST_AUTOMATICALLY_ADD_NEW_LEVELS = true;

	private final String typename;

	/**
	 * Built once in the constructor; holds the main model, the level models, the selection stack
	 * and the list of changed variables.
	 */
	private final PMEngine engine;

	/** constraints keyed by their rule reference, used to notify them of changed variables. */
	private final Map<String/*varid*/, PMLogicConstraint> constraints = new HashMap<>();

	/**
	 * Supplies model copies for level models.
	 */
	private final ProductModelConnector connector;

	/**
	 * Read once at construction; isSAP compares against it to choose between plain values and the
	 * values cache.
	 */
	private final VTModelType modeltype;

	public PMController(final LogicData data, final StateVector state, ProductModelWrapper pmmodel, ProductModelConnector productModelConnector) {
		super(data, state);
		this.connector = productModelConnector;
		this.modeltype = pmmodel.getVTModel().getModelType();
		// The wrapper gets its back-reference to this controller before the engine is built over
		// it.
		pmmodel.setPMController(this); //connect controller to model

		engine = new PMEngine(this, pmmodel);
		typename = data.getFileName();
		logger.debug("Created enabled={} controller for: {}", isEnabled(), pmmodel);
	}

	private void createFixedLevelModels(PMEngine engine) {
		for(Integer level : FIXED_LEVELS) {
			ProductModelWrapper model = createLevelModel(level);
			engine.addLevelModel(level, model);
		}
	}

	/**
	 * The copy is made from this controller's logic data and is linked back to this controller
	 * like the main model.
	 */
	ProductModelWrapper createLevelModel(int level) {
		logger.info("createLevel model ({})", level);

		ProductModelWrapper levelmodel;
		levelmodel = connector.createModelCopy((LogicData) getData());
		levelmodel.setPMController(this);

		return levelmodel;
	}

	@Override
	public String getRuleSubtype() { return ("VT-" +getModelType().toString()); }

	public VTModelType getModelType() { return modeltype; }

	@Override
	public void init() {
		super.init();
	}

	@Override
	public boolean finish() {
		return super.finish();
	}

	@Override
	public void reenabled() {
		logger.debug("Enabling controller for {}", engine);
		// A null name matches no changed variable, so after re-enabling every changed variable
		// that has a cached constraint is notified.
		String vtVar=null;
		propagateChange(vtVar);
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
	}

	/** Resets the selections and the changed variables of the engine. */
	@Override
	public void reset() {
		// Exceptions from either reset are logged and swallowed; if resetSelections throws,
		// resetChanges is not reached.
		try {
			logger.debug(DebugController.NOTE, "Resetting engine-vars");
			engine.resetSelections();
			engine.resetChanges();			//Clear changed list
			logger.debug(DebugController.NOTE, "engine-var reset done");
		} catch (Exception exp) {
			logger.error("Could not reset vars: {}", exp); 
		}
	}

	/** Creates and initializes a constraint and caches it by its rule reference. */
	@Override
	protected final Constraint createConstraint(final ConstraintData data) throws Exception {
		// init runs before caching, so a constraint whose init throws is never cached, and the
		// exception reaches the caller.
		final PMLogicConstraint constraint = new PMLogicConstraint(data, this);
		constraint.init();
		cacheConstraint(constraint);
		return constraint;
	}

	private PMLogicConstraint lookupConstraint(final String var) {
		return constraints.get(var);
	}

	private void cacheConstraint(final PMLogicConstraint constraint) {
		// The key is the rule reference, while propagateChange looks up changed variable names. A
		// constraint is therefore only notified when its rule reference equals a variable name.
		String ref=constraint.getRuleRef();
		constraints.put(ref, constraint);
	}

	//_______________________________________________________________________________________
	// Set & Unset
	//_______________________________________________________________________________________
	final boolean setVar(final String varid, final Collection<StateValue> selValues, final int priority, final PMValueMap filter) {
				// A null or empty collection selects an empty value list instead of failing. A
				// failed translation returns false before the engine is touched.
				if (selValues != null && !selValues.isEmpty()) {
					final List<String> values = filter.getVTValues(selValues);
					if (values==null) {
						logger.error("problem translating value-list : {}", selValues);
						return false;
					}
					return setVar(new Selection(varid, values, priority)); //calls setVar(Selection)
				}
				// no values: select an empty value list
				return setVar(new Selection(varid, Collections.EMPTY_LIST, priority));
	}

	final boolean setVar(final String varid, final StateValue selValue, final int priority, final PMValueMap filter) {
		if (selValue==null) {
			logger.error("called with null");
			return false;
		}
		// A failed translation dumps the filter's dictionary and returns false without adding a
		// selection.
		final String value = filter.getVTValue(selValue); //Get the VT value
		if (value == null) {
			logger.error("problem translating value : {}", selValue);
			filter.printDictionary();
			return false;
		}
		final Selection selection = new Selection(varid, value, priority); //creates a single valued selection..
		boolean sat = setVar(selection); //calls setVar(Selection)
		return sat;
	}
	
	/** Removes the selection of a variable, resolves the model and notifies peers of changed values.
	 * Does nothing if the variable is not selected.
	 * @param varid id of the variable to unset.
	 */
	final void unsetVar(final String varid) {
		// An unselected variable leaves the engine untouched: no re-solve and no notification.
		if (isSelected(varid)==false) {
			logger.trace("Var is not selected. Skipping: {}", varid);
			return;
		}
		engine.removeSelection(varid);
		engine.dumpStack("unsetValue: After engine.unset - varName="+varid);
		// Passing null re-solves the remaining selections without adding a new one.
		engine.findSolution(null);
		propagateChange(varid); //notifies peers of changed values.
	}

	/**
	 * Returns false when the engine rejects the selection or throws. On a disabled controller the
	 * selection stays on the engine, and true is returned without solving or notifying.
	 */
	private boolean setVar(final Selection selection) {
		final String name = selection.getVariableName();
		try {
			boolean ok = engine.addSelection(selection);
			engine.dumpStack("SetVar: After engine.setValue - varName="+name);
			if (!ok) {
				logger.error(DebugController.MODEL, "Failed to assign variable '{}' with Value '{}'", name, selection.getValue());
				return false;
			}
		} catch (Exception e) {
			logger.error("Failed to set var.", e);
			return false;
		}

		if (!isEnabled()) { //a disabled controller does not propagate state
			return true;
		}

		try {
			logger.debug(DebugController.SUBIN,"performing state propagation - logicvar '{}' on the component '{}'", name, getState().getHolder().getID());
			boolean ok = engine.findSolution(selection);
			if (!ok) {
				logger.warn("Failed to find a valid solution including the new selection : {}. Rolling back.", selection);
				logger.debug(DebugController.SUBOUT,"Setting logicvar='{}'. Failed finding solution", name);
				return false;
			}

			// The variable just set is excluded from notification by passing its name as curvar.
			ok=propagateChange(name);
			if (!ok) {
				logger.error("Something refused to receive the solution found including the new selection : {}.", selection);
				logger.debug(DebugController.SUBOUT,"performed state propagation - logicvar '{}'", name);
				return false;
			}
			logger.debug(DebugController.SUBOUT,"performed state propagation - logicvar '{}'", name);
			return true;
		} catch (Exception e) {
			logger.error("Failed to set var.", e);
			logger.debug(DebugController.SUBOUT,"performed state propagation - logicvar '{}'", name);
			return false;
		}		
	}

	/** Notify peers of affected variables.
	 * Which variables has changed is fetched from engine.
	 * @param curvar name of the var propagated, it is not notified.
	 * @return false if some client rejected the notification
	 */
	private boolean propagateChange(final String curvar) {
		logger.debug(DebugController.SUBIN,	"notifying changed vars after last statepropagation ");

		// A null list means nothing to report: true is returned, and the engine's changes are not
		// reset.
		final List<String> changedVars = engine.getChangedVariables();
		if (changedVars==null) {
			return true;
		}

		// The changes are cleared before notifying, so an early break below leaves the remaining
		// variables unreported.
		engine.resetChanges(); //indicate we've processed the changes

		if (logger.isDebugEnabled()) {
			final List<String> names = new ArrayList<>(changedVars.size());
			for(String var : changedVars) {
				names.add(var);
			}
			logger.debug("Resolve yielded {} vars changed: {}", changedVars.size(), names);
		}

		boolean ok=true;
		// The loop stops at the first constraint whose notifyRollback returns false, making the
		// result false; variables without a cached constraint are skipped.
		for( final String changedVar : changedVars ) {
			if(changedVar.equals(curvar)) {
				//dont notify myself changed if Im the one made the change..
				logger.debug("Ignoring myself: {}", curvar);
				continue;
			}

			final PMLogicConstraint changedHandle = lookupConstraint(changedVar);
			if( changedHandle == null) {
				logger.debug("Nobody is listening for changes to var: {}", changedVar);
				continue;
			}

			logger.debug("Notifying changed var: {}", changedVar);
			final boolean flag=changedHandle.notifyRollback(true);
			if(!flag) {
				logger.error("NotifyRollback unhandled on: " + changedHandle);			
				ok=false;
				break;
			} else {
				ok=ok&&flag; //possible something was previously not ok...
			}
		}
		logger.debug(DebugController.SUBOUT,	"Finished notifying changed vars");
		return ok;
	}

	/**
	 * Get the VTVariable object for a name, and make error logging if it does not exist
	 *
	 * @throws Exception when no variable can be found in underlying resource.
	 */
	public VTVariable checkVTVariable(final String varId) throws Exception {
		// An unknown id throws a checked Exception rather than returning null; at trace level
		// every variable name is logged first.
		final VTVariable variable = engine.getMainModel().getVTModel().getVariable(varId);
		if (variable == null) {
			logger.error("variable not found in VT model : {}", varId);
			writeAllVars();
			throw new Exception("VT VTVariable '" + varId + "' not found");
		}

		return variable;
	}

	public boolean isSelected(final String varId) {
		return engine.isSelected(varId);
	}

	private void writeAllVars() {
		// Returns early so the full variable list is not iterated when trace logging is off.
		if(!logger.isTraceEnabled()) { //quick check flag
			return;
		}
		for( VTVariable var : engine.getMainModel().getVTModel().getAllVariables()) {
			logger.trace("writeAllVars : {}", var.getFullyQualifiedName());
		}
	}

	public Map<String, String> getDebugStateInfo(final String varid) {
		// LinkedHashMap keeps the entries in the order they are put, so debug views list Name
		// first and Org.Domain last.
		Map<String, String> map = new LinkedHashMap<String, String>();
		final VTVariable var = engine.getMainModel().getVTModel().getVariable(varid);
		final List<VTValue> values;
		// The same list feeds both "Values" and "Legal", so the legal values are filtered from
		// what is shown as values.
		if(isSAP()) {
			values = var.getValues();
		} else {
			values = var.getValuesCache();
		}

		map.put("Name", var.getName());
		map.put("Type", var.getValueType().toString());
		map.put("Assigned", "" + var.getAssignedValue());
		map.put("Ass.Values", "" + var.getAssignedValues());
		map.put("Values", "" + values);
		map.put("Legal (str)", "" + var.getLegalValueString());
		map.put("Legal", "" + var.getLegalValues(values));
		map.put("Domain", "" + var.getDomain());
		map.put("Org.Domain", "" + var.getOriginalDomain());

		return map;
	}

	@Override
	public String getNativeSaveInfo() {
		final StringBuilder builder = new StringBuilder();

		//add main model info
		final String main = engine.getMainModel().getNativeSaveInfo();
		// The main model comes first. Each level model then follows after its own separator; level
		// 0 adds "\nLevelmodel (level=0)\n" followed by that model's info.
		builder.append(main);

		//add level-models info
		final Map<Integer, ProductModelWrapper> levelModels = engine.getLevelModels();
		for(Integer level : levelModels.keySet()) {
			final ProductModelWrapper model = levelModels.get(level);
			builder.append("\nLevelmodel (level="+ level +")\n"); //separator string
			builder.append(model.getNativeSaveInfo());
		}
		return builder.toString();
	}

	@Override
	public List<List<String>> getDebugStateInfo() {
		final List<Selection> selections = engine.getSelectionStack().getSelections();
		// A null selection list gives a table holding only the header row.
		final int selectionsSize = (selections!=null)?selections.size():0;
		final List<List<String>> result = new ArrayList<List<String>>(selectionsSize);
		// The four header columns match the four entries from pickDebugParams and the four
		// placeholders of getDebugStateFormatString. The row ["0","color","5","red"] formats as
		// "[0] : color(5) = red".
		result.add(Arrays.asList("Selection","Name","Priority","Value"));
		for( int i=0; i<selectionsSize; i++ ) {
			Selection sel = selections.get(i);
			StringBuilder builder = new StringBuilder();

			result.add(pickDebugParams(sel, i));
		}
		return result;
	}

	@Override
	public String getDebugStateFormatString() {
		return "[%1$s] : %2$s(%3$s) = %4$s";
	}

	private static final List<String> pickDebugParams(Selection sel, int i) {
		String name=sel.getVariableName();
		int priority=sel.getPriority();
		String value=sel.getValue();

		if (sel.isMultivalue()) {
			// A multi-valued selection shows the text of its value list wrapped in parentheses,
			// replacing the single value. The value + "" below turns a null value into "null".
			value="("+sel.getValues().toString()+")";
		}

		return Arrays.asList(i + "", name, priority + "", value + "");
	}

	public Collection<String> getAllConstrainedVariables() {
		// Returns the cache's own key set (the rule references of created constraints) rather than
		// a copy.
		return constraints.keySet();
	}

	List<VTValue> createDomain(final String vtVar) {
		final VTVariable vtVariable = engine.getMainModel().getVTModel().getVariable(vtVar);

		VTModelType modelType = getModelType();
        // When DomainHelper reports a continuous domain for this variable and model type, its
        // substitute domain replaces the variable's values.
        final boolean isSapContDomain = DomainHelper.isSAPContDomain(vtVariable, modelType);
        if (isSapContDomain) {
            logger.debug("SAP continuous domain detected - substituting actual domain with 'Other values'.");
            return DomainHelper.createSAPContDomain();
        }
		
		// SAP models use the plain values, other models the values cache
		return isSAP() ?
				vtVariable.getValues(Arrays.asList(VTValueState.Blocked), true) :
				vtVariable.getValues(Arrays.asList(VTValueState.Blocked), true, vtVariable.getValuesCache())
		;
	}

	public boolean isSAP() {
		return getModelType() == VTModelType.SAP; 
	}

	public List<VTValue> getLegalValues(String varid, int priority) {
		// The engine resolves which variable object to use for the given priority.
		final VTVariable vtVariable = engine.getVTVariable(varid, priority);
		
		List<VTValue> list;
		if(isSAP()) {
			list = vtVariable.getValues();
		} else {
			list = vtVariable.getValuesCache();
		}
			
		final List<VTValue> legalValues = vtVariable.getLegalValues(list);
					
		// An empty legal set is only logged, as a warning for SAP models and as an error
		// otherwise; the caller still receives the empty list.
		if (legalValues.isEmpty()) {
			if(isSAP()) {
				logger.warn("empty set of legalvalues on '{}'. SAP!", varid);
			} else {
				logger.error("empty set of legalvalues on '{}'!", varid);
			}
		}

		return legalValues;
	}

	public VTValue getAssignment(String vtVar, int priority) {
		// Returns the assigned value of the variable the engine selects for that priority.
		return engine.getVTVariable(vtVar, priority).getAssignedValue();
	}

}
