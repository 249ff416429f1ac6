/*
 * Copies the user selections whose variable names start with a prefix into prefix-relative
 * records, then pastes them onto the variables with the same relative names under another prefix.
 * For example, with prefix "a." a selection on "a.x" is stored as "x" and pastes onto "b.x" for
 * prefix "b.".
 */
package com.array.runtime.engines.submodel;

import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.DynArray;

public class SubModelUtil {
	public SubModelUtil() {}
	
	public static CopiedSelection[] cutSelections(IEngine engine, String prefix) {
		CopiedSelection[] res = copySelections(engine,prefix);
		clearSelections(engine,prefix);
		return res;
	}
	
	public static void clearSelections(IEngine engine, String prefix) {
		// XXX: Use getSelectedVariables() instead to get variable indices...
	}
	
	public static CopiedSelection[] copySelections(IEngine engine, String prefix) {
		DynArray buffer = new DynArray(10);
		
		ISelection[] sels = engine.getUserSelections();
		for(int i = 0; i < sels.length; i++) {
			// The name comes from the model variable at the selection's index, not from the
			// selection itself.
			IVariable var = engine.getModel().getVariable(sels[i].getVariable().getIndex());
			String varname = var.getName();
			if(varname.startsWith(prefix)) {
				buffer.add(new CopiedSelection(sels[i].getPriority(),prefix,varname,sels[i].getValue()));
			}
		}
		CopiedSelection res[] = new CopiedSelection[buffer.length()];
		for(int i = 0; i < res.length; i++) {
			res[i] = (CopiedSelection)buffer.get(i);
		}
		return res;
	}
	
	public static void pasteSelections(IEngine engine, String prefix, CopiedSelection[] selBuffer) {
		IModel model = engine.getModel();
		for(int i = 0; i < selBuffer.length; i++) {
			String newname = selBuffer[i].getNewName(prefix);
			int idx = model.getVariableIndex(newname);
			// Targets missing under the new prefix (index below zero) are skipped. Only the value
			// is set; the stored priority is not passed on.
			if(idx >= 0) {
				engine.setValue(idx,selBuffer[i].getValue());
			}
		}
	}

	public static class CopiedSelection {
		private int m_Pri;
		private String m_RelName;
		private IValue m_Value;
		
		public CopiedSelection(int pri, String prefix, String absname, IValue value) {
			m_Pri = pri;
			// Expects absname to start with prefix; the relative name is whatever follows the
			// prefix's length.
			m_RelName = absname.substring(prefix.length());
			m_Value = value;
		}
		public int getPriority() { return m_Pri; }
		public String getNewName(String newprefix) {
			return newprefix+m_RelName;
		}
		public IValue getValue() { return m_Value; }
	}
}
