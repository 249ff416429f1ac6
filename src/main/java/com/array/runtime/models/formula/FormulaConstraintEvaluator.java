package com.array.runtime.models.formula;

import com.array.runtime.IConstraintEvaluator;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IElement;
import com.array.runtime.IModel;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.models.base.ElemInterval;
import com.array.runtime.models.base.VInterval;
import com.array.shared.CONST;
import com.array.shared.ParserHelp;
import com.array.shared.rpn.StackEvaluator;

/**
 * Runtime evaluator for embedded expressions.
 */
public class FormulaConstraintEvaluator implements IConstraintEvaluator
{
	FormulaElement[]	m_Stack;
	StackEvaluator		m_Eval;
	IModel					m_Model;
	
	/**
	 * Copies the constraint's stack so this evaluator keeps its own values.
	 *
	 * @param model	the model the constraint belongs to
	 * @param c	    the model constraint instance
	 */
	public FormulaConstraintEvaluator(IModel model, FormulaConstraint c)
	{
		// Each element is copied so values bound during evaluation stay in this evaluator and
		// never touch the constraint or other evaluators.
		m_Model		= model;
		FormulaElement[]		orgstack = c.getStack();
		m_Stack		= new FormulaElement[orgstack.length];
		for(int i=0; i<m_Stack.length; i++)
			m_Stack[i] = orgstack[i].copy();

		m_Eval		= new StackEvaluator(m_Stack);   
	}

	/**
	 * Reset evaluator instance so it can be used again
	 */
	public void init()
	{
		// Drops values bound in an earlier evaluate so the next run reads fresh states; constant
		// values are kept.
		for(int i=0; i<m_Stack.length; i++)
		{
			FormulaElement e = m_Stack[i];
			if (e.isVariable())
				e.removeValue();
		}
	}
		    
	/**
	 * perform evaluation of the implemented relation 
	 *
	 * @param head        provides info on argument variables
	 * @param svOld       the old states of the argument variables.
	 * @param svNew       the resulting sates that can be set when domains are
	 *		written to. The new values should be <i>intersected</i> with
	 *		the supplied arrays.
	 * @return            <code>false</code> if failed or has no solution.
	 *		<br><code>true</code> if succeeded
	 */
	public boolean evaluate(IConstraintHeader head, IState[] svOld, IState[] svNew)
	{
		// Element 0 is skipped; variable elements from index 1 on are bound from the old states.
		// An unbound argument makes the evaluation return false.
		for(int i=1; i<m_Stack.length; i++)
		{
			FormulaElement e = m_Stack[i];
			if (e.isVariable() && !e.hasValue())
			{
				int	gidx = head.getVariableIndex(e.getVariable());
				IState sv = svOld[gidx];
				if (sv.isBound())
				{
					// The bound state is turned into a value in the variable's domain, and its
					// first component is used as the operand.
					e.setValue(sv.createValue(m_Model.getVariable(gidx).getDomain()).getDouble(0));
				} else {
					return false;						
				}
			}
		}
				
		try
		{
			// Header argument 0 is the result variable that receives the computed value.
			IVariable var = m_Model.getVariable(head.getVariableIndex(0));
			double res = m_Eval.evaluate();
			IValue val = null;
						
			// For an interval variable the result becomes a one-element interval whose both ends are res; other
			// types parse res formatted as text.
			if (var.getType() == IVariable.VTYPE_INTV)
			{
				ElemInterval[] sub = new ElemInterval[1];
				sub[0] = new ElemInterval(IElement.OP_CLOSED, res, IElement.OP_CLOSED, res);
				val = new VInterval(sub);
			} else
			{
				val = var.createValue(ParserHelp.format(res));
			}
						
			IState target1 = svNew[head.getVariableIndex(0)];
			// The result is intersected into the new state, narrowing it rather than replacing it.
			IState target2 = target1.createState(val, var.getDomain());
			target1.intersection(target2);
			if (!target1.isIllegal())
			{
				return false;
			}
			return true;
		} catch (Exception ex)
		{
			// Any failure while evaluating or converting is swallowed and the method falls through
			// to return true.
			if (CONST.DEBUG)
				ex.printStackTrace();
		}

		return true;			
	}		
}
