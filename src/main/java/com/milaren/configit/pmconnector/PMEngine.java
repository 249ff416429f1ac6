package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTValueState;
import com.milaren.configit.runtime.VTVariable;
import com.milaren.util.debug.DebugController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PMEngine {

    private static final Logger logger = LoggerFactory.getLogger(PMEngine.class);

	
	private ChangeHandler changes;
	private SelectionStack selectionStack = new SelectionStack();
	private SelectionStack previousSelections = null;
	private List<String> changelist;
	private PMController controller;
	
	
	private ProductModelWrapper mainmodel;
	/**
	 * Reverse ordering makes iteration go from the highest level down, which findModel relies on
	 * to pick the highest level not above the priority.
	 */
	private Map<Integer,ProductModelWrapper> levelmodels = new TreeMap<Integer, ProductModelWrapper>(Collections.reverseOrder());
	
	
	public PMEngine( PMController pmc, ProductModelWrapper model ){
		this.controller = pmc;
		this.mainmodel = model;
		// Marks the main model as below any real level model, so needAnotherLevel treats it as the
		// lowest level.
		mainmodel.level = -100;
	}
	
	public void dumpStack( String msg ){
    }

	protected ChangeHandler getChangeHandler() {
		if (changes == null) {
			changes = new ChangeHandler();
		}
		return changes;
	}
	
	/**
	 * Get the list of variables (in VT-model) that could be altered by
	 * choosing values on the stack. Whether they actually have had their
	 * legal values altered since last is unknown.
	 * @return the cached list of changed variable ids
	 */
	public List<String> getChangedVariables() {
		if( changelist == null ){
			// Computed once and cached until resetChanges clears it.
			changelist = getChangeHandler().calculateChangedVariables(getCurrentState());
			}
		return changelist;
	}

	public void resetChanges() {
		changelist = null;
	}

	public void resetSelections() {
		selectionStack.clear();
		mainmodel.getVTModel().reset();
	}


	public boolean isSelected(String varId) {
		return selectionStack.isSelected(varId);
	}

	public SelectionStack getSelectionStack() {
    	return selectionStack;
    }

	/**
     * Clear all selections and re-assert them all to the original stack.
     */
	private void restorePreviousSelection(){
		// The VT model is reset first so only the saved selections are asserted; with no saved
		// stack the model is left empty.
		mainmodel.getVTModel().reset();
        if ( previousSelections != null )
        	for (final Selection selection : previousSelections.getSelections()) {
        		mainmodel.assignSelection(selection);
        	}
    }
    
   
	// only assign if state is Assignable or SytemAssigned or UserAssigned
	// don't waste our time on conflicts here.
    private void assignIfAssignable(Selection selection) {
    	final VTValueState state = mainmodel.getState(selection);
    	if ( PMSolver.isAssignable(state))
    		mainmodel.assignSelection(selection);
    }
    
    private void rollbackSelections() {
        logger.warn("Conflict could not be resolved - restore selection stack.");
        logger.debug(DebugController.SUBIN, "Restoring the original stack");
        logger.debug("- Restoring VT assignments.");
    	// first restore all selections prior to the attempt
        restorePreviousSelection();
        logger.debug("- Restoring Engine selection stack.");
        if( previousSelections != null ){
            // A copy is taken so later changes to the stack do not alter the saved snapshot.
            selectionStack = SelectionStack.copy(previousSelections);
        } else selectionStack.clear();
        logger.debug(DebugController.SUBOUT, "Restoring the original stack");
    }
    
	boolean addSelection(Selection selection) {
		
		if ( !selection.isMultivalue() ) {
			final VTValueState state = mainmodel.getState(selection);
			// Only single-value selections are checked; multivalue selections skip the blocked
			// check.
			if ( state == VTValueState.Blocked ) { // No longer valid
				logger.warn("Attempting to assign a blocked value : {}", selection.getValue());
				return false;
			}
		}
		
		// Check for old selection.
		final Selection oldselection = selectionStack.getSelection(selection.getVariableName());
		if ( oldselection != null ) {
			// only new selections with higher or equal priority may replace an existing one.
			if ( oldselection.getPriority() > selection.getPriority() ) {
				logger.info("Attempting to assign a new value with a lower priority. Rejected setting : {}," + selection);
				return false;
			}
			logger.debug("Creating copy of old selection - '{}'", selectionStack.getSelections());
			// The stack is saved before the old selection is removed, so a rollback restores it.
			savePreviousSelections();
			selectionStack.remove( oldselection );
		}
	
		// The state is captured before assignment so changed variables can be computed against it.
		getChangeHandler().saveState(getCurrentState());

        boolean ok = mainmodel.assignSelection(selection);
		if (ok)
			selectionStack.addSelection(selection);
		else if ( oldselection != null )
			selectionStack.addSelection( oldselection );

		return ok;
	}
	
	

	void removeSelection(String varid) {
		
		final Selection selection = selectionStack.getSelection(varid);
		// the state before the removal, against which the changed variables are found
		getChangeHandler().saveState(getCurrentState());
		mainmodel.removeSelection(selection);
		selectionStack.remove(selection);
	}

	@SuppressWarnings("unused")
	private VTVariable getMainVariable(Selection selection) {
		return mainmodel.getVTModel().getVariable(selection.getVariableName());
	}

    // add a selection or change the existing one
    // returns true if no additional conflicts are encountered,
	public boolean findSolution( Selection selection ) {
		
		final PMSolver solver = new PMSolver(mainmodel, selection, this);
		final boolean accepted = solver.solve();
		// A rejected solution restores both the model and the stack before functions are
		// evaluated.
		if ( !accepted )
    		rollbackSelections();
        // TODO : in some cases, the solution is the same as the current selection stack and its no use evaluating.

        mainmodel.evaluateAllFunctions();

        final List<Selection> conflictList = solver.getConflictList();

        if ( conflictList != null) {
            logger.debug("Creating copy of old selection - '{}'", selectionStack.getSelections());
            // remove from selections from the selection stack but not model
            selectionStack.remove( conflictList );
        }
        // The post-solve stack becomes the rollback point for the next change.
        savePreviousSelections();
        
        updateLevelModels( getChangedVariables(), conflictList );

		
		return accepted;
	}
	
	private void updateLevelModels( List<String> changedVariables, List<Selection> conflictList) {
		for( Integer level : levelmodels.keySet() ){
			final ProductModelWrapper model = levelmodels.get( level );
				model.updateSelections(getSelectionStack(), level);
		}
	}

	
	private Map<String, String> getCurrentState() {
		return mainmodel.getCurrentState();
	}

	private void savePreviousSelections() {
		previousSelections = SelectionStack.copy(selectionStack);
	}

	public boolean isSAP() {
		return mainmodel.isSAP();
	}

	VTVariable getVTVariable(String varid, int priority) {
		
		final ProductModelWrapper pmw = getModel(priority);
		return pmw.getVTModel().getVariable( varid );
	}
	
	public ProductModelWrapper getMainModel(){
    	return mainmodel;
    }

    private Map<Integer,ProductModelWrapper> modelcache = new HashMap<Integer,ProductModelWrapper>();
	private ProductModelWrapper getModel( int priority ){
		return findOrCreateModel( priority );
	}
	
	private ProductModelWrapper findModel( int priority ){
		
		for( Integer level : levelmodels.keySet() ){
			// The first level not above the priority wins, so with levels {50, 10} priority 30
			// maps to 10; anything below every level falls back to the main model.
			if (level.intValue() <= priority) {
				return levelmodels.get( level );
				}
		}
		if ( priority == Integer.MIN_VALUE)
			return mainmodel;
		return mainmodel;
	}
	
   	private ProductModelWrapper findOrCreateModel( int priority ){
		
		final ProductModelWrapper model = findModel( priority );
		if ( needAnotherLevel(priority,model.level)){
			final ProductModelWrapper newmodel = controller.createLevelModel( priority );
			newmodel.updateSelections( getSelectionStack(), priority );
			addLevelModel( priority, newmodel );
			return newmodel;
		}
		return model;
	}

	// a new level is only needed when there's a selection
	// that has a priority between the requested priority and the matching model's level.
	// i.e. it's like having one more 'level' between.
    private boolean needAnotherLevel( int priority, int modellevel ) {
        // With levels 10 and 50, priority 30 and a stacked selection at priority 20, a new level
        // 30 is created; a first qualifying selection below modellevel means none is needed.
        if ( priority <= modellevel ) return false;
        final List<Selection> stack = getSelectionStack().getSelections();
        for( Selection s : stack ){
            // The decision rests on the first selection at or below the priority, so it assumes
            // the stack is ordered by descending priority.
            if (s.getPriority() > priority ) continue;
            if (s.getPriority() < modellevel) return false;
            return true;
        }
        return false;
    }

	Map<Integer,ProductModelWrapper> getLevelModels(){
		return levelmodels;
	}

	void addLevelModel( Integer level, ProductModelWrapper model ){
		levelmodels.put(level, model);
		model.level = level;
	}


}
