package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTAssignment;
import com.milaren.configit.runtime.utils.VTComparer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the variables whose values differ between the current state and the state saved before.
 */
class ChangeHandler {
	private Map<String, String> previousState;
	
	public List<String> calculateChangedVariables(Map<String, String> currentState) {
		List<String> changelist = new ArrayList<>();
		List<String> changeVarNames = findDifferences(currentState);
		for(String varName : changeVarNames) {
			changelist.add(varName);
		}
		return changelist;	
	}
	
	/**
	 * Before any call to saveState the previous state is null.
	 */
	private List<String> findDifferences(Map<String, String> currentState) {
		return findDifferences(currentState, previousState);
	}
	
	/**
	 * The checks below return early when the previous state is null; if only the current state
	 * is null, a NullPointerException follows.
	 */
	protected static List<String> findDifferences(Map<String, String> currentState, Map<String, String> previousState) {
		// -Calculate the changes by comparing new stack with old stack from last iteration
		if (previousState == null && currentState == null) {
			// -Nothing to compare
			return Arrays.asList();
		}
		if (previousState == null) {
			return new ArrayList<String>(currentState.keySet());
		}
		currentState = new HashMap<String, String>(currentState);
		
		List<String> result = new ArrayList<String>();

		// Keys in the previous state that are missing now, or whose value changed, are counted
		// here and taken out of a local copy of the current map.
		Set<Map.Entry<String, String>> entries = previousState.entrySet();
		
				
		for(Map.Entry<String, String> varentry: entries) {
			String varid = varentry.getKey();
			String cvalue = currentState.get(varid);
			String pvalue = varentry.getValue();
			if(!(cvalue != null && cvalue.equals(pvalue))) {
				result.add(varid);
				// Removing the key keeps the second loop from adding the same variable twice;
				// entries are removed from currentState, not from the set being iterated.
				currentState.remove(varid); //remove from currentState, to spare the next iteration from including it again
			}
		}
		
		entries = currentState.entrySet();
		
		for(Map.Entry<String, String> varentry: entries) {
			String varid = varentry.getKey();
			String pvalue = previousState.get(varid);
			String cvalue = varentry.getValue();
			// A key whose current value is null while its previous value is not null throws here,
			// because cvalue.equals is called.
			if(!(pvalue != null && cvalue.equals(pvalue))) {
				result.add(varid);
			}
		}
	
		return result;
	}

	protected List<String> findDifferences(List<VTAssignment> assignments1, List<VTAssignment> assignments2) {
		return VTComparer.findDifferences(assignments1, assignments2);
	}

	public void saveState(Map<String, String> currentState) {
		// The map is stored by reference; findDifferences works on a copy and does not change it.
		previousState = currentState;
	}
}
