/*
 * One model variable: index, name and name parts, type and input/output role, explanation text,
 * domain, initial state, and conversion of text into values.
 */
package com.array.runtime;

/**
 *
 * <b>This interface is a node in the engine for handling variable-specific information.</b>
 *
 * @see IValue
 * @see IState
 */
public interface IVariable
{
    /**
     * Type codes; SelectionParser.wrap passes strings to ParserHelp.wrap only for VTYPE_ENUM and
     * leaves the other types unchanged.
     */
    public static final int VTYPE_BOOL 	= 0;
    public static final int VTYPE_INTG 	= 1;
    public static final int VTYPE_ENUM 	= 2;
    public static final int VTYPE_REAL 	= 3;
    public static final int VTYPE_INTV  = 4;
    public static final int VTYPE_LINK 	= 5;
    public static final int VTYPE_DATE  = 6;
    public static final int VTYPE_NONE 	= 7;

    /**
     * Codes for whether a variable is input, output or interim.
     */
    public static final int IOTYPE_INPUT  = 0;
    public static final int IOTYPE_OUTPUT = 1;
    public static final int IOTYPE_INTERIM = 2;

    public abstract int getIndex();

    public abstract String getName ();

    public abstract String[] getNameParts ();

    public abstract int getType();

    public abstract boolean isInterval ();

    public abstract int getIOType();

    public abstract String[] getExplanationParts ();

    public abstract String getExplanation ();

    public abstract IValue getDomain ();

    public abstract String[] getDomainExplanation ();
	
    public abstract IState getInitialState ();

    /**
     * SelectionParser hands this the raw, untrimmed text between '=' and the closing ';' of a
     * selection.
     */
    public abstract IValue createValue(String sPattern);

    public abstract IVariable createCopy (int _iVarNewNo);
}
