package com.array.runtime.models.base;

import com.array.shared.DateTime;

/**
 * Interval of dates whose bounds are stored as doubles and printed through DateTime as calendar
 * fields.
 */
public class ElemDate extends ElemInterval {
	/**
	 * hopefully least default date on the left
	 * i.e. if it is reached in pretty print mode it can be skipped
	 */
	private static int[] g_aDefLeft = { 0,1,1,0,0,0 };

	/**
	 * Always defined for core serialization
	 */
	static final long serialVersionUID = 1;
	
	public ElemDate() {}
	
	public ElemDate(int lowup, double low, int hiop, double hi) {
		super(lowup, low, hiop, hi);
	}
	
	public String toString() {
		StringBuffer b = new StringBuffer(20);
		try {
			int[] left;
			if (isMinFinite()) {
				DateTime dtleft = new DateTime(this.getMinValue());
				left = dtleft.get(null);
			} else {
				left = DateTime.MIN_DATE;
			}
			int[] right;
			if (isMaxFinite()) {
				DateTime dtright = new DateTime(this.getMaxValue());
				right = dtright.get(null);
			} else {
				right = DateTime.MAX_DATE;
			}
			// Day count of the left bound's month is the modulus for the day field, so a span that
			// crosses a month end wraps correctly only when it starts in that month.
			int daysinmonth = DateTime.getLastDayOfMonth(left[0], left[1]);
			int diff;
			int cl = -1;
			// Finds the single field where the bounds differ by exactly one unit with all earlier
			// fields equal; that field index becomes the print precision, so for example
			// 2020-03-01 to 2020-04-01 prints as the month alone.
			for (int i = 0; i < left.length; i++) {
				diff = right[i] - left[i];
				switch (i) {
					// Adding a multiple of the modulus before taking the remainder keeps the
					// difference non-negative when the right field is smaller, for example 1 - 12
					// = -11 becomes (36 - 11) % 12 = 1.
					case 1 : diff = (12+24+diff) % 12; break;
					case 2 : diff = (daysinmonth+daysinmonth+diff) % daysinmonth; break;
					case 3 : diff = (24+24+diff) % 24; break;
					case 4 : diff = (60+60+diff) % 60; break;
					case 5 : diff = (60+60+diff) % 60; break;
				}
				if (i == 0) {
					if (diff != 0) {
						cl = -1;
						// a whole year from Jan 1st (included) to Jan 1st (excluded)
						if (diff == 1
							&& getMinOperator() == OP_CLOSED
							&& getMaxOperator() == OP_OPEN
							&& left[1] == 1
							&& left[2] == 1
							&& left[3] == 0
							&& left[4] == 0
							&& left[5] == 0
							&& right[1] == 1
							&& right[2] == 1
							&& right[3] == 0
							&& right[4] == 0
							&& right[5] == 0)
							cl = 0;
						break;
					}
				} else if (diff > 1) {
					cl = -1;
					break;
				}
				if (diff == 1) {
					cl = i;
				}
			}
			// Trailing fields equal to the default left values are dropped from printing, so a
			// midnight bound prints as a date only.
			int cleft = 5;
			while (cleft >= 0 && left[cleft] == g_aDefLeft[cleft])
				cleft--;
			// The short form needs the left bound at the start of its period: every field after
			// cl at its default, i.e. no field after cl left after dropping the trailing ones.
			if (cl >= 0 && cleft <= cl) {
				DateTime.printDate(b, left, cl, DateTime.MAX_DATE);
				return b.toString();
			}
			int cright = 5;
			while (cright >= 0 && right[cright] == g_aDefLeft[cright])
				cright--;
			b.append(
				getMinOperator() == OP_CLOSED
					? "["
					: ("]"));
			if (isMinFinite()) {
				DateTime.printDate(b, left, cleft, DateTime.MIN_DATE);
			}
			b.append(";");
			if (isMaxFinite()) {
				DateTime.printDate(b, right, cright, DateTime.MAX_DATE);
			}
			b.append(
				getMaxOperator() == OP_CLOSED
					? "]"
					: ("["));
		} catch (Exception e) {
			// Printing never throws; the exception text ends up in the returned string.
			e.printStackTrace();
			b.append(e.toString());
		}
		return b.toString();
	}
}
