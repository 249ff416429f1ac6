package com.array.runtime.models.linear;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IValue;
import com.array.runtime.models.base.GenericConstraintHeader;
import com.array.runtime.models.editable.EditableModel;
import com.array.shared.DynArray;

/**
* This is a factory class for linear relations.
*
* Performs the parts separation and constructs the appropriate constraint
* and constraint header.
*/
public class LinearRelationFactory
{
	public static final int OP_EQ = 0;
	public static final int OP_GT = 1;
	public static final int OP_LT = 2;
	public static final int OP_GE = 3;
	public static final int OP_LE = 4;
	/**
	 * These codes differ from LinearConstraint's: OP_INVALID is 5 here, where LinearConstraint
	 * uses 5 for OP_NE.
	 */
	public static final int OP_INVALID = 5;

	public static final int SIDE_LEFT = 0;
	public static final int SIDE_RIGHT = 1;

	protected DynArray    m_Left = new DynArray (10);
	protected DynArray    m_Right = new DynArray (5);
	protected int         m_iOp;
	private LinearConstraint _compiledConstraint;
	

	private GenericConstraintHeader _compiledHeader;

	public void  setOperator (int iOp) { m_iOp = iOp; }

	public void  add (int  side,  Part  p)
	{
		if (side == SIDE_LEFT)
		{
			m_Left.add (p);
		}
		else
		{
			m_Right.add (p);
		}
	}

	/**
	* Removes the part <code>p</code> from the left and right side of this relation.
	* @param p The Part that will be removed.
	*/
	public void  remove (Part p)
	{
		m_Left.remove (p);
		m_Right.remove (p);
	}
	/**
	 * Compile into constraint and header and add them to the target model
	 */
	public void  compile (EditableModel  target)
	{
		// The stored results are cleared after being added, so the getters return null after
		// compile.
		compileDontAdd(target);
		target.addConstraint(_compiledConstraint,_compiledHeader);
		_compiledConstraint = null;
		_compiledHeader = null;
	}

	/**
	 * Compile into constraint and header but do not add them to the target model
	 */	
	public void  compileDontAdd (EditableModel  target)
	{
		// if there is no constraint then there is no need to
		// create an empty with no constraints
		if (m_Left.length()+m_Right.length() == 0) return;

		DynArray  parts = new DynArray (m_Left.length()+m_Right.length());
		double    res = 0.0;

		// remodel parts, move to one side
		res = reorderParts (parts, res, m_Left,   1);
		// Right-side parts are multiplied by -1 so everything sits on the left; constants move to
		// the result with their sign flipped. For example 2x + 3 = y becomes 2x - y = -3.
		res = reorderParts (parts, res, m_Right, -1);

		// create variables for all non-constant parts
		createLinkVariables (parts, target);

		int[]    aIDs = new int[parts.length()];
		double[] aCoeffs = new double[parts.length()];

		for (int p=0; p<parts.length(); p++)
		{
			Part part = (Part) parts.get(p);
			aIDs[p] = part.getLinkVariable().getIndex();
			aCoeffs[p] = part.getCoefficient();
		}
		GenericConstraintHeader ch = new GenericConstraintHeader (aIDs);
		// An unknown operator code falls back to equality.
		int iOp = LinearConstraint.OP_EQ;
		switch (m_iOp)
		{
			case OP_EQ: iOp = LinearConstraint.OP_EQ; break;
			case OP_GT: iOp = LinearConstraint.OP_GT; break;
			case OP_LT: iOp = LinearConstraint.OP_LT; break;
			case OP_GE: iOp = LinearConstraint.OP_GE; break;
			case OP_LE: iOp = LinearConstraint.OP_LE; break;
		}

		_compiledConstraint = new LinearConstraint (aCoeffs, res, iOp);
		_compiledHeader = ch;
	}


	private void  createLinkVariables
			(DynArray  parts, EditableModel  target)
	{
		for (int i=0; i<parts.length(); i++)
		{
			Part op = (Part) parts.get(i);
			// Link variables are shared by qualified id, so each variable gets one link and one eq
			// constraint however many relations use it.
			int  linkid = target.getVariableIndex
					( "Link.ALR."+(op.getQualifiedId()) );
			if ( linkid < 0 )
			{
				IValue d = op.getVariable(target).getDomain();
				op.createLinkVariable(
						target,
						op.getQualifiedId(),
						d,
						op.getVariable(target).getInitialState());
				op.createEqConstraint(target);
			}
			else
			{
				op.setLinkVariable(target.getVariable(linkid));
			}
		}
	}


	private double  reorderParts
			(DynArray  parts,  double  res,  DynArray  org,  int  coeff)
	{
		for (int i=0; i<org.length(); i++)
		{
			Part op = (Part) org.get(i);
			if (op.isConstant())
			{
				res += (-1) * coeff * op.getValue();
			}
			else
			{
				parts.add (op.multiply(coeff));
			}
		}

		return res;
	}


	public String  toString ()
	{
		StringBuffer  b = new StringBuffer ();

		appendSide (m_Left, b);
		switch (m_iOp)
		{
			case OP_EQ: b.append ("="); break;
			case OP_GT: b.append (">"); break;
			case OP_LT: b.append ("<"); break;
			case OP_GE: b.append (">="); break;
			case OP_LE: b.append ("<="); break;
		}
		appendSide (m_Right, b);

		return b.toString ();
	}


	private void  appendSide (DynArray  side, StringBuffer  b)
	{
		for (int i=0; i<side.length(); i++)
		{
			Part p = (Part) side.get(i);
			if (p.getCoefficient() > 0) b.append ("+");
			b.append (p.getCoefficient());
			if (! p.isConstant())
			{
				b.append ("*");
				b.append (p.getQualifiedId());
			}
		}
	}

	public IConstraint getCompiledConstraint() {
        return _compiledConstraint;
    }
    
    public IConstraintHeader getCompiledHeader() {
        return _compiledHeader;
    }
}
