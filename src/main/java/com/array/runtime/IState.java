/*
 * Per-variable state that the constraint engine copies, narrows in place by intersection, clears
 * on failure, and tests for being bound or illegal.
 */
package com.array.runtime;

public interface IState
{
    /**
     * Element state codes; IEngine.getElementState results are compared against these.
     */
    public static final int SF_DISCARDED = 2;
    public static final int SF_LEGAL = 1;
    public static final int SF_SELECTABLE = 3;

    public abstract IState copyState ();

    /**
     * Selection calls this on a variable's initial state to build a state from a value and the
     * variable's domain.
     */
    public abstract IState createState(IValue arVals, IValue arReservation);

    public abstract IValue createValue(IValue _vDomain);

    public abstract void clear();

    public abstract void copy(IState other);

    public abstract boolean isBound();

    public abstract boolean isIllegal ();

    public abstract void combine(IState other);

    public abstract void intersection(IState other);

    public abstract boolean intersects(IState other);

    public abstract boolean subsetOf (IState other);

    /**
     * Raw bits.
     *
     * @return raw bits.
     */
    public abstract byte[] getByteArray();

    public abstract int length();

    public abstract String toString();
}
