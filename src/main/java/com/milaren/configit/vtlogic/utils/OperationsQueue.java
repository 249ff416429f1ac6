/*
 * Collects pending user operations: set operations, at most one per variable through add and kept
 * in descending priority order, and a set of unset operations for removed variables. getOperations
 * returns both, unsets first, as a read-only snapshot.
 */
package com.milaren.configit.vtlogic.utils;

import com.velvetia.util.CollectionsExt;
import com.milaren.configit.vtlogic.api.IOperation;
import com.milaren.configit.vtlogic.api.ISelection;
import com.milaren.configit.vtlogic.serializables.VTLogicOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/// <summary>
/// User entries handling.
/// </summary>
public class OperationsQueue {

	/**
	 * Sorts higher priorities first, e.g. priorities 2, 7, 5 become 7, 5, 2.
	 */
	protected static Comparator<IOperation> priorityDescending = new Comparator<IOperation>() {
		@Override public int compare(IOperation o1, IOperation o2) {
			return Integer.compare(o2.getPriority(), o1.getPriority());
		}
	};
	protected final List<IOperation> assigns;
	protected final Set<IOperation> removals;

	/**
	 * Copies the element references into fresh collections, so later adds or removes on either
	 * queue do not affect the other.
	 */
	public static OperationsQueue copy(OperationsQueue source) {
		OperationsQueue copy = new OperationsQueue();
		copy.assigns.addAll(source.assigns);
		copy.removals.addAll(source.removals);
		return copy;
	}

	public OperationsQueue(){
		this.assigns = new ArrayList<>();
		this.removals = new HashSet<>();
	}

	public void clear() {
		assigns.clear();
		removals.clear();
	}

	/// <summary>
	/// Returns the assign operation for the variable id, or null if none.
	/// </summary>
	public IOperation getSelection(final String varId) {
		Optional<IOperation> selection =
				assigns.stream()
				.filter(s -> s.getVariableId().equals(varId)).findAny();
		return selection.isPresent() ? selection.get() : null;
	}

	/// <summary>
	/// Check if there is user assignment for specified
	/// variable id.
	/// </summary>
	public boolean isSelected(final String varId){
		return getSelection(varId) != null;
	}

	public List<ISelection> getSelections() {
		return assigns.stream().map(o -> o.getSelection()).collect(Collectors.toList());
	}

	public List<IOperation> getOperations() {
		return Collections.unmodifiableList(
				Stream.concat(removals.stream(), assigns.stream()).collect(Collectors.toList()));
	}

	public void add(ISelection selection){
		IOperation operation = VTLogicOperation.createSetOperation(selection);

		CollectionsExt.Mark<IOperation> found = CollectionsExt.firstMarkOrDefault(assigns,
				a -> a.getVariableId().equals(operation.getVariableId()));
		if (found == null){
			assigns.add(operation);
		} else {
			// A new selection wins only if its priority is at least the existing one's: an
			// existing priority 5 is replaced by 5 or 7 but kept against 3, and a replacement
			// takes the old slot.
			if (found.getElement().getPriority() <= operation.getPriority())
			{
				assigns.set(found.getIndex(), operation);
			}
		}
		// List.sort is stable, so equal priorities keep their insertion order.
		assigns.sort(priorityDescending);
	}

	/// <summary>
	/// Removes selection for the variable.
	/// </summary>
	public void remove(final String variableId){
		if (variableId == null || variableId.isEmpty()) return;
		IOperation operation = VTLogicOperation.createUnsetOperation(variableId);
		assigns.removeIf(a -> a.getVariableId().equals(operation.getVariableId()));
		// A later add for the same variable does not clear this entry, so both the unset and the
		// new set appear in getOperations.
		removals.add(operation);
	}
}
