/*
 * Works out which insert buttons are enabled and runs an insertion when one is clicked. It keeps
 * the current component, set through handleNewCurrentEvent, and the last LegalMap taken from the
 * LegalFinderProvider. Each update first disables every tab, then fetches a fresh map and turns
 * tabs on from it, but only while enabled is true. itemClicked looks up the control in that last
 * map, so the result depends on the most recent update call.
 */
package com.milaren.clientgui.items.inserter;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.componentbar.BarComponentTab;
import com.milaren.clientgui.reader.InserterBarData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.legal.LegalFinderProvider;
import com.milaren.core.state.legal.LegalMap;
import com.milaren.util.debug.DebugController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the logic of selecting and inserting. Actual insertion to model does not happen here, this class
 * only finds the appropriate handler
 */
public class InserterBarLogic {
	private static final Logger logger = LoggerFactory.getLogger(InserterBarLogic.class.getName());

	private final LegalFinderProvider legalFinderProvider;

	/**
	 * Starts empty, so a click before any update finds no control and is logged instead of
	 * inserted.
	 */
	private LegalMap legals = LegalMap.emptyMap();

	private BaseComponent currentComponent;

	/**
	 * Defaults to false, so tabs stay disabled until setEnabled(true) is called.
	 */
	private boolean enabled;

	public InserterBarLogic(final InserterBarData itemData) {
		this.legalFinderProvider = new LegalFinderProvider(itemData.getExtradata());
	}

	public void handleNewCurrentEvent(final BaseComponent comp) {
		this.currentComponent = comp;
	}

	public LegalMap getAllLegals() {
		// Only logs the missing component; the provider is still asked for a map with a null
		// component.
		if (currentComponent == null) {
			logger.error(DebugController.DEV, "Could not get LegalMap because component was not set");
		}

		return legalFinderProvider.getInsertMap(currentComponent);
	}

	public void updateEnabledItems(final List<BarComponentTab> tabs) {
		// Disabling first means any button missing from the new map ends up disabled, even when
		// turnOn is skipped.
		turnOffAll(tabs);
		legals = legalFinderProvider.getInsertMap(currentComponent);
		turnOn(tabs);
	}

	public void updateEnabledItemsForSensor(final String control, final List<BarComponentTab> tabs) {
		turnOffAll(tabs);
		// Same as updateEnabledItems, except the map is narrowed by the picked sensor control.
		legals = legalFinderProvider.getInsertMap(currentComponent, control);
		turnOn(tabs);


	}

	private void turnOn(final List<BarComponentTab> tabs) {
		if (enabled) {// only turnOn if enabled
			for (BarComponentTab tab : tabs) {
				tab.turnOn(legals);
			}
		}
	}

	private void turnOffAll(final List<BarComponentTab> tabs) {
		for (BarComponentTab tab : tabs) {
			tab.disableAll();
		}
	}

	/**
	 * component clicked in insert menu
	 *
	 * @param id
	 */
	public void itemClicked(final String id) {
		StateControl ctr = findInsertControl(id);
		if (ctr == null) {
			logger.error("no appropriate insertcontrol or role found to insert {}", id);
			return;
		}
		// @see UserAction documentation for info regarding this undo structure
		UserAction ua = new UserAction(UserAction.TYPE_INSERTING, UserAction.STATE_START, this, id);
		// A start event is fired before setValue and a stop event after it, so listeners can treat
		// the value change as one inserting action.
		GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
		ctr.setValue(id);
		UserAction u = new UserAction(UserAction.TYPE_INSERTING, UserAction.STATE_STOP, this, "");
		GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, u);
	}

	private StateControl findInsertControl(final String itemid) {
		return legals.findFirstControl(itemid);
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
}
