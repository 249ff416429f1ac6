package com.array.runtime.models.base;

import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IState;
import com.array.runtime.IValue;

public class RelationEvaluator implements IConstraintEvaluator {

    private Relation m_Relation;
    private IEngine       m_Engine;
    private byte[]        m_CV;

    public RelationEvaluator(IEngine engine, Relation rel) {
        m_Relation = rel;
        m_Engine   = engine;
        m_CV       = new byte[rel.getTupleCount()];
    }

    /**
     * Marks every tuple as compatible again.
     */
    public void init() {
        for(int i=0; i < m_CV.length; i++)
            m_CV[i] = 1;
    }

    /**
     * State array 1 is OLD values, array 2 is NEW values.
     * Returns true when no tuple is compatible with the new values.
     */
    public boolean evaluate(IConstraintHeader map,
                            IState[] svOld, IState[] svNew) {
        // The conflict vector is shared across calls; init() must run first, and every tuple
        // starts at 1 so that narrowing only ever lowers entries.
        byte[]        aCV         = m_CV; // Conflict Vector...
        int           NofColumns  = map.getVariableCount();
        int           NofTuples   = m_CV.length;

        // 1. Narrow the conflict vector: a tuple drops to 0 once one of
        // its cells is outside the new state of its variable.
        for(int ColIndex=0; ColIndex < NofColumns; ColIndex++) {

            int iVarNo = map.getVariableIndex(ColIndex);
            // Variables the engine reports as tautologies are skipped

            if (m_Engine.isTautology(iVarNo))
                continue;

            IState   svVar   = svNew[iVarNo];
            byte[] aVarSV  = svVar.getByteArray();

            if (!m_Relation.isColumnCompressed(ColIndex)) {

                IValue column = m_Relation.getColumn(ColIndex).getRows();

                // The vector representation of a state variable domain is an
                // ordered list of elements indexed by the domain elements index
                // eg:
                // Domain elements = {   0   1   2   3   4 } = A Set
                // Value contents  = { '0, '0, '0, '0, '1 } = (Behaves Like) A byte vector
                // With this scheme intersection/union, etc
                // can be calculated with comparisons of one,
                // that is, column/data impacted by that variable
                // Note : This variable may have 5 elements (as
                // in this example) or 2 million. The example Applies
                for(int iTupNo=0; iTupNo < NofTuples; iTupNo++) {

                    if (aCV[iTupNo] != 0) {
                        // This tuple may have been dropped by earlier calcs...

                        int iElemIdx = column.getInt(iTupNo);
                        // Only bit 0 of a state element counts as membership, so a tuple survives
                        // while its cell's element is set in the new state.
                        aCV[iTupNo] &= (byte)(aVarSV[iElemIdx] & 1);
                    }
                }
            }
            else {
                IValue column[] = m_Relation.getColumn(ColIndex).getCompressedRows();
                for(int iTupNo=0; iTupNo < NofTuples; iTupNo++) {

                    if (aCV[iTupNo]!=0) {
                        IValue cellValue = column[iTupNo];
                        // A state with no byte array falls back to the set test, so the cell is
                        // cast to IState and must implement it.
                        if (aVarSV!=null) {
                            int iElemCnt = cellValue.length();
                            int i;
                            for ( i=0; i<iElemCnt; i++) {
                                int RelElemIndex = cellValue.getInt(i);
                                if ((aVarSV[RelElemIndex] & 1) != 0)
                                    break;
                            }

                            // Reaching the end of the loop means no element of the cell was set,
                            // so the tuple is dropped.
                            if (i==iElemCnt)
                                aCV[iTupNo] = 0;
                        }
                        else {
                            if (!svVar.intersects((IState) cellValue))
                                aCV[iTupNo] = 0;
                        }
                    }
                }
            }
        }

        // 1.b. Leave if all are illegal...
        int iIllegalCnt = 0;
        // Stops at the first tuple still at 1; if none is found the counter equals the length and
        // every tuple conflicts.
        for( ;iIllegalCnt < aCV.length; iIllegalCnt++) 
            if (aCV[iIllegalCnt] == 1) break;

        // First check, if all tuples are conflicting we're done and exit NOW
        if (iIllegalCnt == aCV.length) 
            return true;

        // 2. Empty all the SVs that will be modified by this update
        for (int ColIndex=0; ColIndex < NofColumns; ColIndex++) {
            int iVarNo = map.getVariableIndex(ColIndex);
            // Clearing must finish before any column is rebuilt, since one variable can back
            // several columns and each adds to the same state.
            svNew[iVarNo].clear();
        }

        // loop on columns...
        for(int ColIndex=0; ColIndex < NofColumns; ColIndex++) {

            int      iVarNo =  map.getVariableIndex(ColIndex);
            IState   svVar       = svNew[iVarNo];
            IState   svVar1      = svOld[iVarNo];

            byte[] aSVelem  = svVar.getByteArray();
            byte[] aSV1elem = svVar1.getByteArray();

            if (!m_Relation.isColumnCompressed(ColIndex)) {
                IValue column = m_Relation.getColumn(ColIndex).getRows();

                // loop on the non conflicting tuples, using the
                // conflict vector
                for (int iTupNo=0; iTupNo < NofTuples; iTupNo++ ) {
                    if (aCV[iTupNo] != 0) {
                        // this tuple is compatible with new SV values,
                        // so calculate the resulting 
                        // domain'ed SVs elements
                        int RelElemIndex = column.getInt(iTupNo);
                        // Each surviving tuple re-admits its element, copying the old state's flag
                        // rather than a plain 1, so the result never holds an element the old
                        // state lacked.
                        aSVelem[RelElemIndex] = aSV1elem[RelElemIndex];
                    }
                }
            }
            else {
                IValue column[] = m_Relation.getColumn(ColIndex).getCompressedRows();

                // loop on the non conflicting tuples, using the
                // conflict vector
                for (int iTupNo=0; iTupNo < NofTuples; iTupNo++) {
                    if (aCV[iTupNo]!=0) {
                        IValue cellValue = column[iTupNo];
                        if (aSVelem!=null) {
                            int iElemCnt = cellValue.length();
                            for ( int i=0; i<iElemCnt; i++ ) {
                                int RelElemIndex = cellValue.getInt(i);
                                aSVelem[RelElemIndex] = aSV1elem[RelElemIndex];
                            }
                        }
                        else {
                            // Without a byte array the state is rebuilt by union of the surviving
                            // cells and then cut down to the old state below.
                            svVar.combine((IState) cellValue);
                        }
                    }
                }

                if (aSVelem==null)
                    svVar.intersection(svVar1);
            }
        }
        // False means at least one tuple survives; the new states now hold the old values that
        // some surviving tuple supports.
        return false;
    }
}
