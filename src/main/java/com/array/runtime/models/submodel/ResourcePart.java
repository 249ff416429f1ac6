/*
 * A linear-model part bound to a resource index and an optional condition string. create copies
 * only those two fields into a new instance. createEqConstraint passes the part's variable and its
 * link variable to TableFactory.createReference. Link variable names get "$" plus the resource
 * index appended.
 */
package com.array.runtime.models.submodel;

import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.models.editable.EditableModel;
import com.array.runtime.models.linear.Part;

public class ResourcePart extends Part
{
	private int m_iResourceIdx;
	private String m_Condition;
	
	protected ResourcePart()
	{
		m_iResourceIdx=-1;
	}
    
    public Part create()
    {
    	ResourcePart p=new ResourcePart();
    	p.m_iResourceIdx=m_iResourceIdx;
    	p.m_Condition=this.m_Condition;
    	return p;    	    	
    }
    
	public ResourcePart(double coeff,IVariable var,int res_idx,String condition)
	{
		super(coeff,var,true);
		m_iResourceIdx=res_idx;
		m_Condition=condition;
	}

	public void createEqConstraint(EditableModel target)
	{
		int rb=getVariable(target).getIndex();
		int rb_link=getLinkVariable().getIndex();
		
		// The cast requires target to be a MappedModel. Passing true forces the mirror to zero
		// whenever the reference control is off.
		TableFactory.createReference((MappedModel)target, m_iResourceIdx, rb, rb_link, m_Condition,true);			
	}
	
	public IVariable createLinkVariable(EditableModel target, String sName,IValue val,IState sv)
	{
		return super.createLinkVariable(target, sName+"$"+m_iResourceIdx, val, sv);
	}

}
