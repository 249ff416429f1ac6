/*
 * Base panel for indicators. It builds one StatusShower from the item's status-indicator data,
 * places it at the origin of an XY layout sized from that data, and leaves reset, update and
 * showIllegal empty for subclasses to override.
 */
package com.milaren.clientgui.items.indicator;

import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.panels.StatusShower;
import com.milaren.clientgui.reader.IndicatorData;
import com.milaren.clientgui.reader.StatusIndicatorData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

public abstract class IndicatorItem extends DFPanelGUIItem {

	protected final StatusShower status;

	public IndicatorItem(IndicatorData itemData) {
		super(itemData);
		StatusIndicatorData siData = itemData.getStatusShowData();
		status = new StatusShower(siData);
		setLayout(new DFXYLayout(siData.width, siData.height));
		add(status, new DFXYConstraints(0, 0, -1, -1));
		// A transparent background makes the panel non-opaque, so only the status shower paints.
		if (itemData.getBGTransparent()) {
			setOpaque(false);
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void update() {
	}


	@Override
	public void showIllegal(boolean showIllegal) {
	}
}
