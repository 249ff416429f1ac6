package com.array.runtime.models.link;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.IVariable;
import com.array.shared.CONST;
import com.array.shared.DateTime;
import com.array.shared.ParserHelp;

/**
 * A model linked to another model
 *
 *
 * This is an m2-centric model, variables and constraints common to both will
 * be merged in with m1
 */
public class LinkModel implements IModel {
    IModel m_M1;
    IModel m_M2;
    boolean m_bComplete;

    /**
     * mapping from linked modelIndex to global-modelIndex
     *
     * size is m1.varCount + m2.varCount - shared count
     */
    private int[] m_aVarMap;

    /**
     * mapping from global-modelIndex to linked modelIndex
     *
     * size is m1.varCount + m2.varCount, shared variables
     * are mapped to a single entry
     */
    private int[] m_aInvVarMap; 

    private IConstraintHeader[] m_M2Constraints;
    private IVariable[] m_M2Vars;
    private IProperties m_LinkedProperties;    

    public LinkModel(IModel m1, IModel m2) {
        m_M1 = m1;
        m_M2 = m2;

        // One slot per variable of both models; entries below m1's count map to themselves.
        m_aInvVarMap = new int[m1.getVariableCount()+m2.getVariableCount()];
        for(int i = 0; i < m1.getVariableCount(); i++)
            m_aInvVarMap[i] = i;

        int iShared = 0;
        int iVarOffset = m1.getVariableCount();
        for(int m2Index = 0; m2Index < m2.getVariableCount(); m2Index++) {
            IVariable v2 = m2.getVariable(m2Index);
            String[] arrNames = v2.getNameParts();
            int sharedIndex = m_M1.getVariableIndex(arrNames);
            // Link variables are never shared even when m1 has one with the same name parts.
            if((v2.getType() != IVariable.VTYPE_LINK) && (sharedIndex>=0)) {
                IVariable v1 = m1.getVariable(sharedIndex);
                CONST.println("Sharing " + m1 + "." + v1.getName() + " with " + m2 + "." + v2.getName());
                // When v1 is of VTYPE_NONE, m2's variable keeps its own slot and takes the intersection
                // instead of folding into m1's variable.
                if(v1.getType() == IVariable.VTYPE_NONE) {
                    v2.getInitialState().intersection(v1.getInitialState());
                    m_aInvVarMap[m2Index+iVarOffset] = m2Index + iVarOffset - iShared;
                }
                else {
                    v1.getInitialState().intersection(v2.getInitialState());
                    m_aInvVarMap[m2Index+iVarOffset] = sharedIndex;
                    iShared++;
                }
            }
            else {
                // Unshared m2 variables are packed after m1's, closing the gaps left by earlier
                // shared ones; with 3 m1 variables and one earlier share, m2 index 2 maps to
                // 3+2-1=4.
                m_aInvVarMap[m2Index+iVarOffset] = m2Index + iVarOffset - iShared;
            }
        }

        m_aVarMap = new int[m1.getVariableCount() + m2.getVariableCount() - iShared];
        // Walking backwards means the lowest global index wins when several map to one linked
        // slot, so a shared slot points back to m1's variable.
        for(int i = m_aInvVarMap.length-1; i >= 0; i--)
            m_aVarMap[m_aInvVarMap[i]] = i;

        m_M2Constraints = new IConstraintHeader[m2.getConstraintCount()];
        for(int i = 0; i < m2.getConstraintCount(); i++)
            m_M2Constraints[i] = new RemappedConstraint(m2.getConstraintHeader(i));

        m_M2Vars = new IVariable[m2.getVariableCount()];
        for(int i = 0; i < m_M2Vars.length; i++) {
            IVariable org = m2.getVariable(i);
            // Copies are given the linked index, so an m2 variable reports its position in the
            // combined model.
            m_M2Vars[i] = org.createCopy(m_aInvVarMap[org.getIndex()+m_M1.getVariableCount()]);
        }

        // a model is complete if both models are complete and no more than one variable
        // is shared
        m_bComplete = (m1.isComplete() && m2.isComplete() && (iShared<=1));

        // the wrapped properties are mapped in order, but properties from the
        // first model take precedence over properties from the second
        m_LinkedProperties = new LinkProperties(
                m1.getProperties(),
                m2.getProperties(),
                m_aVarMap,
                m1.getVariableCount());
    }

    public DateTime getBuildTime() {
        return null;
    }

    /**
     * Constraint numbers are m1's first, then m2's shifted by m1's constraint count.
     */
    public IConstraint getConstraint(int iRelNo) {
        if(iRelNo>=m_M1.getConstraintCount())
            return m_M2.getConstraint(iRelNo-m_M1.getConstraintCount());
        return m_M1.getConstraint(iRelNo);
    }

    public IConstraintHeader getConstraintHeader(int iRelNo) {
        if(iRelNo>=m_M1.getConstraintCount())
            return m_M2Constraints[iRelNo - m_M1.getConstraintCount()];
        return m_M1.getConstraintHeader(iRelNo);
    }

    public int getConstraintCount() {
        return (m_M1.getConstraintCount() + m_M2.getConstraintCount());
    }

    public IVariable getVariable(int iVarNo) {
        // The linked index is first turned into a global index before choosing which model owns
        // it.
        iVarNo = m_aVarMap[iVarNo];
        if(iVarNo>=m_M1.getVariableCount())
            return m_M2Vars[iVarNo-m_M1.getVariableCount()];
        return m_M1.getVariable(iVarNo);
    }

    public int getVariableCount() {
        return m_aVarMap.length;
    }

    public int getVariableIndex(String strIdentifier) {
        return getVariableIndex(ParserHelp.splitIdentifier(strIdentifier));
    }

    /**
     * m1 is searched first, so a name present in both resolves to m1's variable.
     */
    public int getVariableIndex(String[] strIdentifier) {
        int idx = m_M1.getVariableIndex(strIdentifier);
        if(idx<0) {
            idx = m_M2.getVariableIndex(strIdentifier);
            if(idx<0) return idx;
            idx+=m_M1.getVariableCount();
        }
        return m_aInvVarMap[idx];
    }

    public boolean isComplete() {
        return m_bComplete;
    }

    public void release() {
        m_M1.release();
        m_M2.release();
    }

    /**
     * Keys already in the new table are kept; only missing ones are copied from the current table
     * before it is replaced.
     */
    public void setProperties(IProperties properties) {
        if(m_LinkedProperties != null) {
            for(int k = 0; k < m_LinkedProperties.getKeyCount(); k++) {
                String key = m_LinkedProperties.getKey(k);
                if(properties.getProperty(key)==null)
                    properties.setProperty(key, m_LinkedProperties.getProperty(key));
            }
        }

        m_LinkedProperties = properties;
    }

    public IProperties getProperties() {
        return m_LinkedProperties;
    }

    /**
     * A wrapper for a constraint that remaps all variable-id's from a lower ranged
     * offset to a higher ranged offset
     *
     */
    public class RemappedConstraint implements IConstraintHeader {
        IConstraintHeader m_Org;
        int[] m_RealHeader;

        public RemappedConstraint(IConstraintHeader c) {
            m_Org = c;
        }

        public int getVariableCount() {
            return m_Org.getVariableCount();
        }

        public int getVariableIndex(int iLocalVarIndex) {
            return getAllReferencedVariables()[iLocalVarIndex];
        }

        /**
         * Checks every mapped m2 slot, not only the ones this constraint references.
         */
        public boolean isUsingVariable(int iGlobalVarIndex) {
            for(int i = m_M1.getVariableCount(); i < m_aInvVarMap.length; i++)
                if(m_aInvVarMap[i] == iGlobalVarIndex)
                    return true;
            return false;
        }

        /**
         * Built on first use and cached; m_aInvVarMap must not change afterwards.
         */
        public int[] getAllReferencedVariables() {
            if(m_RealHeader == null) {
                m_RealHeader = new int[m_Org.getVariableCount()];
                for(int i = 0; i < m_RealHeader.length; i++)
                    m_RealHeader[i] = m_aInvVarMap[m_Org.getVariableIndex(i)+LinkModel.this.m_M1.getVariableCount()];
            }

            return m_RealHeader;
        }
    }

}
