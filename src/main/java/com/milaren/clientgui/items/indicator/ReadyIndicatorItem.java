/*
 * Indicator whose status shower is registered as a status listener on the GUI controller, so it
 * keeps the empty inherited update.
 */
package com.milaren.clientgui.items.indicator;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.IndicatorData;

public class ReadyIndicatorItem extends IndicatorItem {

	public ReadyIndicatorItem(IndicatorData indicatorData) {
		super(indicatorData);
		GUIController.getInstance().addStatusListener(status);
	}	
}
