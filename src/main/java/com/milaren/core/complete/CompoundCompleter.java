/*
 * Runs other completers, named by id in the list "completers", through the manager's
 * CompleteController, in list order. Each one's result is copied into this completer's messages.
 * An id that is this completer's own or that the controller does not know gives an error, and the
 * run goes on.
 */
package com.milaren.core.complete;

import java.util.Collections;
import java.util.List;

/**
 * Runs the completers in the list "completers" (their ids), in that order, and takes their
 * messages; complete when all of them are.
 */
public class CompoundCompleter extends Complete {

	private static final String LIST_COMPLETERS = "completers";

	/**
	 * Empty unless init() finds the list, so both runs then return true with no messages.
	 */
	private List<String> ids = Collections.emptyList();

	@Override
	protected void init() {
		if (getData().existList(LIST_COMPLETERS))
			ids = getData().getListAsStrings(LIST_COMPLETERS);
	}

	@Override
	public boolean isComplete() {
		CompleteController controller = getManager().getCompleteController();
		boolean complete = true;
		for (String id : ids) {
			// Naming itself would re-enter this same loop, so its own id is reported like an
			// unknown one.
			if (id.equals(getID()) || !controller.exist(id)) {
				addMessage("unknown completer '" + id + "'", Severity.ERROR);
				complete = false;
				continue;
			}
			// Uses &= so every listed completer still runs after one fails; with ids [a, b] and a
			// false, b runs and both results are kept.
			complete &= controller.isComplete(id);
			addMessages(controller.getResult(id));
		}
		return complete;
	}

	@Override
	public boolean doComplete() {
		CompleteController controller = getManager().getCompleteController();
		boolean complete = true;
		for (String id : ids) {
			if (id.equals(getID()) || !controller.exist(id)) {
				addMessage("unknown completer '" + id + "'", Severity.ERROR);
				complete = false;
				continue;
			}
			// A completer that cannot complete is only checked, so it still counts toward the
			// result.
			if (controller.doCompleteSupported(id))
				complete &= controller.doComplete(id);
			else
				complete &= controller.isComplete(id);
			addMessages(controller.getResult(id));
		}
		return complete;
	}

	@Override
	public boolean isCompleteSupported() {
		return true;
	}

	@Override
	public boolean doCompleteSupported() {
		return true;
	}
}
