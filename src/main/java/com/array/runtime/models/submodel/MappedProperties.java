/*
 * Resolves properties for a model built from instanced submodels, asking the model's own
 * properties first. A missing variable or element property falls back to the instance owning that
 * variable, queried with the global index minus the instance offset. Keys form one concatenated
 * index space: the base keys, then each instance's keys in getInstances order. Property names are
 * the union of all of them.
 */
package com.array.runtime.models.submodel;

import com.array.runtime.IProperties;
import com.array.runtime.models.base.Properties;

import java.util.Collections;
import java.util.HashSet;

public class MappedProperties extends Properties
{
	public MappedProperties(MappedModel m) {
		super(m);
	}
	
	/**
	 * Each instance answers with the properties of its source model.
	 */
	protected IProperties getPropertiesForInstance(InstancedModel m)
	{
		return m.source.getProperties();
	}

	public String getProperty(String prop) 
	{
		return super.getProperty(prop);
	}

	public String getVarProperty(int iVarNo, String sProperty) {
		String val=super.getVarProperty(iVarNo, sProperty);
		if (val==null)		
		{
			InstancedModel inst=((MappedModel)m_Model).getInstancedModelForVariable(iVarNo);
			if (inst==null) return super.getVarProperty(iVarNo, sProperty); 
			// Example: global variable 12 in an instance at offset 10 is looked up as variable 2
			// of the source.
			val=getPropertiesForInstance(inst).getVarProperty(iVarNo-inst.offset,sProperty);
		}
		return val;
	}

	public String getElemProperty(int iVarNo, int iElem, String sProperty) {
		String val=super.getElemProperty(iVarNo, iElem,sProperty);
		if (val==null)		
		{
			InstancedModel inst=((MappedModel)m_Model).getInstancedModelForVariable(iVarNo);
			if (inst==null) return super.getVarProperty(iVarNo, sProperty); 
			val=getPropertiesForInstance(inst).getElemProperty(iVarNo-inst.offset, iElem,sProperty);
		}
		return val;
	}
	
	public String[] getPropertyNames()
	{
		HashSet<String> names=new HashSet<String>();
		Collections.addAll(names,super.getPropertyNames());
		for (InstancedModel m:((MappedModel)m_Model).getInstances())
		{
			Collections.addAll(names, getPropertiesForInstance(m).getPropertyNames());
		}
		// The HashSet drops duplicate names, so the order of the result is unspecified.
		return names.toArray(new String[names.size()]);
	}

	public int getKeyCount()
	{
		int keycnt=super.getKeyCount();
		
		for (InstancedModel im:((MappedModel)m_Model).getInstances())
		{
			// Counts are summed without removing duplicates, matching the index space that getKey
			// walks.
			keycnt+=getPropertiesForInstance(im).getKeyCount();
		}
		return keycnt;
	}
	
	public String getKey(int iKeyIndex)
	{
		// Example: 2 base keys and a first instance with 3 keys map index 4 to that instance's key
		// 2; indices past the total return null.
		if (iKeyIndex<super.getKeyCount()) return super.getKey(iKeyIndex);
		iKeyIndex-=super.getKeyCount();
		
		for (InstancedModel im:((MappedModel)m_Model).getInstances())
		{
			IProperties p=getPropertiesForInstance(im);
			if (iKeyIndex<p.getKeyCount()) return p.getKey(iKeyIndex);
			
			iKeyIndex-=p.getKeyCount();
		}
		
		return null;		
	}

}
