/*
 * Holds one constraint column either as a single value covering all rows or, when compressed, as
 * one value per row. It serializes itself by writing the count of per-row values, zero for the
 * single-value form, followed by the value objects.
 */
package com.array.runtime.models.base;

import com.array.runtime.IValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Column implements Externalizable {
	IValue m_Rows;
	IValue m_aRows[];
	
	static final long serialVersionUID = 1L;
	
	public Column() { }
	public Column(IValue rows) {
		m_Rows = rows;
	}
	public Column(IValue[] rows) {
		m_aRows = rows;
	}
	
	public boolean isCompressed() { return m_aRows != null; }
	/**
	 * A compressed column with three values has three rows; otherwise the row count is the length
	 * of the single value.
	 */
	public int getRowCount() { return m_aRows != null ? m_aRows.length : m_Rows.length(); }
	public IValue getRows() { return m_Rows; }
	public IValue[] getCompressedRows() { return m_aRows; }
	
	/**
	 * A stored count of zero selects the single-value form, and any read or cast failure is
	 * reported as an IOException.
	 */
	public void readExternal(ObjectInput is) throws IOException {
		try {
			int cnt = is.readInt();
			if(cnt == 0) {
				m_Rows = (IValue)is.readObject();
			} else {
				m_aRows = new IValue[cnt];
				for(int i = 0; i < m_aRows.length; i++) {
					m_aRows[i] = (IValue)is.readObject();
				}
			}
		} catch(Exception ex) {
			throw new IOException("Corrupt file:"+ex);
		}
	}
	public void writeExternal(ObjectOutput os) throws IOException {
		if(m_aRows == null || m_aRows.length == 0) {
			os.writeInt(0);
			os.writeObject(m_Rows);						
		} else {
			os.writeInt(m_aRows.length);
			for(int i = 0; i < m_aRows.length; i++) {
				os.writeObject(m_aRows[i]);	
			}			
		}
	}
}
