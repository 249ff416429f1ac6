/*
 * Wraps a bridged calculation function. The argument count is read once, in the constructor. The
 * referenced variables are loaded on first request as fully qualified names and cached. Evaluation
 * is passed to the bridged Evaluate method, with or without arguments.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;
import com.milaren.configit.runtime.utils.VTList;

import java.util.ArrayList;
import java.util.List;

public class VTCalculationFunction extends VTElement {
    private final int argumentCount;
	private List<String> referencedVariables;

    public VTCalculationFunction(NObject nobj) {
        super(nobj);
        argumentCount = getIntProperty("ArgumentCount");
	}

	/**
	 * Converts each bridged variable to its fully qualified name. The result holds plain strings,
	 * so callers keep no bridge objects alive.
	 */
	private final List<String> initReferencedVariables() {
		VTList<VTVariable> refVariables = NBridgeHelper.getPropertyAsList(nobj, "ReferencedVariables", VTVariable.class);
		List<String> variables = new ArrayList<String>();
		for (VTVariable variable : refVariables) {
			variables.add(variable.getFullyQualifiedName());
        }
		return  variables;
	}

	/**
	 * The first call builds and caches the list, and every later call returns that same list
	 * instance.
	 */
	public final List<String> getReferencedVariables() {
		if (referencedVariables == null) {
			referencedVariables = initReferencedVariables();
		}
        return referencedVariables;
    }

    public final int getArgumentCount() {
        return argumentCount;
    }

	/**
	 * Evaluates the function. The function must have no arguments
	 */
	public VTValue evaluate() {
		return NBridgeHelper.<VTValue> invokeReturn(nobj, "Evaluate", VTValue.class);
    }

	/**
	 * The varargs are forwarded unchanged as the arguments of Evaluate. The number passed should
	 * match getArgumentCount.
	 */
	public VTValue evaluate(Object... args) {
		return NBridgeHelper.<VTValue> invokeReturn(nobj, "Evaluate", VTValue.class, args);
    }
}
