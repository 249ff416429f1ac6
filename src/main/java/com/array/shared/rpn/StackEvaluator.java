package com.array.shared.rpn;

import com.array.shared.Dbl;

/**
 * Evaluator for a RPN expression.
 * 
 * @see com.array.shared.rpn.Parser
 */
public class StackEvaluator {

	// the evaluation stack
    IStackElement[] m_Stack;
    int m_StackIdx;

    // the expression to evaluate
    IStackElement[] m_Expr;

	/**
	 * Constructor.
     * <p>Note: The stack is dimensioned to the length of the expression.
	 * 
	 * @param expression in RPN
	 */
    public StackEvaluator(IStackElement[] expression){

    	// store the reference to expression
    	m_Expr = expression;
    	// Each element adds at most one net entry to the stack, so the expression length is enough
    	// room.
    	m_Stack = new IStackElement[expression.length];
    }

    /**
     * Evaluates an RPN expression.
     */
    public double evaluate() {
    	m_StackIdx=0;
    	for (int i=0; i<m_Expr.length;i++){
    		IStackElement op = m_Expr[i];

    		if (op.isOperator()) {
    			double a;
    			// remember stack pointer to restore it on failure
    			int old_stack_idx=m_StackIdx;
    			try{
    				switch(op.getOperator()) {
    				case IStackElement.OP_ADD: put(get()+get()); break;
    				// Java evaluates operands left to right, so the first get() pops the right
    				// operand: 5 3 - gives -3+5 = 2.
    				case IStackElement.OP_SUB: put(-get()+get()); break;
    				// The right operand is popped first. Division by zero gives infinity or NaN
    				// instead of an exception, and a NaN result then counts as unresolved.
    				case IStackElement.OP_DIV: a=get(); put(get()/a); break;
    				
    				case IStackElement.OP_MOD: a=get(); put(get()%a); break;
    				case IStackElement.OP_POW: a=get(); put(Math.pow(get(),a)); break;
    				// The cast applies to the popped value, so both sides are truncated: 12.1 div
    				// 3.5 is 12/3 = 4. A divisor that truncates to 0 throws ArithmeticException,
    				// which leaves the operator unresolved.
    				case IStackElement.OP_INTDIV: a=get(); put((int)get()/(int)a); break;
    				case IStackElement.OP_MUL: put(get()*get()); break;

    				case IStackElement.OP_SIN: put(Math.sin(get())); break;
    				case IStackElement.OP_COS: put(Math.cos(get())); break;
    				case IStackElement.OP_TAN: put(Math.tan(get())); break;
    				case IStackElement.OP_ASIN: put(Math.asin(get())); break;
    				case IStackElement.OP_ACOS: put(Math.acos(get())); break;
    				case IStackElement.OP_ATAN: put(Math.atan(get())); break;
    				
    				case IStackElement.OP_POS: break;
    				case IStackElement.OP_NEG: put(-get()); break;
    				// The value is popped, then the target variable is dropped without being read,
    				// so an assignment evaluates to the assigned value.
    				case IStackElement.OP_ASSIGN: a=get(); m_StackIdx--; put(a); break;

    				// string operands are compared as text, all others numerically
    				case IStackElement.OP_EQ:  
    					// isOpString looks only at the top element. If that element has elements,
    					// both are popped as text, and a partner without elements throws, which
    					// leaves the operator unresolved.
    					if (isOpString()) put(getString().equals(getString())?1.0:0.0);
    					else put(Dbl.eq(get(),get())?1.0:0.0);					
    					break;

    					case IStackElement.OP_GT:
    						// The right operand is popped first: for 3 2 >, b is 2 and a is 3.
    						double b=get();a=get(); put(Dbl.gt(a,b)?1.0:0.0); break;
    					case IStackElement.OP_LT:
    						b=get();a=get(); put(Dbl.lt(a,b)?1.0:0.0); break;
    					case IStackElement.OP_GE:
    						b=get();a=get(); put(Dbl.ge(a,b)?1.0:0.0); break;
    					case IStackElement.OP_LE:
    						b=get();a=get(); put(Dbl.le(a,b)?1.0:0.0); break;
    					case IStackElement.OP_NE:  
    						if (isOpString()) put(getString().equals(getString())?0.0:1.0);
    						else put(!Dbl.eq(get(),get())?1.0:0.0);
    						break;
    					case IStackElement.OP_AND:
    						// Any non-zero value counts as true, and the result is always 1.0 or
    						// 0.0.
    						a=get(); double b1=get(); put((a!=0.0 && b1!=0.0)?1.0:0.0); break;
    					case IStackElement.OP_OR :
    						a=get(); b1=get(); put((a==0.0 && b1==0.0)?0.0:1.0); break;
    					case IStackElement.OP_XOR :
    						// Both operands are truncated to int and combined bitwise, so 3 xor 1
    						// gives 2.
    						put((int)get() ^ (int)get()); break;
    					case IStackElement.OP_NOT :
    						put((get()==0.0)?1.0:0.0); break;
    					case IStackElement.OP_IMPLICATION :
    						// The result is false only when the left side is true and the right
    						// side is false: 7 -> 0 gives 0.
    						b1=get(); a=get(); put((a!=0.0 && b1==0.0)?0.0:1.0); break;

    					case IStackElement.OP_MIN: put(Math.min(get(),get())); break;
    					case IStackElement.OP_MAX: put(Math.max(get(),get())); break;

    					case IStackElement.OP_ABS: put(Math.abs(get())); break;
    					case IStackElement.OP_CEIL: put(Math.ceil(get())); break;
    					case IStackElement.OP_EXP: put(Math.exp(get())); break;
    					case IStackElement.OP_FLOOR: put(Math.floor(get())); break;
    					case IStackElement.OP_LOG: put(Math.log(get())); break;
    					case IStackElement.OP_ROUND: put(Math.round(get())); break;
    					case IStackElement.OP_SQRT: put(Math.sqrt(get())); break;
    					case IStackElement.OP_2DEG: put(Math.toDegrees(get())); break;
    					case IStackElement.OP_2RAD: put(Math.toRadians(get())); break;
    					case IStackElement.OP_PI: put(Math.PI); break;

    					case IStackElement.OP_INTERSECTION:	
    					case IStackElement.OP_WITHOUT:
    					case IStackElement.OP_UNION:
    						// The exception is caught below, so set operators stay on the stack
    						// and evaluate() ends with "Stack not fully resolved!".
    						throw new RuntimeException("Set functions not implemented!");
    				}
    			}
    			catch(Exception ex){
    				// reset stack pointer and keep the unresolved operator on the stack
    				m_StackIdx = old_stack_idx;
    				// old_stack_idx counts the entries present before this operator, so the
    				// operator is appended above them. Having no value, it makes the final check
    				// fail.
    				m_Stack[m_StackIdx++] = op;
    			}
    		}
    		else
    		{
    			// operands are pushed unchanged
    			m_Stack[m_StackIdx++] = op;
    		}
    	}

    	// the one and only value is the result that has to be on stack to be valid
    	if (m_StackIdx == 1 && m_Stack[0].hasValue()) return m_Stack[0].getValue();
    	// A NaN result such as sqrt(-1) also has no value and ends here.
    	throw new RuntimeException("Stack not fully resolved!");
    }

    /**
     * Return current resolved Operand Array.
     * For Debugging only.
     * 
     * @return current resolved Operand Array.
     */
    public IStackElement[] getResolvedStack() {
    	IStackElement[] st = new IStackElement[m_StackIdx];
    	for (int i=0; i<st.length; i++) st[i] = m_Stack[i];
    	return st;
    }

    //
    // stack management
    //

    /**
     * Puts new value onto stack.
     * 
     * @param v
     */
    public void put(double v) {
    	m_Stack[m_StackIdx++] = new Operand(v);
    }

    /**
     * Retrieves next value from stack.
     */
    public double get() {
    	// An element without a value, such as an unresolved variable or a pending operator, throws
    	// here. evaluate() catches this separately for each operator.
    	IStackElement op = m_Stack[--m_StackIdx];
    	if (op.hasValue()) return op.getValue();
    	throw new RuntimeException("Operand " + op + " not resolved!");
    }

    /**
     * Retrieves next elements string from stack.
     */
    public String getString() {
    	IStackElement op = m_Stack[--m_StackIdx];
    	if (op.getElements() != null) return op.getElements();
    	throw new RuntimeException("Operand " + op + " not resolved!");
    }

    /**
     * Returns true if value on stack is of type elements.
     */
    public boolean isOpString() {
    	IStackElement op = m_Stack[m_StackIdx - 1];
    	if (op.getElements() != null) return true;
    	return false;
    }
}
