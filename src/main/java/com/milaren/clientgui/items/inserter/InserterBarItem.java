/*
 * Panel item that hosts a BarComponent whose tabs and buttons come from an InserterBarModel, sized
 * to the layout's width and height. The item listens for sensor events from construction until
 * cleanUp. On update it enables the model unless multi-selection mode is on, rebuilds the model
 * for the current component and repaints.
 */
package com.milaren.clientgui.items.inserter;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.SensorListener;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.items.componentbar.BarComponent;
import com.milaren.clientgui.reader.InserterBarData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Dimension;

public class InserterBarItem extends DFPanelVarItem implements SensorListener {
	private final BarComponent insertmenu;

	private final InserterBarModel inserterBarModel;

	public InserterBarItem(final InserterBarData itemData) {
		super(itemData);
		inserterBarModel = new InserterBarModel(this, itemData);
		insertmenu = new BarComponent(itemData, inserterBarModel);
		setLayout(new DFXYLayout());
		Dimension preferredSize = new Dimension(itemData.getLayout().getWidth(), itemData.getLayout().getHeight());
		setSize(preferredSize);
		add(insertmenu, new DFXYConstraints(0, 0, itemData.getLayout().getWidth(), itemData.getLayout().getHeight()));

		// Register Inserterbar as a listener to sensorEvents:
		GUIController.getInstance().addSensorListener(this);
	}

	@Override
	public void doSetEnabledOnItem(final boolean flag) {
	}

	@Override
	public void cleanUp() {
		// Undoes the registration made in the constructor, so the controller stops sending sensor
		// events to a disposed item.
		GUIController.getInstance().removeSensorListener(this);
		super.cleanUp();
	}


	@Override
	protected void showIllegal(final boolean illegal) {
	}


	@Override
	public void update() {
		// The enabled flag is set before update, so the tab turn-on inside update already sees
		// whether multi-selection mode is active.
		inserterBarModel.setEnabled(!GUIController.getInstance().isInMultiSelectionMode());
		inserterBarModel.update(getGenericComponent());
		insertmenu.repaint();
	}

	/**
	 * Sensor has been clicked
	 *
	 * @param control
	 */
	@Override
	public void sensorPicked(final String control) {
		// Sensor picks are ignored while the bar is not on screen, so a hidden inserter does not
		// rebuild or repaint its tabs.
		if(!isShowing()){
			return;
		}
		inserterBarModel.sensorPicked(control);
		insertmenu.repaint();
	}
}
