package com.array.runtime.models.base;

import com.array.runtime.IConstraintHeader;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Header based on a simple variable index matrix.
 */
public class GenericConstraintHeader implements IConstraintHeader, Externalizable {
	/**
	 * Variable indexes being used by this constraint
	 */
	int[] m_aVarMap;

	/**
	 * Always defined for core serialization
	 */
	static final long serialVersionUID = 1;
	
	/**
	 * Called during serialisation, don't call otherwise!
	 *
	 */
	public GenericConstraintHeader() {
	}

	/**
	 * Construct the header with the given variable map.
	 * @param varMap
	 */
	public GenericConstraintHeader(int[] varMap) {
		// The array is kept without copying, so later changes by the caller show through this
		// header.
		m_aVarMap = varMap;
	}

	/**
	 * Construct the header as a copy of the given header.
	 * @param source
	 */
	public GenericConstraintHeader(IConstraintHeader source) {
		// Copies indexes one by one, so this header does not share storage with the source.
		m_aVarMap = new int[source.getVariableCount()];
		for (int i = 0; i < m_aVarMap.length; i++) {
			m_aVarMap[i] = source.getVariableIndex(i);
		}
	}

	/**
	 * The arity of the relation.
	 * 
	 * @see com.array.runtime.IConstraintHeader#getVariableCount()
	 */
	@Override
	public int getVariableCount() {
		return m_aVarMap.length;
	}

	/**
	 * Returns the variable index of the column.
	 * 
	 * @see com.array.runtime.IConstraintHeader#getVariableIndex(int)
	 */
	@Override
	public int getVariableIndex(int iLocalVarIndex) {
		return m_aVarMap[iLocalVarIndex];
	}

	/**
	 * Test if the constraint is using the given global variable.
	 * 
	 * @param iGlobalVarIndex The index in the globally defined variables 
	 */
	@Override
	public boolean isUsingVariable(int iGlobalVarIndex) {
		for (int i = 0; i < m_aVarMap.length; i++) {
			if (m_aVarMap[i] == iGlobalVarIndex)
				return true;
		}
		return false;
	}

	@Override
	public int[] getAllReferencedVariables() {
		// Returns the internal array itself; writing to it changes this header.
		return m_aVarMap;
	}

	@Override
	public void readExternal(ObjectInput is) throws IOException {
		// Format is a count followed by that many ints, matching writeExternal.
		int cnt = is.readInt();
		m_aVarMap = new int[cnt];
		for (int i = 0; i < cnt; i++)
			m_aVarMap[i] = is.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput os) throws IOException {
		os.writeInt(m_aVarMap.length);
		for (int v = 0; v < m_aVarMap.length; v++) {
			os.writeInt(m_aVarMap[v]);
		}
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		for (int v = 0; v < m_aVarMap.length; v++) {
			if (v != 0)
				b.append(",");
			b.append(m_aVarMap[v]);
		}
		return b.toString();
	}
}
