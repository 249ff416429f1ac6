package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTConflict;
import com.milaren.configit.runtime.VTValueState;
import com.milaren.configit.runtime.VTVariable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1) Remove all old selections.
 * 2) Assert the higher priority stack
 * 3) Assert the selected set.
 * 4) Assert the residual set, If an assertion indicate conflict, move to remove-list
 */
public class PMSolver{

    private static final Logger logger = LoggerFactory.getLogger(PMSolver.class);

	private final PMEngine engine;
	private final ProductModelWrapper model;
	
	private final int level;
	
	private final List<Selection> forcedset = new ArrayList<Selection>();
	
	// store any removed selections here.
	private List<Selection> removed;

	public PMSolver( ProductModelWrapper model, Selection selection, PMEngine engine) {
		this.engine = engine;
		this.model = model;
		
		if ( selection != null )
			forcedset.add( selection );
			
		// Without a selection the level is Integer.MIN_VALUE, so step 2 asserts the whole stack
		// and the residual loop skips every selection.
		this.level = (selection != null) ? selection.getPriority() : Integer.MIN_VALUE;
	}
		
	public List<Selection> getConflictList() {
		return removed;
	}
	
	public boolean solve() {
        	
		// General optimization : if model has no conflicts, simply return
		if ( !model.hasConflicts()) {
			logger.info("solve - no conflicts detected");
			return true;
		}

		
		final boolean ok = solveInternal();
		if ( !ok )
			return false;
		
		
		return true;
	}
	
	/**
     * Performs assignment sequence as follows
     * 1) Highest in priorityStack not matching level and nonforced set
     * 2) Forced set
     * 3) Rest in priorityStack matching level
	 * @return false if the forced set could not be assigned without conflict
     */
	private boolean solveInternal(){
		
		logger.debug("1) Resetting model.");

		model.getVTModel().reset();
		
		// Assert old stack with higher priority levels/
		// could conflict, but that's ok.
		logger.debug("2) Assigning the higher priority set.");

		final SelectionStack selectionStack = engine.getSelectionStack();
		// The stack is taken to be ordered by descending priority; assertion stops at the first
		// selection at this level, so lower ones fall to the residual step.
		for( Selection selection : selectionStack.getSelections() ){
			if ( selection.getPriority() == level){
				break;
				}
			assign( selection );
			}

		
		// Forced set.
		logger.debug("3) Assigning the forced set.");
		for( Selection selection : forcedset ){
			
			VTValueState state = getState( selection );
			if ( isAssignable( state ))
				assign( selection );
			else {
				logger.debug("Selection '{}' was not assignable during forced set assignment. Prioity='{}', State='{}'", 
						new Object[]{selection,selection.getPriority(),state} );
				// Returning here leaves the model partly reset; the engine rolls it back.
				return false;
			}
		}
	
		
		// If it's GUARANTEED not to override, it does not affect conflicts. Leave room for
		// interpretation on how to figure out.
		// TODO rollback.
		if ( model.hasConflicts() ){
			logger.debug("Forced set '{}' caused conflict.",forcedset);

			return false;
		}
		
       	logger.debug("4) Assigning residuals.");

		
		// Residuals.
		for( Selection selection : selectionStack.getSelections()){
			
			// too high prio
			if ( selection.getPriority() > level) continue;
			
			// forced
			if ( forcedset.contains( selection )) continue;
			
			// is selection not selectable or non-parsable
			if ( isAssignable( selection )) {
				assign( selection );
	
				if ( model.hasConflicts() ){
					logger.debug("Solve found conflict on '{}', when asserting '{}'",selection,forcedset);
					
					// For SAP models conflicting assignments are not re-asserted; the offending
					// selection is simply removed.
					if ( !engine.isSAP() ) {
						// find conflicting assignments (selections) and re assign them, to avoid
						// losing settings that otherwise would be discarded.
						// TODO : this list is not necessary assigned (though it should be).
						VTConflict conflict = model.getVTModel().getConflict();
						List<VTVariable> conflictingAssignments = conflict.getConflictingAssignments();
						reassign(conflictingAssignments);
					}
					
					// The residual that caused the conflict is removed from the model and reported
					// in the conflict list.
					removeAssignment( selection );
                }
				
			} else {
				logger.debug("Selection '{}' was not assignable during residual assignment. " +
                                "Adding selection to 'removed' list",
                        selection );
				if( removed == null )
					removed = new ArrayList<Selection>();
				
				removed.add( selection );
			}
		}
		
		return true;
	}

    private void removeAssignment(Selection selection) {
        
        model.removeSelection( selection );
        if (removed==null) removed = new ArrayList<Selection>();
        removed.add(selection);
    }
	
    // No consistency guarantees, may alter assignments.
	private void reassign(List<VTVariable> conflictingAssignments) {
		
		for( VTVariable var : conflictingAssignments ){
			Selection selection = engine.getSelectionStack().getSelection( var.getName() );
			if ( selection == null ){
				logger.error("Variable in 'process conflict' were unexpectedly missing from the selection stack : {}", var);
				continue;
			}
			assign( selection );
		}
	}
	
	/**
	 * Blocked and any other states are not assignable.
	 */
	static boolean isAssignable( VTValueState state ){
		
		if ( VTValueState.Assignable == state ) return true;
		if ( VTValueState.SystemAssigned == state ) return true;
		if ( VTValueState.UserAssigned == state ) return true;
		
		return false;
	}
	
	private boolean isAssignable(Selection selection) {

		// if multivalue, don't care.
		if ( selection.isMultivalue() ) return true;
		final VTValueState state = getState(selection);
		
		return isAssignable( state );
	}

	private VTValueState getState(Selection selection) {
        return model.getState(selection);
    }

	private void assign(Selection selection) {
		model.assignSelection(selection);		
	}
}
