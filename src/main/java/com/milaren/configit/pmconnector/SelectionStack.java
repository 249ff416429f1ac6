/*
 * Keeps selections in descending priority order by inserting each one at its sorted place.
 * Variables are found by a linear scan in that order. findDifferences compares two stacks by
 * variable name and value.
 */
package com.milaren.configit.pmconnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** Selections ordered by descending priority.
 *
 */
class SelectionStack {

	private List<Selection> stack = new ArrayList<Selection>();
	private LinkedHashMap<String, Selection> map = new LinkedHashMap<String, Selection>();

	/**
	 * Shallow copy: the new list holds the same Selection objects, so removing from the copy
	 * leaves the source untouched.
	 */
	public static SelectionStack copy(SelectionStack source) {
		SelectionStack copy = new SelectionStack();
		copy.stack.addAll(source.stack);
		return copy;
	}

	public void clear() {
		stack.clear();
	}

	/**
	 * Returns the first match in priority order, or null. If a variable occurs more than once, the
	 * higher-priority entry wins.
	 */
	public Selection getSelection(String varid) {
		for (Selection el : stack) {
			if (el.getVariableName().equals(varid))
				return el;
		}
		return null;
	}

	public boolean isSelected(String varId) {
		return getSelection(varId) != null;
	}

	public List<Selection> getSelections() {
		return stack;
	}

	public void addSelection(Selection selection) {
		insertInto(selection);
	}

	private void insertInto(final Selection el) {
		final int index = findFirstSelection(el.getPriority());
		stack.add(index, el);
	}

	/** Index of the first selection with a lower priority than the given one. */
	private int findFirstSelection(int priority) {
		// Equal priorities are skipped, so a new selection goes after existing ones of the same
		// priority. With priorities 5, 3, 3, 1, a new 3 lands at index 3, before the 1.
		int index = 0;
		for (final Selection e : stack) {
			if (priority > e.getPriority()) {
				return index;
			}
			index++;
		}
		return index;
	}

	/**
	 * Removal uses Selection equality, which is identity because Selection does not override
	 * equals.
	 */
	public void remove(List<Selection> conflictList) {
		stack.removeAll(conflictList);
	}

	public void remove(Selection el) {
		stack.remove(el);
	}

	/**
	 * Returns the names of variables that are present in only one stack or have different values.
	 * Names appear in scan order, first stack first and then the copy; a null argument gives an
	 * empty list. For a=1, b=2 against a=1, b=3, c=4, the first loop adds b and drops it from the
	 * copy, the second loop adds c, and the result is [b, c].
	 */
	public static List<String> findDifferences(SelectionStack selections1, SelectionStack selections2) {
		if (selections1 != null && selections2 != null) {
			final List<String> changeList = new ArrayList<>();
			SelectionStack copySelections2 = SelectionStack.copy(selections2);

			// o1 first:
			for (Selection o1 : selections1.getSelections()) {
				String varName = o1.getVariableName();
				Selection o2 = copySelections2.getSelection(varName);
				if (o2 == null) {
					changeList.add(varName);
				} else {
					if (!o1.getValue().equals(o2.getValue())) {
						changeList.add(varName);
						// Dropping the differing entry from the copy keeps the second loop from
						// listing the same name again.
						copySelections2.remove(o2);
					}
				}
			}
			// then o2:
			for (Selection o2 : copySelections2.getSelections()) {
				String varName = o2.getVariableName();
				Selection o1 = selections1.getSelection(varName);
				if (o1 == null) {
					changeList.add(varName);
				} else {
					if (!o1.getValue().equals(o2.getValue())) {
						changeList.add(varName);
					}
				}
			}
			return changeList;
		} else {
			// The empty list is fixed-size, so callers cannot add to it.
			return Arrays.asList();
		}
	}

}
