/*
 * Presents a stored Relation as an IRelation by turning its cells into values from the model's
 * variable domains; compress and expand do nothing, and the row and combination counts both come
 * from the relation's tuple count.
 */
package com.array.analysis.relation;

import com.array.analysis.IProgressListener;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.models.base.Column;
import com.array.runtime.models.base.Relation;

public class ReadableRelation implements IRelation
{	IConstraintHeader m_RelHead;
	Relation m_Rel;
	IModel m_Model;

	public ReadableRelation(IModel model, Relation relation, IConstraintHeader header)
	{	m_Model=model;
		m_Rel=relation;
		m_RelHead=header;
	}
	public void compress(IProgressListener progress)
	{
	}
	public void expand(IProgressListener progress)
	{
	}
	public IValue getCell(int row, int column)
	{	IVariable var=m_Model.getVariable(m_RelHead.getVariableIndex(column));
		Column c=m_Rel.getColumn(column);
		// In a compressed column each row holds a value whose integers are domain indexes, so the
		// cell becomes the domain selection of all those indexes, while an interval variable gets
		// the stored value unchanged.
		if(c.isCompressed())
		{	IValue v=m_Rel.getColumn(column).getCompressedRows()[row];
			if(var.isInterval())
				return v;
			int[] indexes=new int[v.length()];
			for(int i=0;i<indexes.length;i++)
				indexes[i]=v.getInt(i);
			return var.getDomain().select(indexes);
		}
		// In an uncompressed column each row holds one domain index.
		IValue rows=m_Rel.getColumn(column).getRows();
		return var.getDomain().select(rows.getInt(row));
	}
	public int getCombinationCount()
	{	return m_Rel.getTupleCount();
	}
	public IConstraintEvaluator getEvaluator(IModel model, IEngine engine)
	{	return m_Rel.getEvaluator(model, engine);
	}
	public int getRowCount()
	{	return m_Rel.getTupleCount();
	}
}
