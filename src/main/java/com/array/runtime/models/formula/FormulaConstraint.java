package com.array.runtime.models.formula;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * FormulaConstraint implements the <code>IConstraint</code>
 * interface for small embdded expressions.
 */
public class FormulaConstraint implements IConstraint, Externalizable
{
	// No-Arg Constructor for serialization
	public FormulaConstraint() {}
	
	/**
	 * Postfix (RPN) sequence of operands and operators; evaluators copy it, so it is shared
	 * read-only between them.
	 */
	FormulaElement[]	m_Stack;

	static final long	serialVersionUID	= 1;
	
	/**
	 * Constructor
	 *
	 * @param stack constraint in postfix RPN format
	 */
	public FormulaConstraint(FormulaElement[] stack)
	{
		m_Stack		= stack;
	}

	/**
	 * Access to internal stack
	 *
	 * @return						Stack
	 */	
	public FormulaElement[] getStack()
	{
		return m_Stack;
	}				

	/**
	 * Create a constraint evaluator instance for this constraint.
	 * 
	 * @param model the model for which this evaluator will evaluate
	 * @param engine the engine that is used to solve the model
	 * @return instance of check code
	 */
	public IConstraintEvaluator getEvaluator(IModel model, IEngine engine)
	{
		return new FormulaConstraintEvaluator(model, this);
	}
	
	/**
	 * Mirrors writeExternal: element count, then each element as an object. A negative count marks
	 * a damaged stream.
	 */
	public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
	{
		int cnt = is.readInt();
		if (cnt < 0)
			throw new IOException("Corrupt file: invalid element count " + cnt);
		ArrayList<FormulaElement> elems = new ArrayList<FormulaElement>();
		for (int i = 0; i < cnt; i++)
			elems.add((FormulaElement)is.readObject());
		m_Stack = elems.toArray(new FormulaElement[elems.size()]);
	}

	/**
	 * Writes the shared stack itself; values set on evaluator copies are not included.
	 */
	public void writeExternal(ObjectOutput os) throws IOException
	{
		os.writeInt(m_Stack.length);
		for (int i = 0; i < m_Stack.length; i++)
			os.writeObject(m_Stack[i]);
	}

	public String toString()
	{
		StringBuffer	b = new StringBuffer();
				
		b.append("Formula");
				
		return b.toString();
	}
}
