package com.array.runtime.models.base;

import com.array.runtime.IElement;
import com.array.shared.Dbl;
import com.array.shared.ParserHelp;

/**
 * An element that represents an value
 * 
 */
public class ElemValue implements IElement {
	/**
	 * The single value of this element
	 */
	private double m_fVal;

	public ElemValue(double fVal) {
		m_fVal = fVal;
	}

	public IElement copyElement() {
		return new ElemValue(m_fVal);
	}

	/**
	 * True if this is a NaN
	 */
	@Override
	public boolean isNaN() {
		return false;
	}

	/**
	 * If true then this is not a single value
	 */
	@Override
	public boolean isRange() {
		return false;
	}

	/**
	 * Get the single value that defines this element
	 */
	@Override
	public double getValue() {
		return m_fVal;
	}

	/**
	 * Get the lower bound of the value (i.e. smallest possible value)
	 */
	@Override
	public double getMinValue() {
		return m_fVal;
	}

	/**
	 * Get the upper bound of the value (i.e. largest possible value)
	 */
	@Override
	public double getMaxValue() {
		return m_fVal;
	}

	/**
	 * True if the lower bound is finite
	 * 
	 */
	@Override
	public boolean isMinFinite() {
		return true;
	}

	/**
	 * True if the upper bound is finite
	 * 
	 */
	@Override
	public boolean isMaxFinite() {
		return true;
	}

	/**
	 * True if lower bound included
	 */
	@Override
	public boolean isMinIncluded() {
		return true;
	}

	/**
	 * True if upper bound is included
	 * 
	 */
	@Override
	public boolean isMaxIncluded() {
		return true;
	}

	/**
	 * Operator of the lower bound
	 */
	@Override
	public int getMinOperator() {
		return 1;
	}

	/**
	 * Operator of the upper bound
	 * 
	 */
	@Override
	public int getMaxOperator() {
		return 1;
	}

	/**
	 * Compare the lower bound of this element with the given one.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareLower(IElement elem2) {
		// Any element with an unbounded lower side sorts before this point.
		if (!elem2.isMinFinite()) {
			return 1;
		}
		double lb1 = getMinValue();
		double lb2 = elem2.getMinValue();
		if (Dbl.lt(lb1, lb2)) {
			return -1;
		}
		if (Dbl.gt(lb1, lb2)) {
			return 1;
		}
		/**
		 * Included is less than excluded
		 */
		if (1 > elem2.getMinOperator()) {
			return -1;
		}
		if (1 < elem2.getMinOperator()) {
			return +1;
		}
		return 0;
	}

	/**
	 * Compare the upper bound of this element with the given one.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareUpper(IElement elem2) {
		if (!elem2.isMaxFinite()) {
			return -1;
		}
		double hb1 = getMaxValue();
		double hb2 = elem2.getMaxValue();
		if (Dbl.lt(hb1, hb2)) {
			return -1;
		}
		if (Dbl.gt(hb1, hb2)) {
			return 1;
		}
		/**
		 * Include is less than exclude
		 */
		if (1 > elem2.getMaxOperator()) {
			return 1;
		}
		if (1 < elem2.getMaxOperator()) {
			return -1;
		}
		return 0;
	}

	/**
	 * Compares this element with the given one.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(IElement elem2) {
		int r = compareLower(elem2);
		if (r != 0) {
			return r;
		}
		return compareUpper(elem2);
	}

	/**
	 * Check if the given element connects with this element, i.e. there are no numbers in
	 * between.
	 */
	@Override
	public boolean connected(IElement e2) {
		/*
		 * If this value is less than e2's lower bound, they are not connected.
		 */
		double e2lb = e2.getMinValue();
		// A point equal to either bound of e2 counts as connected, whether or not that bound is
		// included.
		if (Dbl.lt(m_fVal, e2lb)) {
			return false;
		}
		if (Dbl.eq(m_fVal, e2lb)) {
			return true;
		}
		double e2hb = e2.getMaxValue();
		if (Dbl.lt(e2hb, m_fVal)) {
			return false;
		}
		if (Dbl.eq(e2hb, m_fVal)) {
			return true;
		}
		return true;
	}

	/**
	 * @see com.array.runtime.IElement#subsetOf(com.array.runtime.IElement)
	 */
	@Override
	public boolean subsetOf(IElement superset) {
		if (superset.compareLower(this) > 0) {
			return false;
		}
		if (superset.compareUpper(this) < 0) {
			return false;
		}
		return true;
	}

	/**
	 * @see com.array.runtime.IElement#overlaps(com.array.runtime.IElement)
	 */
	@Override
	public boolean overlaps(IElement e2) {
		// For a non-range element, getValue is taken as the whole content.
		if (!e2.isRange()) {
			return Dbl.eq(m_fVal, e2.getValue());
		}
		/*
		 * If this value is outside e2's bounds, they do not overlap.
		 */
		double e2lb = e2.getMinValue();
		double e2hb = e2.getMaxValue();
		if (Dbl.lt(m_fVal, e2lb)) {
			return false;
		}
		if (Dbl.lt(e2hb, m_fVal)) {
			return false;
		}
		/*
		 * If this value is equal to a bound of e2, they overlap only
		 * if that bound is included.
		 */
		if (Dbl.eq(m_fVal, e2lb)) {
			return e2.isMinIncluded();
		}
		if (Dbl.eq(e2hb, m_fVal)) {
			return e2.isMaxIncluded();
		}
		return true;
	}

	/**
	 * Compare the bounds and operators of this element with the given one.
	 */
	@Override
	public boolean equals(IElement si) {
		// Equals a point-shaped interval such as [v;v], not only another ElemValue.
		return 1 == si.getMinOperator()
				&& 1 == si.getMaxOperator()
				&& Dbl.eq(m_fVal, si.getMinValue())
				&& Dbl.eq(m_fVal, si.getMaxValue());
	}

	/**
	 * @param o (which is IElement)
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof IElement && equals((IElement) o);
	}

	@Override
	public int hashCode() {
		// Truncated to int; for example 2.3 and 2.9 share a hash.
		return (int) m_fVal;
	}

	@Override
	public String toString() {
		return ParserHelp.format(m_fVal);
	}

}
