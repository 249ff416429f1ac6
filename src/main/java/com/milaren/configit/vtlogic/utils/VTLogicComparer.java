/*
 * Lists the names of variables whose assigned values differ between two states, treating a
 * variable present in only one state as changed.
 */
package com.milaren.configit.vtlogic.utils;

import com.velvetia.util.CollectionsExt;
import com.google.common.collect.Sets;
import com.milaren.configit.vtlogic.api.IState;
import com.milaren.configit.vtlogic.api.IValue;
import com.milaren.configit.vtlogic.api.IVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class VTLogicComparer {

	public static <T extends Enum<T>, VAL extends IValue<T>, VAR extends IVariable<T, VAL>>
	List<String> findDifferences(IState<T, VAL, VAR> newState, IState<T, VAL, VAR> prevState) {

		// Both null yields an empty fixed-size list.
		if (prevState == null && newState == null) {
			return Arrays.asList(new String[]{});
		}

		// With one state null, every variable of the other is reported.
		if (prevState == null) {
			return new ArrayList<>(newState.getVariables().stream().map(v -> v.getName()).collect(Collectors.toList()));
		} else if (newState == null) {
			return new ArrayList<>(prevState.getVariables().stream().map(v -> v.getName()).collect(Collectors.toList()));
		}

		Set<String> nVariableIds = newState.getVariables().stream().map(v -> v.getName()).collect(Collectors.toSet());
		Set<String> pVariableIds = prevState.getVariables().stream().map(v -> v.getName()).collect(Collectors.toSet());
		// compare assignments
		Collection<String> variables = Sets.union(nVariableIds, pVariableIds);
		List<String> result = new ArrayList<String>();
		for (String varid : variables) {
			VAR nVariable = newState.getVariable(varid);
			VAR pVariable = prevState.getVariable(varid);
			// a variable missing from either state counts as a difference
			if (nVariable == null || pVariable == null) {
				result.add(varid);
			} else {
				// compare
				Collection<VAL> nValues = nVariable.getAssignedValues();
				Collection<VAL> pValues = pVariable.getAssignedValues();
				// Values are matched by name through CollectionsExt.compare, e.g. variable A
				// assigned x in one state and y in the other is reported, while x in both is
				// skipped.
				if (!CollectionsExt.compare(nValues, pValues, (v1, v2) -> v1.getName().equals(v2.getName()))) {
					result.add(varid);
				}
			}
		}
		return result;
	}
}
