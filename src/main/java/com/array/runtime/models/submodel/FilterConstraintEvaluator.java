package com.array.runtime.models.submodel;

import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IModel;
import com.array.runtime.IState;

/**
 * Filters a fixed number of variables with a numeric index on them.
 * The first variable is a reference.
 * The next N are the variables to filter.
 * Optionally a group of N control-variables follows; if the control-variable
 * of an index-variable is not true, the idx-value will retain its current setting.
 * Then can follow the N "precondition-variables", one for each index-variable,
 * which in the same way decide whether the index-variable participates.
 */
public class FilterConstraintEvaluator implements IConstraintEvaluator{



    MappedModel m_Model;
    boolean m_HasCtrlVars;
    boolean m_HasCondition;

    public FilterConstraintEvaluator(boolean bHasCondition, boolean bHasCtrlVars, IModel model) {
        m_HasCtrlVars = bHasCtrlVars;
        m_HasCondition = bHasCondition;
        // The cast fails unless the evaluator is created for a MappedModel.
        m_Model = (MappedModel)model;
    }

    public void init() {
    }

    public boolean evaluate(IConstraintHeader head, IState[] svOld, IState[] svNew) {
        boolean hasUpdate = false;

        int filtervar = head.getVariableIndex(0);
        // The copy is cleared to start from nothing, and each active variable is added to it.
        IState newfilter = svNew[filtervar].copyState();   // new internal filtered state
        newfilter.clear();    // combined states of the variables

        int cnt = head.getVariableCount() - 1;
        int div = 1;
        if(m_HasCtrlVars) div++;
        if(m_HasCondition) div++;

        // With both flags set and a header of 10 variables, (10-1)/3 = 3 index variables.
        cnt = cnt/div;  // actual number of elements
        for(int i = 0; i < cnt; i++ ) {                                 // each of the N index variables
            if(isVarActive(head, svNew, filtervar, i+1, cnt, m_HasCtrlVars, m_HasCondition)) {
                hasUpdate = true;
                int var = head.getVariableIndex(i+1);
                svNew[var].intersection(svNew[filtervar]);   // filter the indexvariable using the reference variable
                if(svNew[var].isIllegal())              // make sure filtered value works in system
                    return true;                        // if not, fail
                newfilter.combine(svNew[var]);            // add the filtered variable to the combined state
            }
        }

        // With no active variable the reference keeps its state rather than being cleared.
        if(hasUpdate) {
            svNew[filtervar].copy(newfilter);           // reference is limited to the combined state
        }
        return false;
    }

    private boolean isVarActive(IConstraintHeader head, IState[] svNew, int filtervar, int localidx, int varcnt, boolean bCtrl, boolean bCond) {

        int ctrl = -1;
        if(bCtrl) {
            // The control group follows the N index variables, and the condition group follows
            // that, so the offset grows by N at each step.
            localidx += varcnt;
            ctrl = head.getVariableIndex(localidx);
        }
        if(ctrl == -1 || (svNew[ctrl].isBound() && svNew[ctrl].getByteArray()[1] != 0)) {
            int cond = -1;
            if(bCond) {
                localidx += varcnt;
                cond = head.getVariableIndex(localidx);
            }
            if(cond == -1 || (svNew[cond].isBound() && svNew[cond].getByteArray()[1] != 0)) {
                return true;
            }
        }
        return false;
    }
}
