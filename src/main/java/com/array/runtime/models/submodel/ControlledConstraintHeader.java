package com.array.runtime.models.submodel;

import com.array.runtime.IConstraintHeader;

/**
 * Wraps an IConstraintHeader from the source model with a variable offset.
 * The variable relocation also adds one variable to the start of the header,
 * this is a control variable, filled in at top-level. Working assumption is
 * that the control variable is actually used in the wrapped constraint
 */
public class ControlledConstraintHeader implements IConstraintHeader {

    private int m_VarOffset;
    private int m_CtrlVarIdx;

    private IConstraintHeader m_OrgHeader;
    private int[] m_RealHeader;

    public ControlledConstraintHeader(int offset, int globalctrlidx, IConstraintHeader constraintHeader) {
        m_OrgHeader = constraintHeader;
        m_VarOffset = offset;
        m_CtrlVarIdx = globalctrlidx;
    }

    public int getVariableCount() {

        return m_OrgHeader.getVariableCount();
    }

    /**
     * Slot 0 holds the control variable, so local indices are shifted by one.
     */
    public int getVariableIndex(int iLocalVarIndex) {
        return getAllReferencedVariables()[iLocalVarIndex + 1];
    }

    public boolean isUsingVariable(int iGlobalVarIndex) {
        for(int v : getAllReferencedVariables())
            if(v == iGlobalVarIndex)
                return true;

        return false;
    }

    @Override
    public String toString() {
        return "{" + m_CtrlVarIdx + "}:" + m_OrgHeader.toString();
    }

    /**
     * Built once and cached; the control variable comes first, followed by the wrapped header's
     * variables moved by the offset.
     */
    public int[] getAllReferencedVariables() {
        if(m_RealHeader == null) {
            // getVariableCount reports the wrapped count, one less than this array's length.
            m_RealHeader = new int[m_OrgHeader.getVariableCount()+1];

            m_RealHeader[0] = m_CtrlVarIdx;
            for(int i = 0; i < m_OrgHeader.getVariableCount(); i++)
                m_RealHeader[i+1] = m_VarOffset + m_OrgHeader.getVariableIndex(i);
        }

        return m_RealHeader;
    }

}
