package com.array.runtime.models.base;

import com.array.runtime.IElement;
import com.array.shared.Dbl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * An element that represents an interval
 * 
 */
public class ElemInterval implements IElement, Externalizable {
	/**
	 * Lower and upper boundary operators
	 */
	private byte m_iLoOp, m_iHiOp;
	/**
	 * Lower and upper values that the element represents
	 */
	private double m_fLoLim, m_fHiLim;

	/**
	 * Number formatter for printing
	 */
	private static NumberFormat g_NF = NumberFormat.getNumberInstance(Locale.US);
	static {
		// With no grouping and no forced fraction digits, 1234.0 prints as "1234".
		g_NF.setMinimumFractionDigits(0);
		g_NF.setGroupingUsed(false);
	}

	/**
	 * Always defined for core serialization
	 */
	static final long serialVersionUID = 1;
	
	/**
	 * Don't call this one, its for serialisation
	 */
	public ElemInterval() {}
	
	/**
	 * @param iLowOp Type of lower bound.
	 * @param fLowLim Lower bound. Use NEGATIVE_INFINITY when open.
	 * @param iHiOp Type of upper bound. 
	 * @param fHiLim Upper bound. Use POSITIVE_INFINITY when open.
	 * 
	 */
	public ElemInterval(int iLowOp, double fLowLim, int iHiOp, double fHiLim) {
		//we ignore limits when op is infinity (for safety)
		if (iLowOp == OP_NOBOUND)
			fLowLim = Double.NEGATIVE_INFINITY;
		// OP_NOBOUND marks an unbounded side, and the limit is forced to infinity so that
		// comparisons using the raw values still order correctly.
		if (iHiOp == OP_NOBOUND)
			fHiLim = Double.POSITIVE_INFINITY;

		// Operators are kept as bytes: 0 excluded, 1 included, 2 unbounded.
		m_iLoOp = (byte) iLowOp;
		m_iHiOp = (byte) iHiOp;
		m_fLoLim = fLowLim;
		m_fHiLim = fHiLim;
	}

	/**
	 * Get the single value that defines this element,
	 * if the element is not a single value, return NAN 
	 */
	public double getValue() {
		if (isRange()) return Double.NaN;
		return m_fLoLim;
	}

	/**
	 * True if this is a NaN
	 */
	public boolean isNaN() {
		return false;
	}

	/**
	 * If true then this is not a single value
	 */
	@Override
	public boolean isRange() {
		// A point needs equal finite bounds with both ends included; [3;3[ counts as a range.
		return !Dbl.eq(getMinValue(), getMaxValue())
			|| !isMinFinite()
			|| !isMaxFinite()
			|| !isMinIncluded()
			|| !isMaxIncluded();
	}

	/**
	 * Get the lower bound of the value (i.e. smallest possible value)
	 */
	@Override
	public double getMinValue() {
		return m_fLoLim;
	}

	/**
	 * Get the upper bound of the value (i.e. largest possible value)
	 */
	@Override
	public double getMaxValue() {
		return m_fHiLim;
	}

	/**
	 * True if the lower bound is finite
	 *
	 */
	@Override
	public boolean isMinFinite() {
		// Only OP_NOBOUND counts as infinite, so a finite operator with an infinite limit still
		// reports a finite bound.
		return m_iLoOp != OP_NOBOUND;
	}

	/**
	 * True if the upper bound is finite
	 *
	 */
	@Override
	public boolean isMaxFinite() {
		return m_iHiOp != OP_NOBOUND;
	}

	/**
	 * True if lower bound included
	 */
	@Override
	public boolean isMinIncluded() {
		return m_iLoOp == OP_CLOSED;
	}

	/**
	 * True if upper bound is included
	 * 
	 */
	@Override
	public boolean isMaxIncluded() {
		return m_iHiOp == OP_CLOSED;
	}

	/**
	 * Operator of the lower bound
	 */
	@Override
	public int getMinOperator() {
		return m_iLoOp;
	}

	/**
	 * Operator of the upper bound
	 * 
	 */
	@Override
	public int getMaxOperator() {
		return m_iHiOp;
	}

	/**
	 * Compare the lower bound of this element with the given one.
 	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareLower(IElement elem2) {
		// An unbounded lower side sorts before every finite one, and two unbounded sides compare
		// equal.
		if (isMinFinite()) {
			if (!elem2.isMinFinite())
				return 1;
			double lb1 = getMinValue();
			double lb2 = elem2.getMinValue();
			if (Dbl.lt(lb1, lb2))
				return -1;
			if (Dbl.gt(lb1, lb2))
				return 1;
			/**
			 * Included is less than excluded
			 */
			if (m_iLoOp > elem2.getMinOperator())
				return -1;
			if (m_iLoOp < elem2.getMinOperator())
				return +1;
			return 0;
		}
		return elem2.isMinFinite() ? -1 : 0;
	}

	/**
	 * Compare the upper bound of this element with the given one.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareUpper(IElement elem2) {
		if (isMaxFinite()) {
			if (!elem2.isMaxFinite())
				return -1;
			double hb1 = getMaxValue();
			double hb2 = elem2.getMaxValue();
			if (Dbl.lt(hb1, hb2))
				return -1;
			if (Dbl.gt(hb1, hb2))
				return 1;
			/**
			 * Include is less than exclude
			 */
			if (m_iHiOp > elem2.getMaxOperator())
				return 1;
			if (m_iHiOp < elem2.getMaxOperator())
				return -1;
			return 0;
		}
		return elem2.isMaxFinite() ? 1 : 0;
	}

	/**
	 * Compares this element with the given one.
 	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(IElement elem2) {
		// Orders by lower bound first and uses the upper bound only to break ties.
		int r = compareLower(elem2);
		if (r != 0)
			return r;
		return compareUpper(elem2);
	}

	/**
	 * Check if the given element connects with this element, i.e. there are
	 * no numbers in between.
	 */
	@Override
	public boolean connected(IElement e2) {
		/*
		 * If this's upper bound is less than e2's lower one, they
		 * are not connected.
		 */
		double e1hb = getMaxValue();
		double e2lb = e2.getMinValue();
		if (Dbl.lt(e1hb, e2lb)) {
			return false;
		}
		// When the bounds touch, including either end is enough to leave no gap between them, so
		// ]1;2] and ]2;3[ are connected.
		if (Dbl.eq(e1hb, e2lb)) {
			return this.isMaxIncluded() || e2.isMinIncluded();
		}
		double e2hb = e2.getMaxValue();
		double e1lb = this.getMinValue();
		if (Dbl.lt(e2hb, e1lb)) {
			return false;
		}
		if (Dbl.eq(e2hb, e1lb)) {
			return e2.isMaxIncluded() || this.isMinIncluded();
		}
		return true;
	}

	/**
	 * @see com.array.runtime.IElement#subsetOf(com.array.runtime.IElement)
	 */
	@Override
	public boolean subsetOf(IElement superset) {
		// This is a subset when the superset's lower bound is no greater than its own and its
		// upper bound is no smaller, operators included.
		if (superset.compareLower(this) > 0)
			return false;
		if (superset.compareUpper(this) < 0)
			return false;
		return true;
	}

	/**
	 * @see com.array.runtime.IElement#overlaps(com.array.runtime.IElement)
	 */
	@Override
	public boolean overlaps(IElement e2) {
		/*
		 * If this's upper bound is less than e2's lower one, they
		 * do not overlap.
		 */
		double e1hb = getMaxValue();
		double e2lb = e2.getMinValue();
		if (Dbl.lt(e1hb, e2lb)) {
			return false;
		}
		double e2hb = e2.getMaxValue();
		double e1lb = this.getMinValue();
		if (Dbl.lt(e2hb, e1lb)) {
			return false;
		}
		/*
		 * If the upper bound of this is equal to the lower one of e2,
		 * check if it's included in both. If yes, they overlap.
		 * If not, they don't overlap. Same for the lower bound of
		 * this and the e2's upper bound 
		 */
		if (Dbl.eq(e1hb, e2lb)) {
			// Touching bounds overlap only when both include the shared point.
			return this.isMaxIncluded() && e2.isMinIncluded();
		}
		if (Dbl.eq(e2hb, e1lb)) {
			return e2.isMaxIncluded() && this.isMinIncluded();
		}
		return true;
	}

	/**
	 * Compare this element with a given one.
	 * 
	 * @param o (which is IElement)
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof IElement) {
			return equals((IElement)o);
		}
		return false;
	}

	/**
	 * Compare the bounds and operators of this element with the given one.
 	 * 
	 * @return true if this element is identical to the given one
	 */
	@Override
	public boolean equals(IElement si) {
		return m_iLoOp == si.getMinOperator()
			&& m_iHiOp == si.getMaxOperator()
			&& Dbl.eq(m_fLoLim, si.getMinValue())
			&& Dbl.eq(m_fHiLim, si.getMaxValue());
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer(20);
		try {
			// Equal bounds print as a single number, whatever the operators are.
			if (Dbl.eq(getMinValue(), getMaxValue())) {
				str.append(g_NF.format(getMinValue()));
			} else {
				switch (getMinOperator()) {
					case OP_OPEN :
						str.append("]");
						str.append(g_NF.format(getMinValue()));
						str.append(";");
						break;
					case OP_CLOSED :
						str.append("[");
						str.append(g_NF.format(getMinValue()));
						str.append(";");
						break;
					case OP_NOBOUND :
						str.append("];");
						break;
				}
				switch (getMaxOperator()) {
					case OP_OPEN :
						str.append(g_NF.format(getMaxValue()));
						str.append("[");
						break;
					case OP_CLOSED :
						str.append(g_NF.format(getMaxValue()));
						str.append("]");
						break;
					case OP_NOBOUND :
						str.append("[");
						break;
				}
			}
		} catch (Exception e) {
			str.append(e.toString());
		}
		return str.toString();
	}

	@Override
	public int hashCode() {
		// Truncated lower limit keeps the hash consistent with Dbl.eq only if Dbl.eq never treats
		// values across an integer boundary as equal.
		return (int) m_fLoLim;
	}

	@Override
	public void readExternal(ObjectInput is) throws IOException {
		// Field order must match writeExternal exactly: two operator bytes, then the low and high
		// doubles.
		m_iLoOp = is.readByte();
		m_iHiOp = is.readByte();
		m_fLoLim = is.readDouble();
		m_fHiLim = is.readDouble();
	}

	@Override
	public void writeExternal(ObjectOutput os) throws IOException {
		os.writeByte(m_iLoOp);
		os.writeByte(m_iHiOp);
		os.writeDouble(m_fLoLim);
		os.writeDouble(m_fHiLim);
	}
	
}
