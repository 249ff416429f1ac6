package com.array.runtime.models.submodel;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;

/**
 * Filters a fixed number of variables with a numeric index on them.
 * The first variable is the reference.
 * The next N are the variables to filter.
 * Optional control-variables follow: every variable to filter by is controlled
 * by the matching one of the next N, these control variables follow
 * the first group they are matched to.
 *
 * After this, optional condition-variables follow in the exact same
 * manner. Only active variables (where the optional condition-variable
 * is true) will participate
 */
public class FilterConstraint implements IConstraint {

    /**
     * Both flags change how the header is split, so they must match the header layout.
     */
    boolean m_HasCondition;
    boolean m_HasCtrlVars;

    public FilterConstraint(boolean bHasCondition, boolean bHasCtrlVars) {
        m_HasCondition = bHasCondition;
        m_HasCtrlVars = bHasCtrlVars;
    }

    public IConstraintEvaluator getEvaluator(IModel model, IEngine engine) {
        return new FilterConstraintEvaluator(m_HasCondition, m_HasCtrlVars, model);
    }

    @Override
    public String toString() {
        if(m_HasCondition) {
            if(m_HasCtrlVars)
                return "Filter [reference][matches...][controls...][conditions...]";
            else
                return "Filter [reference][matches...][conditions...]";
        }
        else {
            if(m_HasCtrlVars)
                return "Filter [reference][matches...][controls...]";
            else
                return "Filter [reference][matches...]";
        }
    }
}
