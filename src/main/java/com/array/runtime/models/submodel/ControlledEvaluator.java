package com.array.runtime.models.submodel;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IState;

/**
 * Wraps an evaluator to be controlled by a variable as the first
 * constraint-variable (or ignored if controlling variable is disabled).
 */
public class ControlledEvaluator implements IConstraintEvaluator {

    private IConstraintEvaluator m_Eval;
    private int m_CtrlVarIdx;

    public ControlledEvaluator(int globalctrlidx, IConstraint constraint, IModel model, IEngine engine) {
        m_Eval = constraint.getEvaluator(model, engine);
        m_CtrlVarIdx = globalctrlidx;
    }

    public void init() {
        m_Eval.init();
    }

    public boolean evaluate(IConstraintHeader constraintHeader, IState[] svOld, IState[] svNew) {
        // if the controlling variable is present and not enabled (not bound or not having 'true' as possible value)
        // then do not run the real evaluator at all
        if(m_CtrlVarIdx>=0 && (!svNew[m_CtrlVarIdx].isBound() || svNew[m_CtrlVarIdx].getByteArray()[1] == 0))
            return false;

        return m_Eval.evaluate(constraintHeader, svOld, svNew);
    }
}
