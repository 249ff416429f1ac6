package com.array.runtime.models.submodel;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Forces the listed index variables, where enabled by their
 * control variable, to take different values.
 */
public class InequalityConstraint implements IConstraint, IConstraintEvaluator {

    /**
     * If set, an unbound variable is assigned its first legal value
     */
    private final boolean m_AutoAssign;

    public InequalityConstraint(boolean autoAssign) {
        m_AutoAssign = autoAssign;
    }

    private static class IndexVarWrapper {
        int indexVar;
        int legalValues;

        public IndexVarWrapper(int idxVariable, IState idxVarSV) {
            indexVar = idxVariable;
            legalValues = legalValuesIn(idxVarSV);
        }

        private int legalValuesIn(IState st) {
            byte[] sv = st.getByteArray();
            int cnt = 0;
            for(int i = 0; i < sv.length; i++)
                if((sv[i] & 1) != 0) cnt++;
            return cnt;
        }
    }

    public IConstraintEvaluator getEvaluator(IModel model, IEngine engine) {
        return this;
    }

    public void init() {
        // nothing
    }

    public boolean evaluate(IConstraintHeader head, IState[] svOld, IState[] svNew) {
        // The header alternates index and control variables, so an odd last entry is ignored.
        int indexVarCount = head.getVariableCount()/2;

        boolean autoAssign = m_AutoAssign;

        ArrayList<IndexVarWrapper> order = new ArrayList<IndexVarWrapper>();

        // collect the index variables whose control variable is enabled
        for(int i = 0; i < 2*indexVarCount; ) {
            int indexVar = head.getVariableIndex(i++);
            int ctrlVar = head.getVariableIndex(i++);
            // Control is read from the old states, while candidates and pruning use the
            // new ones.
            if(svOld[ctrlVar].isBound() && ((svOld[ctrlVar].getByteArray()[1] & 1) != 0))
                order.add(new IndexVarWrapper(indexVar, svNew[indexVar]));
        }

        // repeatedly take the variable with the fewest legal values
        // and remove its value from the remaining variables
        while(order.size() != 0) {
            // Re-sorting each round lets the counts that were lowered by earlier removals decide
            // the next pick.
            Collections.sort(order, new Comparator<IndexVarWrapper>() {
                public int compare(IndexVarWrapper p1, IndexVarWrapper p2) {
                    if(p1.legalValues<p2.legalValues) return -1;
                    else if(p1.legalValues>p2.legalValues) return 1;
                    else return 0;
                }
            });

            IndexVarWrapper pair = order.remove(0);

            byte[] sv = svNew[pair.indexVar].getByteArray();
            int elem = -1;
            // A bound variable gives up its first legal value to be removed from the others.
            if(svNew[pair.indexVar].isBound()) {
                for(int pos = 0; pos<sv.length; pos++)
                    if((sv[pos] & 1)!=0) {
                        elem = pos;
                        break;
                    }
            }
            else if(autoAssign) {
                for(int pos = 0; pos<sv.length; pos++) {
                    if((sv[pos] & 1)==0) continue;
                    else {
                        // Auto-assign keeps only the lowest legal value; a variable with none
                        // fails the constraint.
                        for(int j = pos + 1; j < sv.length; j++)
                            sv[j] &= ~1;
                        elem = pos;
                        break;
                    }
                }
                if(elem<0)
                    return true;
            }

            if(elem>=0) {
                for(IndexVarWrapper idxvar : order) {
                    sv = svNew[idxvar.indexVar].getByteArray();
                    // Only bit 0 of each entry marks a legal value.
                    if((sv[elem] & 1)!=0) {    // if this value is possible, remove it and update counter
                        sv[elem] &= ~1;
                        idxvar.legalValues--;
                        if(idxvar.legalValues==0)
                            return true;
                    }
                }
            }
        }

        return false;
    }

    public String toString() {
        return "Inequality (Listed variables must be different)";
    }
}
