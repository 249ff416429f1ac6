package com.milaren.clientgui.items.inserter.old;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIInserterMenuData;
import com.milaren.core.TOAMatcher;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.custom.InsertFreeControl;
import com.milaren.util.debug.DebugController;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides which menu items an insert menu enables and which state control a clicked item id is set
 * on. It works in one of three modes: sub component, sensor or free.
 */
class InserterLogic {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.inserter.InserterLogic");

	private static final String TABLE_INSERT_VAR = "insertvar";

	protected static final int MODE_SUBCOMP=0;
	protected static final int MODE_SENSOR=1;
	protected static final int MODE_FREE=2;

	protected int mode = MODE_FREE;

	/**
	 * Volatile because itemClicked sets sleep through events fired from a background worker while
	 * the event thread reads it.
	 */
	protected volatile boolean sleep = false;
	protected StateControl curControl;
	/**
	 * Maps each control to the item ids enabled for it, so findInsertControl can map a clicked id
	 * back to its control in sub component mode. Set to null by cleanUp, so no method may be
	 * called after it.
	 */
	protected Map<StateControl,List<String>> legals = new HashMap<>();
	private final List<String> usesSensorBalls;

	private final String freeVariableId;
	protected BaseComponent curComponent;

	private static final String SENSORLIST_ID = "ComponentWithSensor";
	private final TOAMatcher insertvarMatcher;

	public InserterLogic(GUIInserterMenuData data) {
		super();
		freeVariableId = data.freevar;

		insertvarMatcher = initMatcher(data.getExtradata());
		usesSensorBalls = initComponentWithSensorList();
		initInsertMode();
	}
	/**
	 * called before destruction
	 */
	public void cleanUp() {
		if( legals!=null ) {
			legals.clear();
			legals=null;
		}
	}

	private TOAMatcher initMatcher(Dataset data) {
		if (data!=null && data.existTable(TABLE_INSERT_VAR)) {
			return new TOAMatcher(data.getTableAsMap(TABLE_INSERT_VAR));
		}
		// With no insertvar table, tryMatch on this matcher is expected to yield null, so
		// turnOnLegals falls back to scanning every public control.
		return new TOAMatcher(); // empty matcher
	}

	/**
	 * returns all components which use sensor balls
	 */
	private List<String> initComponentWithSensorList() {
		if (GUIController.getInstance().getGUIDataset().existList(SENSORLIST_ID)) {
			return GUIController.getInstance().getGUIDataset().getListAsStrings(SENSORLIST_ID);
		}
		return Collections.emptyList();
	}

	/**
	 * Goes through the global inserter state that may have been missed
	 * and updates it if needed.
	 */
	public void handleMissedEvent(InsertMenu insertmenu) {
		// Events fired before the listeners were registered are lost, so the mode is recomputed
		// from the controller's current component. Only sub component mode needs a menu refresh
		// here.
		initInsertMode();
		// current insert mode is already set here inside initInsertMode();
		if( mode==MODE_SUBCOMP ) {
			handleNewCurrentEvent(GUIController.getInstance().getCurrentComponent());
			updateEnabledItems(insertmenu);
		}
	}

	/**
	 * Sets the insert mode from the current component.
	 */
	public void initInsertMode() {
		BaseComponent cc = GUIController.getInstance().getCurrentComponent();
		// A null current component or the world both mean free mode. curComponent is left
		// unchanged in that case.
		if( cc!=null && !cc.isWorld() ) {
			mode = MODE_SUBCOMP;
			curComponent = cc;
			return;
		}
		mode = MODE_FREE;
	}

	protected StateVar updateFreeVariable() {
		// find the variable 
		// make sure free var is always from world, not component!
		StateVar freeVariable = GUIController.getInstance().getConfigurationAPI().getWorldComponent().getStateVector().getVar(freeVariableId);
		// Both checks only log. A value of the wrong type is still returned, and callers test its
		// type themselves.
		if (freeVariable==null) {
			logger.error("Free variable: {} not found in world!", freeVariableId);
		}
		if (!(freeVariable instanceof InsertFreeControl)) {
			logger.error("assigned 'insert variable' is not of type 'insertfree' as expected.");
		}
		return freeVariable;
	}

	/**
	 * Insert the component: user clicked on the free/insert button
	 */
	public void freeClicked(InsertMenu insertmenu) {
		turnOnFree(insertmenu);
		GUIController.getInstance().getManager().getWorld().setMode("insertcursor", (byte) 1);
	}

	/**
	 * Turns on the free variable and gets the legal values.
	 */
	public void turnOnFree(InsertMenu insertmenu) {
		StateVar freeVariable = updateFreeVariable();
		if (freeVariable==null) return;
		insertmenu.disableAllItems();

		Collection<StateValue> legalValues = freeVariable.getLegalValues();
		// With no legal values the menu stays fully disabled and the mode is not changed.
		if (legalValues.isEmpty()) {
			logger.warn("free variable legal values is empty");
		} else {
			insertmenu.enableItems(valuesToStrings(legalValues));
			mode=MODE_FREE;
		}
	}


	/**
	 * An insert menu item was pressed. The value is set in a background worker,
	 * outside the AWT event thread, with the menu put to sleep meanwhile.
	 */
	public void itemClicked(final ActionEvent e) {
		// Clicks are dropped while a previous insert is still running.
		if( sleep ) {
			logger.trace(DebugController.MARK, "sleeping. Doing nothing.");
			return;
		} 

		final String id = e.getActionCommand();
		SimpleSwingWorker doit = new SimpleSwingWorker() {
			@Override
			protected Void doInBackground() {
				// user action event, state 1: sleep
				final UserAction ua = new UserAction(UserAction.TYPE_INSERTING,UserAction.STATE_START,InserterLogic.this,e.getActionCommand());
				GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION,ua);
				StateControl ctr = findInsertControl(id);
				if (ctr!=null) {
					ctr.setValue(id);
				} else {
					// With no matching control, a direct insert happens only in free mode. In the
					// other modes the click is ignored.
					if (mode==MODE_FREE) {
						GUIController.getInstance().getConfigurationAPI().insertComponent(id);
					}
				}

				// user action event, state 2: wake up
				final UserAction u = new UserAction(UserAction.TYPE_INSERTING,UserAction.STATE_STOP,InserterLogic.this,"");
				GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION,u);
				return null;
			}
		};
		doit.execute();
	}

	/**
	 * Finds the StateControl this item should be set on. null if none.
	 */
	StateControl findInsertControl(String itemid) {
		if( mode==MODE_FREE ) {
			StateVar freeVariable = updateFreeVariable();
			if (freeVariable instanceof InsertFreeControl) {
				return freeVariable;
			}            
		} else if( mode==MODE_SENSOR ) {
			if( curControl!=null ) {
				return curControl;
			} else {
				logger.error("no current role selected. Should be possible!");
			}
		} else if( mode==MODE_SUBCOMP ) {
			// If an id appears on several controls, the first entry the HashMap yields wins, so
			// the order is not fixed.
			for (Map.Entry<StateControl,List<String>> each : legals.entrySet()) {
				StateControl s = each.getKey();
				List<String> values = each.getValue();
				if( values.contains(itemid) ) {
					return s;
				}
			}
		} 
		return null;
	}

	/**
	 * Updates the menu when current is changed.
	 */
	public void handleNewCurrentEvent(BaseComponent comp) {
		// The mode is updated even while sleeping, so wakeup acts on the latest mode. curComponent
		// is left unchanged.
		if( comp.isWorld() ) {
			mode=MODE_FREE;
		} else if( comp!=curComponent || mode!=MODE_SENSOR ) {
			mode=MODE_SUBCOMP;
		}
		if( sleep ) {
			return; // dont handle it now. maybe later.
		}
		// The check compares by identity, so an equal but distinct component is treated as a
		// change.
		if( curComponent!=null && curComponent==comp ) {
			return; // no change in component
		} 
		curComponent = comp;
		// The previous role belongs to the old component and must not be reused. Sensor mode then
		// waits for handleSensorPickEvent to set a new one.
		curControl = null;

		if( usesSensors(comp) ) {
			// no update list now!
			// first make sure we select some role. maybe we have already selected one. if not, do nothing.
			mode=MODE_SENSOR;
			logger.trace(DebugController.MARK, "{} uses sensor balls. So do not update menu - wait until ball picked", comp);
		} else {
			logger.trace(DebugController.MARK, "{} does not use sensor balls. So update menu", comp);
		}
	}


	/**
	 * called the sensorball is picked up.
	 */
	public void handleSensorPickEvent(InsertMenu insertmenu, String control) {
		if( sleep ) {
			return;
		}
		mode = MODE_SENSOR; // is already but just in case....
		insertmenu.disableAllItems();
		curComponent = GUIController.getInstance().getCurrentComponent();
		// The name is looked up first as a control and then as a variable.
		curControl = curComponent.getStateVector().getControl(control);
		if( curControl==null ) {
			curControl = curComponent.getStateVector().getVar(control);
		}
		if (curControl==null) {
			logger.error("Error in sensor ball event. Control/Var not found: {} on comp: {}", control, curComponent);
			return;
		}
		updateEnabledItems(insertmenu);
	}
	// helpers
	private boolean usesSensors( BaseComponent comp ) {
		return usesSensorBalls.contains(comp.getTypeID());
	}

	/**
	 * Sets this menu to "sleep", ie. disables all events.
	 */
	public void sleep(InsertMenu insertmenu) {
		sleep = true;
		insertmenu.disableAllItems();
	}

	/**
	 * Wakes the menu up in a current state
	 */
	public void wakeup(InsertMenu insertmenu) {
		sleep = false;
		// in any case, update also current component
		BaseComponent currentComponent = GUIController.getInstance().getCurrentComponent();
		// Current-component events that arrived during sleep were skipped past the identity check,
		// so a change is caught here. Either way the menu is rebuilt, because sleep disabled all
		// items.
		if( currentComponent==null ) {
			initInsertMode();
		} else if( currentComponent!=curComponent ) {
			handleNewCurrentEvent(currentComponent);
		}
		updateEnabledItems(insertmenu);
	}


	// Really update the list of available items
	public void updateEnabledItems(InsertMenu insertmenu) {
		if (mode==MODE_FREE) {
			turnOnFree(insertmenu);
		} else if( mode==MODE_SUBCOMP ) {
			insertmenu.disableAllItems();
			// The map is rebuilt together with the enabled items so that findInsertControl only
			// sees ids that are shown.
			legals.clear();
			turnOnLegals(insertmenu);
		} else if( mode==MODE_SENSOR ) {
			insertmenu.disableAllItems();
			legals.clear();
			if( curControl!=null ) { // not needed, but just in case...
				turnOnLegals(insertmenu,curControl);
			}
		}
	}

	/**
	 * enable subcomponent legal values, when not picked up by a sensor ball
	 */
	private void turnOnLegals(InsertMenu insertmenu) {
		String insertvarid = insertvarMatcher.tryMatch(curComponent);
		if( insertvarid!=null ) {
			// When the matcher names an insert variable, only that control is used, even if it is
			// missing. Otherwise every public control whose value type is a component is used.
			if (curComponent.getStateVector().isAvailable(insertvarid)) {
				StateControl ctr = curComponent.getStateVector().getControl(insertvarid);
				turnOnLegals(insertmenu, ctr);
			} else {
				logger.error("specified insertvar '{}' not found on : {}", insertvarid, curComponent);
			}
			return;
		}

		Collection<StateControl> v = curComponent.getStateVector().getPublicList();
		for (StateControl ctr : v) {
			// the value type is checked, not the name
			if (ctr.getValueType()==StateConstants.ValueType.VAL_COMPONENT) {
				turnOnLegals(insertmenu, ctr);
			}
		}
	}

	/**
	 * Sets the menu items enabled that insert on the specified control.
	 */
	private void turnOnLegals(InsertMenu insertmenu, StateControl cursc) {
		// Only insert-free controls, or controls whose value is currently none, offer items. A
		// slot that is already filled contributes nothing.
		if (cursc instanceof InsertFreeControl || cursc.isNone()==true) {
			// Just check if the value is none or an insertable component
			List<String> legalV = valuesToStrings(cursc.getLegalValues());
			insertmenu.enableItems(legalV);
			legals.put(cursc,legalV);
		}
	}

	/**
	 * @return is the logic sleeping, a subclass may wish to ignore unnecessary events
	 */
	public boolean isSleeping() {
		return sleep;
	}
	// helper

	protected List<String> valuesToStrings(Collection<StateValue> values) {
		if (values==null) {
			return Collections.emptyList();
		}
		List<String> ret = new ArrayList<String>(values.size());
		for (StateValue s : values) {
			ret.add(s.getID());
		}
		return ret;
	}
}
