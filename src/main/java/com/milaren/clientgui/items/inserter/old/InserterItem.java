/*
 * Deprecated panel item that hosts an insert menu. It builds InserterLogic from the item's menu
 * data, creates the menu through InsertMenuFactory, and then forwards GUI events and sensor picks
 * from the GUIController to that logic. The start of a user action puts the logic to sleep and its
 * stop wakes it. While asleep, every other event and every sensor pick is dropped.
 */
package com.milaren.clientgui.items.inserter.old;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.SensorListener;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.reader.GUIInserterMenuData;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.InserterData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

@Deprecated
public class InserterItem extends DFPanelVarItem implements DFGUI, SensorListener {
	private final InserterLogic logic;
	private InsertMenu insertmenu;
	
	public InserterItem(GUIItemData itemData) {
		super(itemData);
		// The cast requires the item data to be InserterData.
		InserterData data = (InserterData) itemData;	
		
		GUIInserterMenuData menudata = data.getMenuData();
		
		// Create the unit logic
		logic = new InserterLogic(menudata);
		
		initGui(menudata);
	}
	
	private void initGui(GUIInserterMenuData data) {
		// The menu is placed at the panel origin at its own size. Enabled items are updated once
		// before any listener is attached.
		insertmenu = InsertMenuFactory.create(data, logic);
		setLayout(new DFXYLayout());
		add(insertmenu, new DFXYConstraints(0,0,insertmenu.getWidth(),insertmenu.getHeight()));
		
		logic.updateEnabledItems(insertmenu);
		
		setupListeners();
	}
	
	private void setupListeners()
	{
		// Called before this item registers with the controller, so the logic can bring the menu
		// up to date for events fired earlier.
		logic.handleMissedEvent(insertmenu);
		GUIController.getInstance().addGUIListener(this);
		GUIController.getInstance().addSensorListener(this);
	}
	
	@Override
	public void eventFired(int event, Object obj){
		// User actions in any other state fall through to the sleep check below.
		if(event == DFGUI.DFGUI_USERACTION){
			UserAction ua = (UserAction) obj;
			if(ua.state == UserAction.STATE_START){
				logic.sleep(insertmenu);
				return;
			}else if(ua.state == UserAction.STATE_STOP){
				logic.wakeup(insertmenu);
				return;
			}
		}
		
		
		if(logic.isSleeping()){
			return;
		}
		
		// No current component and cleanup both turn on free mode, and cleanup also resets
		// open/close. A new current component updates the logic and then the enabled items. System
		// start sets insert mode, and a removal turns on free mode only when no component is
		// current.
		if (event == DFGUI.DFGUI_NO_CURRENT) {
			logic.turnOnFree(insertmenu);
		} else if (event == DFGUI.DFGUI_NEW_CURRENT) {
			BaseComponent cs = (BaseComponent) obj;
			
			logic.handleNewCurrentEvent(cs);
			
			logic.updateEnabledItems(insertmenu);
		} else if (event == DFGUI.DFGUI_CLEANUP) {
			logic.turnOnFree(insertmenu);
			
			insertmenu.setDefaultOpenClose();
		} else if(event == DFGUI.SYSTEM_STARTED) {
			logic.initInsertMode();
		
		} else if (event == DFGUI.DFGUI_COMPONENT_REMOVED) {
			if (GUIController.getInstance().getCurrentComponent() == null) {
				logic.turnOnFree(insertmenu);
			}
		}
	}

	
	@Override
	public void cleanUp() {
		// Removes the sensor registration, then lets the parent clean up.
		GUIController.getInstance().removeSensorListener(this);
		super.cleanUp();
	}

	@Override
	protected void showIllegal(boolean illegal) {}
	
	@Override
	public void doSetEnabledOnItem(boolean enable){}
	
	@Override
	public void update(){
	}
	
	@Override
	public void sensorPicked(String control) {
		if(logic.isSleeping()){
			return;
		}
		logic.handleSensorPickEvent(insertmenu, control);	
	}

}
