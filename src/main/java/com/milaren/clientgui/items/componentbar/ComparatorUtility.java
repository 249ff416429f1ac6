package com.milaren.clientgui.items.componentbar;

import com.milaren.clientgui.items.selectionbar.ISelectionBarModel;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateCollator;
import com.milaren.util.StringNumberComparator;

import java.util.Comparator;

import javax.swing.JButton;

/**
 * Comparators that order the buttons of a bar by the sort value each button holds in its client
 * property "pos". Buttons without a sort value come last.
 */
public final class ComparatorUtility {

	private ComparatorUtility() {
	}

	private static Object sortValue(JButton button) {
		return button.getClientProperty(ISelectionBarModel.SORT_PROPERTY);
	}

	/**
	 * Orders by a number: the positions of the buttons, or the first number in a text.
	 */
	public static class NumberComparator implements Comparator<JButton> {
		private final StringNumberComparator textComparator = new StringNumberComparator();

		@Override
		public int compare(JButton b1, JButton b2) {
			Object v1 = sortValue(b1);
			Object v2 = sortValue(b2);
			if (v1 == null || v2 == null) {
				return nullsLast(v1, v2);
			}
			if (v1 instanceof Number && v2 instanceof Number) {
				return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
			}
			return textComparator.compare(v1.toString(), v2.toString());
		}
	}

	/**
	 * Orders by text, ignoring case.
	 */
	public static class StringComparator implements Comparator<JButton> {
		@Override
		public int compare(JButton b1, JButton b2) {
			Object v1 = sortValue(b1);
			Object v2 = sortValue(b2);
			if (v1 == null || v2 == null) {
				return nullsLast(v1, v2);
			}
			return v1.toString().compareToIgnoreCase(v2.toString());
		}
	}

	/**
	 * Orders by state values: numbers by value, booleans false first, other values by id.
	 */
	public static class StateValueComparator implements Comparator<JButton> {
		@Override
		public int compare(JButton b1, JButton b2) {
			Object v1 = sortValue(b1);
			Object v2 = sortValue(b2);
			if (!(v1 instanceof StateValue) || !(v2 instanceof StateValue)) {
				return nullsLast(v1 instanceof StateValue ? v1 : null, v2 instanceof StateValue ? v2 : null);
			}
			return StateCollator.compare((StateValue) v1, (StateValue) v2);
		}
	}

	private static int nullsLast(Object v1, Object v2) {
		if (v1 == null && v2 == null) {
			return 0;
		}
		return v1 == null ? 1 : -1;
	}
}
