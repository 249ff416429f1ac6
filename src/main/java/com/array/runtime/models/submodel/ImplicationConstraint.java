package com.array.runtime.models.submodel;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IState;

/**
 * Implements the logical implication relation "->" for binary
 * variables. For this relation an impossible value of
 * the first variable turns the second to a, relative
 * to that first variable, impossible value.
 * This constraint also allows bidirectional evaluation
 */
public class ImplicationConstraint implements IConstraint, IConstraintEvaluator {

    public IConstraintEvaluator getEvaluator(IModel model, IEngine engine) {
        return this;
    }

    public void init() {
        // nothing to do here
    }

    public boolean evaluate(IConstraintHeader constraintHeader, IState[] svOld, IState[] svNew) {
        int varA = constraintHeader.getVariableIndex(0);
        int varB = constraintHeader.getVariableIndex(1);
        byte[] aSv = svNew[varA].getByteArray();
        byte[] bSv = svNew[varB].getByteArray();
        // Index 0 is false and index 1 is true; the two rules run in both directions.
        if(aSv[0] == 0)         // if a cannot be false
            bSv[0] = 0;         //   then b cannot be false
        if(bSv[1] == 0)         // if b cannot be true
            aSv[1] = 0;         //   then a cannot be true
        // otherwise the values in the original variables are consistent

        return svNew[varB].isIllegal() || svNew[varA].isIllegal();
    }

    @Override
    public String toString() {
        return "Var#0 -> Var#1";
    }
}
