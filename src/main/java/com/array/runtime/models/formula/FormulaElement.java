/*
 * An entry of a postfix formula stack: a literal value, an operator, or a variable reference that
 * can carry a bound number. The field varop holds the operator code or the variable index,
 * depending on type. setValue and removeValue switch a variable between its valued and unvalued
 * kinds, so an evaluator can fill values in and reset them between runs.
 */
package com.array.runtime.models.formula;

import com.array.shared.rpn.IStackElement;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * a stack element for an equation stack
 *
 */
public class FormulaElement implements IStackElement, Externalizable
{
	// Type
	public static final int	TYPE_VAR = 0;
	public static final int	TYPE_VAL = 1;
	public static final int	TYPE_OP	 = 2;
	/**
	 * Kind for a variable that currently holds a value; only setValue produces it.
	 */
	private static final int TYPE_VARVAL = 3;
							
	// Fields
	private int				type;
	private double			value;
	private int				varop;

	static final long	serialVersionUID	= 1;

	public FormulaElement() {}
		
	public FormulaElement(int elemType, int varOp)
	{
		type = elemType;
		varop = varOp;
	}
		
	public FormulaElement(int elemType, double elemValue)
	{
		type = elemType;
		value = elemValue;
	}
		
	public FormulaElement(int elemType, double elemValue, int varOp)
	{
		type = elemType;
		value = elemValue;
		varop = varOp;
	}
		
	/**
	 * The copy keeps the current type, so copying a valued variable gives a valued copy.
	 */
	public FormulaElement copy()
	{
		return new FormulaElement(type, value, varop);
	}
		
	public boolean isOperator()
	{
		return (type == TYPE_OP);
	}
				
	public boolean isVariable()
	{
		return ((type == TYPE_VAR) || (type == TYPE_VARVAL));
	}
				
	public boolean hasValue()
	{
		return ((type == TYPE_VAL) || (type == TYPE_VARVAL));			
	}
				
	public void removeValue()
	{
		if (type == TYPE_VARVAL)
			type = TYPE_VAR;
	}
				
	public double getValue()
	{
		return value;
	}
		
	public short getOperator()
	{
		return (short)varop;
	}
		
	public String getElements()
	{
		return null;
	}

	public int getVariable()
	{
		return varop;
	}
		
	/**
	 * Turns TYPE_VAR into TYPE_VARVAL; for other kinds only the stored number changes.
	 */
	public void setValue(double val)
	{
		value = val;
		if (type == TYPE_VAR)
			type = TYPE_VARVAL;
	}

	public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
	{
		type = is.readInt();
		varop = is.readInt();
		value = is.readDouble();
	}

	/**
	 * The order type, varop, value must match readExternal.
	 */
	public void writeExternal(ObjectOutput os) throws IOException
	{
		os.writeInt(type);
		os.writeInt(varop);
		os.writeDouble(value);
	}
}
