package com.array.runtime;

/**
 * The header object provides a view over the state-vector used to
 * access it in a more simple way.
 */
public interface IConstraintHeader {
    /**
     * Returns the number of columns (variables) used by the constraint.
     */
    public abstract int getVariableCount ();

    /**
     * Returns the engine's variable number
     */
    public abstract int getVariableIndex (int iColNo);

    /**
     * Takes an engine variable number, not a column number.
     */
    public abstract boolean isUsingVariable(int xVariableSeqNo);

    /**
     * Engine variable numbers of all columns of this constraint.
     */
    public abstract int[] getAllReferencedVariables();
}
