/*
 * Exposes one variable of an instanced submodel under its global index in the combined model.
 * Almost every query is forwarded to the source variable found at global index minus the instance
 * offset. Names and name parts gain the instance prefix, while type, domain, initial state and
 * value creation come straight from the source.
 */
package com.array.runtime.models.submodel;

import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.CONST;
import com.array.shared.ParserHelp;

public class InstancedVariable implements IVariable
{
	/**
	 * Instance whose source model owns the wrapped variable; its offset maps global indices to
	 * local ones.
	 */
	InstancedModel m_Model;
	int m_GlobalIdx;
		
	public InstancedVariable(InstancedModel inst,int globalidx)
	{
		m_Model=inst;
		m_GlobalIdx=globalidx;
		
		// Valid global indices run from offset to offset plus the source variable count minus one;
		// e.g. offset 10 with 4 source variables accepts 10 to 13.
		CONST.errorIf((globalidx<inst.offset || globalidx-inst.offset>=inst.source.getVariableCount()),"Bad index mapping!");
	}
	
	public int getIndex()
	{
		return m_GlobalIdx;
	}
	
	private IVariable getSource()
	{
		try
		{
			// Local index is the global index minus the instance offset.
			return m_Model.source.getVariable(m_GlobalIdx-m_Model.offset);
		}
		catch(IndexOutOfBoundsException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public String getName()
	{
		StringBuffer b=new StringBuffer();
		
		b.append(ParserHelp.makeIdentifier(m_Model.prefix));
		b.append('.');
		b.append(getSource().getName());
		
		return b.toString();
	}
	
	public String[] getNameParts()
	{
		IVariable v=getSource();
		// Prefix parts come first, then the source parts; e.g. prefix {"a","b"} and source {"x"}
		// give {"a","b","x"}.
		String[] s=new String[m_Model.prefix.length+v.getNameParts().length];
		int j=0;
		for (int i=0;i<m_Model.prefix.length;i++) s[j++]=m_Model.prefix[i];
		for (int i=0;i<v.getNameParts().length;i++) s[j++]=v.getNameParts()[i];
		return s;
	}

	public int getType() 
	{
		return getSource().getType();
	}
	public boolean isInterval()
	{
		return getSource().isInterval();
	}
	
	public int getIOType() {
		return getSource().getIOType();
	}
	
	public String[] getExplanationParts()
	{
		IVariable v=getSource();
		String[] s=new String[m_Model.prefix.length+v.getNameParts().length];
		int j=0;
		// Prefix positions get empty explanations so the parts line up with those of getNameParts.
		for (int i=0;i<m_Model.prefix.length;i++) s[j++]="";
		for (int i=0;i<v.getExplanationParts().length;i++) s[j++]=v.getExplanationParts()[i];
		return s;
	}	
	public String getExplanation()
	{
		return getSource().getExplanation();
	}
	
	public IValue getDomain() 
	{
		return getSource().getDomain();
	}
	
	public String[] getDomainExplanation()
	{
		return getSource().getDomainExplanation();
	}
	
	public IState getInitialState()
	{
		return getSource().getInitialState();
	}

	public IValue createValue(String sValue) {
		return getSource().createValue(sValue);
	}
	
	public IVariable createCopy(int iNewIndex)
	{
		// Always throws, so an instanced variable can't be duplicated under a new index.
		throw new RuntimeException("Cannot copy instanced variables!");
	}

}
