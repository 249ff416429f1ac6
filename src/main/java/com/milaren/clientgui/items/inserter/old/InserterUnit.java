package com.milaren.clientgui.items.inserter.old;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.SensorListener;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIInserterMenuData;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.units.GUIUnit;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

/**
 * The GUI unit that hosts an InsertMenu and forwards controller and sensor events to
 * InserterLogic.
 */
public class InserterUnit extends GUIUnit implements SensorListener {

	private InsertMenu insertmenu; // the component
	private final InserterLogic logic;

	public InserterUnit(GUIUnitData data) {
		super(data);
		logic = new InserterLogic(data.getMenuData());
	}

	@Override
	public void cleanUp() {
		logic.cleanUp();
		// The menu is null if init never ran.
		if( insertmenu!=null ) {
			insertmenu.destroy();
		}
		GUIController.getInstance().removeGUIListener(this);
		GUIController.getInstance().removeSensorListener(this);
		removeAll();
	}

	/**
	 * Loads the panel
	 */
	@Override
	public void init() {
		initGUI(getUnitData());
	}

	/**
	 * Create the menu items.
	 */
	private void initGUI(GUIUnitData data) {
		GUIInserterMenuData menudata = data.getMenuData();
		setSize(menudata.menuWidth,menudata.menuHeight);
		setBackground(menudata.backgroundColor);
		setLayout(new DFXYLayout());
		insertmenu = InsertMenuFactory.create(menudata, logic);
		add(insertmenu,new DFXYConstraints(0,0,insertmenu.getWidth(),insertmenu.getHeight()));
		// The menu must exist before listeners are added, because events call into insertmenu.
		logic.updateEnabledItems(insertmenu);
		setupListeners();
	}

	private void setupListeners() {
		logic.handleMissedEvent(insertmenu);
		// listen to current component
		GUIController.getInstance().addGUIListener(this);
		GUIController.getInstance().addSensorListener(this);
	}

	/**
	 * Event from the GUI. Updates the insert menu when current component is changed.
	 */
	@Override
	public void eventFired(int event, Object obj) {
		// Sleep and wake events are handled even while sleeping. All other events are dropped
		// until wakeup rebuilds the menu.
		if (event==DFGUI.DFGUI_USERACTION) { // user action
			UserAction ua = (UserAction)obj;
			if( ua.state == UserAction.STATE_START ) {
				logic.sleep(insertmenu);
			} else if( ua.state == UserAction.STATE_STOP ) {
				logic.wakeup(insertmenu);
			} 
			return;
		}
		// do nothing on other events, if sleeping!
		if( logic.isSleeping() ) {
			return;
		}
		if (event==DFGUI.DFGUI_NO_CURRENT) {
			logic.turnOnFree(insertmenu); // show legal values. Free might change anyway
		} else if (event==DFGUI.DFGUI_NEW_CURRENT) {
			// handle sensors etc.
			BaseComponent cs = (BaseComponent)obj;
			logic.handleNewCurrentEvent(cs);
			logic.updateEnabledItems(insertmenu);
		} else if (event==DFGUI.DFGUI_CLEANUP) {
			logic.turnOnFree(insertmenu);
			// set menu to its default open/close state
			insertmenu.setDefaultOpenClose(); 
		} else if (event==DFGUI.SYSTEM_STARTED) {
			logic.initInsertMode();
		} else if (event==DFGUI.DFGUI_COMPONENT_REMOVED) {
			// with no current component, show the free values again
			if( GUIController.getInstance().getCurrentComponent()==null ) {
				logic.turnOnFree(insertmenu);
			}
		}
	}

	/**
	 * sensor ball was picked.
	 */
	@Override
	public void sensorPicked(String control) {
		// The sensor pick is dropped during sleep and is not replayed on wakeup.
		if( logic.isSleeping() ) {
			return ;
		}
		logic.handleSensorPickEvent(insertmenu,control);
	}
}
