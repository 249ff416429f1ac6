/*
 * Narrows the variables of one linear constraint (a sum of coefficient times variable, compared
 * with a constant) by propagating interval bounds. evaluate sums each variable's extreme
 * contributions and derives a feasible range for every variable. It intersects that range into the
 * new state array and repeats passes until a pass changes nothing. Interval states are intersected
 * directly; other states are treated as per-domain-value flags, and values outside the range are
 * cleared. DetermineOp and the inclusion helpers decide whether each bound is open, and a variable
 * whose state becomes illegal stops propagation with a true result.
 */
package com.array.runtime.models.linear;

import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IElement;
import com.array.runtime.IModel;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.models.base.ElemInterval;
import com.array.runtime.models.base.ElemValue;
import com.array.runtime.models.base.VInterval;

/**
 * Linear constraint evaluator for checking all constraints known to us.
 *
 */
public class LinearConstraintEvaluator
	implements IConstraintEvaluator
{
/*-------------------
 *      Fields
 *-------------------*/

	LinearConstraint  m_Constraint;
	/**
	 * The model supplies each variable's domain when its state is not an interval.
	 */
	IModel            m_Model;


/*-------------------
 *      Methods
 *-------------------*/
	/**
	 * constructor
	 */
	public LinearConstraintEvaluator
			( IModel m, LinearConstraint lc )
	{
		m_Model = m;
		m_Constraint = lc;
	}

	/*
	 *	Nothing to be initialized.
	 * 	@see com.array.runtime.IConstraintEvaluator#init()
	 */
	public void init()
	{
		// no preparation needed
	}

	/*
	 *	This method is called when we need to evaluate the constraint.
	 * 	@see com.array.runtime.IConstraintEvaluator#evaluate(com.array.runtime.IConstraintHeader, com.array.runtime.IState[], com.array.runtime.IState[])
	 */
	public boolean evaluate
			( IConstraintHeader map, IState[] svOld, IState[] svNew )
	{
		int      varcnt = map.getVariableCount ();
		IValue[] vals = new IValue[varcnt];
		boolean  changes = false;
		boolean[] q_included = new boolean[varcnt];
		boolean[] p_included = new boolean[varcnt];

		// Each pass works from bounds read at its start, and another pass follows whenever any
		// variable narrowed, so the loop ends only at a fixed point or on an illegal state.
		do
		{
			changes = false;

			double pos_value_min = 0;
			double pos_value_max = 0;
			double neg_value_min = 0;
			double neg_value_max = 0;

			for (int i=0; i<varcnt; i++)
			{
				q_included[i] = true;
			}
			for (int i=0; i<varcnt; i++)
			{
				p_included[i] = true;
			}
			for (int i=0; i<varcnt; i++)
			{
				int iVar = map.getVariableIndex(i);
				if (svNew[iVar] instanceof VInterval)
				{
					vals[i] = (IValue) svNew[iVar];
				}
				else
				{
					// A non-interval state is turned into a value over the variable's model domain
					// so that its bounds can be read.
					vals[i] = svNew[iVar].createValue (m_Model.getVariable(iVar).getDomain());
				}
				double c = m_Constraint.getCoefficient(i);
				double cl = c*vals[i].getLowerBound();
				double cu = c*vals[i].getUpperBound();
				// For a negative coefficient the lower bound gives the larger term, so the two
				// bounds swap roles; the flags record whether the bound feeding the smallest sum
				// (q) and the largest sum (p) is included.
				if (c < 0)
				{
					neg_value_min += cl;
					neg_value_max += cu;

					p_included[i] = IsLowerIncluded(vals[i]);
					q_included[i] = IsUpperIncluded(vals[i]);
				}
				else
				{
					pos_value_min += cl;
					pos_value_max += cu;

					q_included[i] = IsLowerIncluded(vals[i]);
					p_included[i] = IsUpperIncluded(vals[i]);
				}
			}

			double res = m_Constraint.getConst();

			// calculate parametrizing lower and upper boundaries
			double q = res - neg_value_max - pos_value_min;
			// q is the constant minus the smallest possible sum and p is the constant minus the
			// largest. Example: for 2x + y = 10 with x in [0,10] and y in [0,4], q = 10 and p = 10
			// - 24 = -14.
			double p = res - pos_value_max - neg_value_min;

			int op = m_Constraint.getOp();
			for (int i = 0; i < varcnt; i++)
			{
				// These defaults leave a side unbounded, so an inequality only sets the side it
				// constrains.
				double fLo = Double.NEGATIVE_INFINITY;
				double fHi = Double.POSITIVE_INFINITY;
				int loOp = IElement.OP_NOBOUND;
				int hiOp = IElement.OP_NOBOUND;
				double c = m_Constraint.getCoefficient(i);
				switch (op)
				{
					case LinearConstraint.OP_EQ:
						if (c < 0.0)
						{
							fLo = q / c + vals[i].getUpperBound();
							fHi = p / c + vals[i].getLowerBound();
							loOp = DetermineOp ( i, q_included );
							hiOp = DetermineOp ( i, p_included );
						}
						else
						{
							// Continuing the example for x with c = 2, fLo = -14/2 + 10 = 3 and
							// fHi = 10/2 + 0 = 5, so x narrows to [3,5]. Adding back the
							// variable's own term leaves the slack that the other variables allow.
							fLo = p / c + vals[i].getUpperBound();
							fHi = q / c + vals[i].getLowerBound();
							loOp = DetermineOp ( i, p_included );
							hiOp = DetermineOp ( i, q_included );
						}
						break;

					case LinearConstraint.OP_GT:
						if (c < 0.0)
						{
							fHi = p / c + vals[i].getLowerBound();
							// Strict operators always give an open bound; the non-strict ones
							// take inclusion from the other variables.
							hiOp = IElement.OP_OPEN;
						}
						else
						{
							fLo = p / c + vals[i].getUpperBound();
							loOp = IElement.OP_OPEN;
						}
						break;

					case LinearConstraint.OP_LT:
						if (c < 0.0)
						{
							fLo = q / c + vals[i].getUpperBound();
							loOp = IElement.OP_OPEN;
						}
						else
						{
							fHi = q / c + vals[i].getLowerBound();
							hiOp = IElement.OP_OPEN;
						}
						break;

					case LinearConstraint.OP_GE:
						if (c < 0.0)
						{
							fHi = p / c + vals[i].getLowerBound();
							hiOp = DetermineOp ( i, p_included );
						}
						else
						{
							fLo = p / c + vals[i].getUpperBound();
							loOp = DetermineOp ( i, p_included );
						}
						break;

					case LinearConstraint.OP_LE:
						if (c < 0.0)
						{
							fLo = q / c + vals[i].getUpperBound();
							loOp = DetermineOp ( i, q_included );
						}
						else
						{
							fHi = q / c + vals[i].getLowerBound();
							hiOp = DetermineOp ( i, q_included );
						}
						break;
				}
				// update variables
				int iVar = map.getVariableIndex(i);
				// This snapshot is taken before narrowing so the change test below has something
				// to compare against.
				IState temp = svNew[iVar].copyState ();

				if (svNew[iVar] instanceof VInterval)
				{
					ElemInterval[] subs = new ElemInterval[1];
					subs[0] = new ElemInterval (loOp, fLo, hiOp, fHi);
					IState v2 = new VInterval (subs);
					svNew[iVar].intersection (v2);
				}
				else
				{
					IValue domain = m_Model.getVariable(iVar).getDomain();
					ElemInterval range = new ElemInterval(loOp, fLo, hiOp, fHi);
					// Each domain index whose flag is nonzero but whose value lies outside the
					// range is cleared to zero.
					for(int x=0;x<domain.length();x++)
					{
						if((svNew[iVar].getByteArray()[x] != 0) &&
								!((new ElemValue(domain.getDouble(x))).overlaps(range)))
						{
							svNew[iVar].getByteArray()[x] = 0;
						}

					}
				}
				if (!changes && !svNew[iVar].equals(temp))
				{
					changes = true;
				}
				// An illegal state means the constraint cannot be satisfied, so returning true at
				// once skips the remaining variables.
				if (svNew[iVar].isIllegal())
				{
					return true;
				}

			}
		} while (changes);

		// false signals that the fixed point was reached without any illegal state.
		return false;
	}

	/**
	 * Returns 1 if all other variables' bounds in <code>incl</code> are included, 0 otherwise.
	 */
	private int DetermineOp ( int index, boolean[] incl )
	{
		// Returns OP_CLOSED only if every other variable's bound is included; the variable's own
		// flag at index is skipped.
		int varcnt = incl.length;
		// The result starts closed and switches to open at the first other variable whose bound is
		// excluded; with a single variable it stays closed.
		int op = IElement.OP_CLOSED;
		for (int i = 0; i < varcnt; i++)
		{
			if (op != IElement.OP_CLOSED) { break; }
			if ((index != i) && !incl[i])
			{
				op = IElement.OP_OPEN;
			}
		}
		return op;
	}

	/**
	 * Takes the inclusion flag of the element with the smallest minimum, keeping the first one on
	 * ties; a value with no elements counts as included.
	 */
	private static boolean IsLowerIncluded ( IValue val )
	{
		double lo = Double.POSITIVE_INFINITY;
		boolean res = true;
		for (int i = 0; i < val.length(); i++)
		{
			IElement el = val.getElement(i);
			double v = el.getMinValue();
			if (v < lo)
			{
				lo = v;
				res = el.isMinIncluded();
			}
		}
		return res;
	}

	/**
	 * Works like IsLowerIncluded, but uses the element with the largest maximum and its upper
	 * inclusion flag.
	 */
	private static boolean IsUpperIncluded ( IValue val )
	{
		double hi = Double.NEGATIVE_INFINITY;
		boolean res = true;
		for (int i = 0; i < val.length(); i++)
		{
			IElement el = val.getElement(i);
			double v = el.getMaxValue();
			if (v > hi)
			{
				hi = v;
				res = el.isMaxIncluded();
			}
		}
		return res;
	}
}
