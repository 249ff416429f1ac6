/*
 * Read-only element of a value: a single number or a range with lower and upper bounds, with
 * comparisons and set tests (connected, subset, overlap) against another element.
 */
package com.array.runtime;

public interface IElement
{
    /* bounds: */
    public static final int OP_OPEN = 0;
    public static final int OP_CLOSED = 1;
    public static final int OP_NOBOUND = 2;

    public abstract double getValue();

    public abstract double getMinValue ();

    public abstract double getMaxValue ();

    public abstract boolean isMaxIncluded ();

    public abstract boolean isMinIncluded ();

    public abstract boolean isMinFinite ();

    public abstract boolean isMaxFinite ();

    public abstract boolean isNaN ();

    public abstract boolean isRange ();

    public abstract String toString ();

    public abstract int getMinOperator ();

    public abstract int getMaxOperator ();

    public abstract int compareLower (IElement p);

    public abstract int compareUpper (IElement p);

    public abstract int compareTo (IElement p);

    public abstract boolean connected (IElement p);

    public abstract boolean subsetOf (IElement p);

    public abstract boolean overlaps (IElement p);

    public abstract boolean equals (IElement p);
}
