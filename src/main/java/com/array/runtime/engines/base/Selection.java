/*
 * Records one selection as either a value or a state; whichever form is missing is built from the
 * other on first request and kept.
 */
package com.array.runtime.engines.base;

import com.array.runtime.ISelection;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;

public class Selection implements ISelection
{
    private IVariable 	var = null;
    private int 		pri = 0;
    private IValue 		val = null;
    private IState 		vec = null;

    public Selection(IVariable variable, int iPri, IValue vVal)
    {
        var = variable; pri = iPri; val = vVal;
    }

    public Selection(IVariable variable, int iPri, IState vVal)
    {
        var = variable; pri = iPri; vec = vVal;
    }

    public int getPriority()
    {
        return pri;
    }

    public int getVariableIndex()
    {
        return var.getIndex();
    }

    public IVariable getVariable()
    {
        return var;
    }

    public IValue getValue()
    {
        if (val == null)
            val = vec.createValue(var.getDomain());
        return val;
    }

    public IState getState()
    {
        if (vec == null)
            vec = var.getInitialState().createState(val, var.getDomain());
        return vec;
    }

    /**
     * Selections are equal when variable, priority and value match;
     * the state is compared instead when no value is set.
     */
    public boolean equals(Object o)
    {
        if (o instanceof ISelection)
        {
            ISelection other = (ISelection)o;

            // Compare either state...
            if (val == null)
            {
                // The branch depends on val, so once getValue has filled it, a selection built
                // from a state compares by value instead; the other side's getters may fill its
                // own missing form.
                return other.getVariable().equals(var) && other.getPriority() == pri && other.getState().equals(vec);
            }

            // ...or value of this and other Selection object.
            else
            {
                return other.getVariable().equals(var) && other.getPriority() == pri && other.getValue().equals(val);
            }
        }
        return false;
    }

    public String toString()
    {
        // Calls both getters, so printing fills both forms.
        return "Set " + var.getName()+"(" + pri + ") = " + getValue() + " [" + getState() + "]";
    }
}
