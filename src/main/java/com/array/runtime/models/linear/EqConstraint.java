package com.array.runtime.models.linear;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This is a special-purpose constraint for connecting variables from
 * different sources in constraint-based reasoning. The difference is that
 * this constraint can cope with types that range from discrete values to
 * intervals and their mix, so it would reduce the discrete part of state
 * based on interval values and vice versa.
 * <P>
 * Note: An exception is thrown if the constraint is evaluated for two
 *   discrete values, because then you can use the same variable and a simple
 *   equality constraint.
 *
 */
public class EqConstraint
	implements IConstraint, Externalizable
{
/*-------------------
 *      Fields
 *-------------------*/

	private IConstraintEvaluator m_Eval;
	static final long serialVersionUID = 1L;

/*-------------------
 *      Methods
 *-------------------*/

	public IConstraintEvaluator getEvaluator( IModel model, IEngine engine )
	{
		// The evaluator is built once on first request and cached; later calls return it even if a
		// different model is passed.
		if( m_Eval == null )
		{
			m_Eval = new EqConstraintEvaluator( model );
		}
		return m_Eval;
	}

	/**
	 * Carries no fields, so serialization writes and reads nothing and every instance behaves the
	 * same.
	 */
	public String toString()
	{
		return "Eq";
	}

 	/**
 	*	Reads object fields from the argument stream.
 	*
 	*	@param  is		ObjectInputStream reference.
 	*/
	public void readExternal(ObjectInput is) throws IOException
	{}

 	/**
 	*	Writes fields to external stream.
 	*
 	*	@param  os                      ObjectOutputStream to write the data to.
 	*/
	public void writeExternal(ObjectOutput os) throws IOException
	{}

}
