package com.array.runtime.models.base;

import com.array.runtime.IElement;

/**
 * A not-a-number element that is compared by its string value
 */
public class ElemNaN implements IElement {
	/**
	 * Every comparison, equality and hash goes through this value's toString.
	 */
	private Object m_Val;
	
	public ElemNaN(Object v) {
		m_Val = v;
	}
	
	public IElement copyElement() {
		return new ElemNaN(m_Val);
	}

	@Override
	public boolean isNaN() {
		return true;
	}

	/**
	 * Never a range
	 */
	@Override
	public boolean isRange() {
		return false;
	}

	/**
	 * Can't give you a value for that
	 */
	@Override
	public double getValue() {
		return Double.NaN;
	}

	@Override
	public double getMinValue() {
		return Double.NaN;
	}

	@Override
	public double getMaxValue() {
		return Double.NaN;
	}

	/**
	 * This is point to point NaN
	 */
	@Override
	public boolean isMinFinite() {
		return true;
	}

	@Override
	public boolean isMaxFinite() {
		return true;
	}

	@Override
	public boolean isMinIncluded() {
		return true;
	}

	@Override
	public boolean isMaxIncluded() {
		return true;
	}

	@Override
	public int getMinOperator() {
		return 1;
	}

	@Override
	public int getMaxOperator() {
		return 1;
	}

	/**
	 * Compare this element with the given one lexicographically.
	 * 
	 * @see com.array.runtime.IElement#compareLower(com.array.runtime.IElement)
	 */
	@Override
	public int compareLower(IElement elem2) {
		return compareTo(elem2);
	}

	/**
	 * Compare this element with the given one lexicographically.
	 * 
	 * @see com.array.runtime.IElement#compareUpper(com.array.runtime.IElement)
	 */
	@Override
	public int compareUpper(IElement elem2) {
		return compareTo(elem2);
	}

	/**
	 * Compare this element with the given one lexicographically.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(IElement elem2) {
		// Compares against the other element's printed form, so a numeric element is ordered by
		// its text.
		return m_Val.toString().compareTo(elem2.toString());
	}

	/**
	 * Check if the given element connects with this element, i.e. there are
	 * no numbers in between.
	 * 
	 * @param e2
	 * @return always false
	 */
	@Override
	public boolean connected(IElement e2) {
		// A NaN element is never merged with a neighbour.
		return false;
	}

	/**
	 * Test if this is a subset of the given other set.
	 * 
	 * @see com.array.runtime.IElement#subsetOf(IElement)
	 */
	@Override
	public boolean subsetOf(IElement superset) {
		// Substring match on the printed forms, so "ab" counts as a subset of an element printed
		// "xaby".
		return superset.toString().indexOf(m_Val.toString()) >= 0;
	}

	/**
	 * If this set and the given one have overlapping elements.
	 * 
	 * @see com.array.runtime.IElement#overlaps(IElement)
	 */
	@Override
	public boolean overlaps(IElement e2) {
		// Holds when either printed form contains the other.
		return subsetOf(e2) || e2.subsetOf(this);
	}

	/**
	 * Compare an element with this element via string comparison.
	 * 
	 * @return true if this element is identical to the given one
	 */
	@Override
	public boolean equals(IElement si) {
		return m_Val.toString().equals(si.toString());
	}

	/**
	 * Test if this is identic to the given element (compared
	 * via string comparison)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof IElement && equals((IElement)o);
	}

	@Override
	public int hashCode() {
		// Hash comes from the wrapped value, so a wrapped value with the same text but a different
		// hash breaks equals/hashCode agreement.
		return m_Val.hashCode();
	}

	@Override
	public String toString() {
		return m_Val.toString();
	}

}
