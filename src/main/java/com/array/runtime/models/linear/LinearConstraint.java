package com.array.runtime.models.linear;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.models.io.ModelInputStream;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
  <pre>
  This is the linear constraint
		m_aCoeff[0]*v_0 + ... + m_aCoeff[i]*v_i m_iOp m_fRes

  	  with
  	m_aCoeff[i] 	coefficients (Reals)
  	v_i 			variables (Reals)

  	m_iOp			one of OP_EQ, OP_GT, OP_LT, OP_GE, OP_LE
  	m_fRes			resulting value


  </pre>
 */
public class LinearConstraint implements IConstraint, Externalizable
{
/*-------------------
 * Constants
 *-------------------*/

	public static final int	OP_EQ			= 0;	// constraint op: =
	/**
	 * These codes are also what readExternal accepts and what the evaluator switches on; any other
	 * value applies no bound.
	 */
	public static final int	OP_GT			= 1;	// constraint op: >
	public static final int	OP_LT			= 2;	// constraint op: <
	public static final int	OP_GE			= 3;	// constraint op: >=
	public static final int	OP_LE			= 4;	// constraint op: <=
	public static final int	OP_NE			= 5;	// constraint op: <> (i.e. !=)
	public static final int	OP_INVALID		= 6; // invalid op

/*-------------------
 * variables
 *-------------------*/

	double[] m_aCoeff;
	double m_fRes;
	int m_iOp;
	IModel  m_Model;
	IConstraintEvaluator m_Eval;
	/** version of Serializable specification for compiled code classes */
	static final long serialVersionUID = 1L;

/*-------------------
 * constructor
 *-------------------*/

	public LinearConstraint()		{}

	/**
	 * The coefficient array is stored, not copied, so later changes by the caller alter the
	 * constraint.
	 */
	public LinearConstraint( double[] aCoeff, double fRes, int iOp )
	{
		m_aCoeff = aCoeff;
		m_fRes = fRes;
		m_iOp = iOp;
	}

/*-------------------
 * methods
 *-------------------*/

	/**
	 * @return a string representation of the constraint
	 */
	public String  toString ()
	{
		StringBuffer  b = new StringBuffer ();

		b.append ( "Linear (" );
		for (int i = 0; i < m_aCoeff.length; i++)
		{
			if (i != 0)
			{
				b.append (" ");
				if (m_aCoeff[i] >= 0)
				{
					b.append ("+");
				}
			}
			b.append ((m_aCoeff[i] + "*Var#" + i));
		}
		// OP_NE and unknown codes print no operator, so the text goes straight from the terms to
		// the constant.
		switch (m_iOp)
		{
			case OP_EQ:
				b.append (" = ");
				break;

			case OP_GT:
				b.append (" > ");
				break;

			case OP_LT:
				b.append (" < ");
				break;

			case OP_GE:
				b.append (" >= ");
				break;

			case OP_LE:
				b.append (" <= ");
				break;
		}
		b.append ( m_fRes + ")" );

		return b.toString ();
	}

	/**
	 * @return a constraint evaluator compatible to the initial solution model and engine
	 */
	public IConstraintEvaluator getEvaluator (IModel model, IEngine engine)
	{
		if (m_Eval == null)
		{
			m_Eval = new LinearConstraintEvaluator (model, this);
		}
		return m_Eval;
	}

	public double  getCoefficient (int iLocalVarIdx)
	{
		return m_aCoeff[iLocalVarIdx];
	}

	public double  getConst ()
	{
		return m_fRes;
	}

	public int  getOp ()
	{
		return m_iOp;
	}

	/**
	 *	Reads object fields from the argument stream.
	 *
	 *	@param  is		ObjectInputStream reference.
	 */
	public void  readExternal (ObjectInput is) throws IOException
	{
		// Works only with ModelInputStream; any other stream type causes a ClassCastException.
		if (((ModelInputStream) is).VERSION != 1)
			throw new RuntimeException("ALR file version 1 expected but found "+((ModelInputStream) is).VERSION);

		// The order of reads must match writeExternal: count, coefficients, constant, operator.
		this.m_aCoeff = new double[is.readInt()];
		for (int i=0; i<m_aCoeff.length; i++)
		  this.m_aCoeff[i] = is.readDouble();
		this.m_fRes = is.readDouble();
		this.m_iOp = is.readInt();
	}

	/**
	 *	Writes fields to external stream.
	 *
	 *	@param  os                      ObjectOutputStream to write the data to.
	 */
	public void  writeExternal (ObjectOutput os) throws IOException
	{
		os.writeInt(this.m_aCoeff.length);
		for (int i=0; i<m_aCoeff.length; i++)
		    os.writeDouble(this.m_aCoeff[i]);
        os.writeDouble(this.m_fRes);
        os.writeInt(this.m_iOp);
	}
}
