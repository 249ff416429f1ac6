package com.array.runtime.models.base;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A relation stored as a table of columns.
 * 
 */
public class Relation implements IConstraint, Externalizable {
	/**
	 * Columns of the table.
	 */
	private Column[] m_aCols;
	
	/**
	 * Always defined for core serialization
	 */
	static final long serialVersionUID = 1;

	/**
	 * Used only for serialisation, don't call!
	 */
	public Relation() {}
	
	/**
	 * Create a table with the given columns.
	 * 
	 * @param iType Type of the constraint
	 * @param sName Name of the constraint
	 * @param sExpl Explanation of the constraint
	 * @param cols Columns of the constraint
	 */
	public Relation(int iType, String sName, String sExpl, Column[] cols) {
		// Type, name and explanation are not stored; only the columns are kept.
		m_aCols = cols;
	}
	
	/**
	 * The arity of the relation.
	 */
	public int getVariableCount() {
		return m_aCols.length;
	}

	/**
	 * Get number of tuples, alias cardinality
	 */
	public int getTupleCount() {
		// Assumes at least one column and that all columns share the first column's row count.
		return m_aCols[0].getRowCount();
	}

	/**
	 * Get the given column.
	 */
	public Column getColumn(int iIndex) {
		return m_aCols[iIndex];
	}

	/**
	 * Test if the column solution is stored with a compressed support bitmap. This
	 * is an implementation detail and should not be used for anything else.
	 * 
	 * @param iColumnIndex
	 * @return True if the column is compressed.
	 */
	public boolean isColumnCompressed(int iColumnIndex) {
		return m_aCols[iColumnIndex].isCompressed();
	}
	
	/**
	 * Create an evaluator for this relation.
	 * 
	 * @see com.array.runtime.IConstraint#getEvaluator(IModel, IEngine)
	 */
	public IConstraintEvaluator getEvaluator(IModel model, IEngine engine) {
		return new RelationEvaluator(engine, this);
	}

	public String toString() {
		return "Table (" + m_aCols.length + " columns x " + m_aCols[0].getRowCount() + " rows)" ;
	}
	
	@Override
	public void readExternal(ObjectInput is) throws IOException {
		try {
			int nCols = is.readInt();
			m_aCols = new Column[nCols];
			for (int i = 0; i < m_aCols.length; i++)
				m_aCols[i] = (Column)is.readObject();
		} catch (Exception ex) {
			// Class lookup and cast failures are reported as IOException so callers handle a
			// single error type.
			throw new IOException("Corrupt file:" + ex);
		}
	}

	@Override
	public void writeExternal(ObjectOutput os) throws IOException {
		// The column count is written before the columns, in the order readExternal expects.
		os.writeInt(m_aCols.length);
		for (int i = 0; i < m_aCols.length; i++)
			os.writeObject(m_aCols[i]);
	}

}
