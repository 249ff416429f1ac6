package com.milaren.clientgui.items.button;

import com.milaren.clientgui.actions.ActionManager;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.api.BaseComponent;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Button that runs a named GUI action; a toggle button may carry a second action that runs when
 * the button is switched off ("true").
 */
public class ButtonRunAction extends ItemButton {

	private final static Logger logger = LoggerFactory
			.getLogger("com.milaren.clientgui.items.button.ButtonRunAction");

	private final GUIAction guiAction;
	private GUIAction action_off;

	public ButtonRunAction(final ButtonData data, final ActionManager actionManager) {
		super(data);

		guiAction = actionManager.getAction(data.getAction());
		if (data.isToogle()) {
			if (data.getActionOff() == null) {
				logger.warn("Button '" + data.getID()
						+ "' is a toggle button, but has no off-action.");
			} else {
				action_off = actionManager.getAction(data.getActionOff());
			}
		}
	}

	@Override
	public void buttonActivated(final ActionEvent e) {
		GUIAction actionToExecute = guiAction;
		// A toggle fires "true" when switched off; without an off-action the main action runs for
		// both states.
		if ("true".equals(e.getActionCommand()) && action_off != null) {
			actionToExecute = action_off;
		}

		// The context is refreshed on every click so the action targets the component current at
		// click time.
		updateGuiActionContext();

		if (actionToExecute.isReady()) {
			actionToExecute.getSwingActionWrapper().actionPerformed(e);
		} else {
			logger.error("Clicked button, but gui action wasn't ready. Action not performed.");
		}
	}

	@Override
	public void reset() {
	}

	@Override
	protected boolean disableOnOther() {
		// Context must be set before isReady, since readiness is judged against the current
		// component.
		updateGuiActionContext();
		return !guiAction.isReady();
	}

	private void updateGuiActionContext() {
		// set then new action context for the action
		final BaseComponent comp = getGenericComponent();
		final GUIAction.Context context = GUIAction.createContext(comp);
		guiAction.setContext(context);
		if (action_off != null)
			action_off.setContext(context);
	}
}
