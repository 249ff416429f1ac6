/*
 * Propagates constraints over a vector holding one state per variable. setState narrows a variable
 * and flags every constraint that references it; state then re-runs flagged evaluators until none
 * is flagged, and an evaluator that narrows a variable flags that variable's other constraints.
 * Per-variable flag bytes record whether a variable was selected or deduced. setState runs no
 * evaluator, so it must be followed by state; resetState returns states, flags and evaluators to
 * their start.
 */
package com.array.runtime.engines.base;

import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IModel;
import com.array.runtime.IState;

public class ConstraintEngine
{
    /**
     * Bits in m_VC: VC_DISCARDED marks a variable set through setState (read by isSelected),
     * VC_DEDUCED one narrowed by propagation; 0 means neither.
     */
    private static final int VC_DEFAULT		= 0;
    private static final int VC_DISCARDED	= 1;
    private static final int VC_DEDUCED		= 2;

    // Engine core references
    private IModel		m_Model;
    private IState[] 	m_TSV;
    private byte[]      m_VCdefault;
    /**
     * Current states, narrowed in place; getStateVector hands out this array itself.
     */
    private IState[] 	m_SV;
    /**
     * Snapshot taken before each evaluation; only the evaluated constraint's columns are
     * refreshed, so other entries may hold older states.
     */
    private IState[] 	m_SV1;
    /**
     * Worklist: one byte per evaluator, 1 when that constraint must be evaluated again.
     */
    private byte[] 		m_RC;
    private byte[]      m_VC;
    private IConstraintEvaluator []  m_Evaluators;
    /**
     * For each variable index, the indices of the constraints that reference it.
     */
    private int[][] 	m_aRelMap;

    public ConstraintEngine(IModel model, IState[] tsv, byte[] vcdefault, IConstraintEvaluator[] evals, int[][] relmap)
    {
    	m_Model = model;
        m_TSV 	= tsv;
        m_VCdefault = vcdefault;
        m_Evaluators = evals;
        m_aRelMap  	= relmap;
        m_SV 		= copy(m_TSV);
        m_SV1 		= copy(m_TSV);
        m_RC 		= new byte[evals.length];
        m_VC 		= copy(vcdefault);
        
        resetState();
	}

    public boolean isSelected (int iID)
    {
        return (m_VC[iID] & VC_DISCARDED) != 0;
    }

    public boolean isBound (int iID)
    {
        return m_SV[iID].isBound();
    }

    public boolean isTautology (int iID)
    {
        // True only when neither flag bit is set, so the variable is neither selected nor deduced.
        return m_VC[iID] == VC_DEFAULT;
    }

    public IState getState(int iVarNo)
    {
        return m_SV[iVarNo];
    }

    public IState[] getStateVector()
    {
        return m_SV;
    }

    public void setState(int iVarNo, IState aState)
    {
        // Marks the variable as selected; evaluation waits for the next state call.
        m_VC[iVarNo] |= VC_DISCARDED;
        m_SV[iVarNo].intersection(aState); // narrow the variable's state to the given state

        // Flag all relations that are affected.
        for (int i = 0; i < m_aRelMap[iVarNo].length; i++)
        {
            m_RC[m_aRelMap[iVarNo][i]] = 1;
        }
    }

    public void resetState()
    {
        // Clears the worklist before re-queuing; copying into the existing state objects keeps the
        // array from getStateVector valid.
        setAll(m_RC, (byte)0);

        copy(m_SV, m_TSV);
        
        for (int i = 0; i < m_VC.length; i++)
        {
            m_VC[i] = m_VCdefault[i];

            // A variable with a non-zero default flag counts as already set, so every constraint
            // using it is queued for the next state call.
            if (m_VC[i] != 0)
            {
                for (int r = 0; r < m_aRelMap[i].length; r++)
                {
                    m_RC[m_aRelMap[i][r]] = 1;
                }
            }
        }

        for(int iRelNo = 0; iRelNo < m_Evaluators.length; iRelNo++)
        {
        	m_Evaluators[iRelNo].init();	
        }
    }

    public boolean state (boolean bForceAllRelations)
    {
 		for(int iVarNo = 0; iVarNo < m_SV.length; iVarNo++)
  		{
 			// An already illegal state fails the whole vector before any evaluator runs.
 			if (m_SV[iVarNo].isIllegal())
 			{
 				setInvalidStateVec();
                return true;
 			}
  		}

        if(m_Evaluators.length == 0)
            return false;

        // Resets worklist to test all relations
        if (bForceAllRelations)
        {
            for (int iRelNo = 0; iRelNo < m_RC.length; iRelNo++)
                m_RC[iRelNo] = 1;
        }

        // Constraints that may have something good to say about the current state-vector
        do
        {
            // Evaluate every flagged relation
            for (int iRelNo = 0; iRelNo < m_RC.length; iRelNo++)
            {
                // The flag is cleared before evaluating, and statePropConsult never requeues the
                // constraint it is running; another constraint can. Example: if constraint 0
                // narrows variable 3, used by constraints 0 and 2, only 2 is flagged, and it runs
                // later in the same sweep because its index is higher.
                if (m_RC[iRelNo] != 0)
                {
                    m_RC[iRelNo] = 0;

                    // Call state-prop method on relation
                    if (statePropConsult(iRelNo))
                    {
                		// Failure clears every state and returns at once; flags not yet processed
                		// stay set in m_RC.
                		setInvalidStateVec();
                        return true;
                    }
                }
            }
        }
        // Repeat while any relation is still flagged
        while (indexOf(m_RC, 1) != -1);

        // Prop is done, m_SV contains current state
        return false;
    }

    // ############################################################################
    // Section Propagation
    // ############################################################################

    private boolean statePropConsult(int iRelNo)
    {
        // Refreshes m_SV1 for this constraint's columns, then passes m_SV1 as pre and m_SV as
        // post, so the evaluator narrows the live states directly.
        IConstraintHeader h = m_Model.getConstraintHeader(iRelNo);
        int NofColumns 	= h.getVariableCount();
        int VarIndex 	= -1;

        for (int ColIndex = 0; ColIndex < NofColumns; ColIndex++)
        {
            VarIndex = h.getVariableIndex(ColIndex);

            if (VarIndex < 0)
                System.err.println("Header " + h + " returned -1 for column "+ ColIndex);

            m_SV1[VarIndex].copy(m_SV[VarIndex]);
        }

        // Evaluate match for the constraint based on the current state-vector.
        if (m_Evaluators[iRelNo].evaluate(h, m_SV1, m_SV))
            return true;

        for (int ColIndex = 0; ColIndex < NofColumns; ColIndex++)
        {
            // Variable for Column
            VarIndex = h.getVariableIndex(ColIndex);

            // A column whose state differs from the snapshot counts as changed and requeues every
            // other constraint on that variable.
            boolean eq = m_SV[VarIndex].equals(m_SV1[VarIndex]);

            // Flag each changed variable set
            if (!eq)
            {
            	m_VC[VarIndex] |= VC_DEDUCED;

            	// Use the model's Var/Rel mapping to re-evaluate relations that are affected
            	// by the change.
            	int[] ar = m_aRelMap[VarIndex];

            	for (int ri = 0, c = ar.length; ri < c; ri++)
            	{
            		int r = ar[ri];
            		if (r != iRelNo)
            		{
            			m_RC[r] = 1;
            		}
            	}
            }
        }
        return false;
    }

    /**
     * Clears every state and sets the deduced bit on every variable, leaving the selected bit as
     * it was.
     */
    private void setInvalidStateVec()
    {
        byte[] aVC = m_VC;

        for (int VarNo = 0; VarNo < m_SV.length; VarNo++)
        {
            // clear every state, so no value remains legal
            m_SV[VarNo].clear();
            aVC[VarNo] |= VC_DEDUCED; // Mark every variable as deduced
        }
    }

    // ############################################################################
    // Section Support routines
    // ############################################################################

    private void copy(IState[] dest, IState[] src)
    {
        // Copies into existing objects; dest must be at least as long as src.
        for(int i = 0; i < src.length; i++)
            dest[i].copy(src[i]);
    }

    private IState[] copy(IState[] src)
    {
        IState[] dest = new IState[src.length];

        // Copy each state
        for(int i = 0; i < src.length; i++)
        {
            dest[i] = src[i].copyState();
        }

        return dest;
    }

    private byte[] copy(byte[] src)
    {
        byte[] dest = new byte[src.length];
        for(int i = 0; i < src.length; i++)
            dest[i] = src[i];
        return dest;
    }

    private void setAll(byte[] a, byte b)
    {
        for(int i = 0; i < a.length; i++)
            a[i] = b;
    }

    /**
     * Finds any remaining flag of 1; returns the first matching index or -1.
     */
    private int indexOf(byte[] a, int v)
    {
        for(int i = 0; i < a.length; i++)
            if (a[i] == v)
                return i;

        return -1;
    }
}
