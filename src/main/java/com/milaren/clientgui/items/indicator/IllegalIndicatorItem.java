/*
 * Indicator that maps the generic component's checked state to a status on each update. Only state
 * 2 gives ILLEGAL; any other value, including 0 or a negative, gives LEGAL.
 */
package com.milaren.clientgui.items.indicator;

import com.milaren.clientgui.reader.IndicatorData;
import com.milaren.clientgui.reader.StatusIndicatorData;

public class IllegalIndicatorItem extends IndicatorItem {

	public IllegalIndicatorItem(IndicatorData indicatorData) {
		super(indicatorData);
	}

	@Override
	public void update() {
		int state = getGenericComponent().checkState();
		// state 2 means illegal
		if (state == 2) {
			status.setStatus(StatusIndicatorData.StatusType.ILLEGAL);
		} else {
			status.setStatus(StatusIndicatorData.StatusType.LEGAL);
		}
	}
}
