package com.array.runtime.models.submodel;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;

/**
 * Wraps an IConstraint to be controlled by a variable as the first
 * constraint-variable (or ignored if controlling variable is disabled).
 *
 * This is a kind of reified constraint, but without the callback mechanism.
 */
public class ControlledConstraint implements IConstraint {

    private IConstraintEvaluator m_Eval;
    private int m_CtrlVarIdx;
    private IConstraint m_CtrlConstraint;
    private String m_CtrlVarId;

    /**
     * A negative control index means no control variable; the constraint then always runs.
     */
    public ControlledConstraint(int globalctrlidx, IConstraint constraint) {
        m_CtrlVarIdx = globalctrlidx;
        m_CtrlConstraint = constraint;
    }

    public IConstraintEvaluator getEvaluator(IModel model, IEngine engine) {
        if(m_Eval == null) {
            m_Eval = new ControlledEvaluator(m_CtrlVarIdx, m_CtrlConstraint, model, engine);

            // The name is read only once, from the model given to the first call, and is used only
            // by toString.
            if(m_CtrlVarIdx>=0)
                m_CtrlVarId = model.getVariable((m_CtrlVarIdx)).getName();
        }

        return m_Eval;
    }

     public String toString() {
        if(m_CtrlVarId != null)
            return m_CtrlConstraint.toString() + " if(" + m_CtrlVarId + ")";
        else
            return m_CtrlConstraint.toString();
    }
}
