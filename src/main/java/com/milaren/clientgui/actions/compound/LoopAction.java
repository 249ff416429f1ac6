/*
 * Repeats the inherited child chain once for each group that a grouper, named by the action value,
 * forms from the current context's components. init checks that the grouper exists and sets
 * readiness to match, so an enclosing compound skips the loop when it does not. For each group,
 * execute replaces the context with one holding the original single component and that group's
 * components. It then runs all children through CompoundAction.execute.
 */
package com.milaren.clientgui.actions.compound;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.core.api.BaseComponent;
import com.milaren.exporter.dte.Group;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves groups for a specified grouper from the components in the
 * current context, and executes the sub actions for each group
 */
public class LoopAction extends CompoundAction {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.LoopAction");
	String grouperId = "";

	@Override
	public void init() {
		super.init();
		grouperId = getData().getActionValue();
		boolean existGrouper = GUIController.getInstance().getManager().getDTEController().existGrouper(grouperId);
		if (!existGrouper) {
			logger.error("No Grouper exists with id: {}", grouperId);
		}
		setReady(existGrouper);
	}

	@Override
	public void execute() {
		// Get the components
		BaseComponent component = getContext().getComponent();
		Collection<? extends BaseComponent> components = getContext().getComponentList();
		List<Group> groups = GUIController.getInstance().getManager().getDTEController().getGroups(grouperId, components);

		for (Group group : groups) {
			List<BaseComponent> groupComponents = group.getComponents();
			logger.debug(DebugController.NOTE, "Group: {} contains components: {}", group.getID(), groupComponents);

			// Important - update the context
			GUIAction.Context context = GUIAction.createContext(component, groupComponents);
			// The component and list are read once before the loop, so replacing the context here
			// does not change which components were grouped.
			setContext(context);

			// Execute all actions
			super.execute();
		}
	}
}
