package com.array.runtime;

public interface IValue
{
    /**
     * Number of elements; index arguments run from 0 to length()-1.
     */
    public abstract int length();

    public abstract IElement getElement(int iNo);

    public abstract int getInt(int iNo);

    public abstract double getDouble(int iNo);

    public abstract String getString(int iNo);

    /**
     * Returns a value holding only the chosen elements.
     */
    public abstract IValue select(int iNo);

    public abstract IValue select(int[] iNos);

    /**
     * For a given value, returns the indices of each encountered value.
     * list - values array
     * @return array of indices. Array is aligned to this correlating with values array.
     */
    public abstract int[] getIndices(IValue list);

    /**
     * Each indexOf returns the element index, or -1 when not found.
     */
    public abstract int indexOf(String sValue);

    public abstract int indexOf(int iValue);

    public abstract int indexOf(double dValue);

    public abstract int indexOf(IElement Elem);

    public abstract boolean equals(IValue _Value);

    public abstract int compareTo(IValue _Val);

    public abstract int compareLower(IValue _Val);

    public abstract int compareUpper(IValue _Val);

    public abstract double getLowerBound();

    public abstract double getUpperBound();

    public abstract boolean intersects(IValue _Value);

    public abstract IValue intersection(IValue _Value);

    /**
     * Returns the elements of this value that are not in _Value.
     */
    public abstract IValue without(IValue _Value);

    public abstract IValue append(IValue _Value);

    public abstract String toString();
}
