/*
 * Indicator showing whether the complete controller reports this item's completer reference as
 * complete. Each update call checks again and sets VALID when it is complete and INVALID
 * otherwise.
 */
package com.milaren.clientgui.items.indicator;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.IndicatorData;
import com.milaren.clientgui.reader.StatusIndicatorData;
import com.milaren.core.complete.CompleteController;

public class CompleterIndicatorItem extends IndicatorItem {
	private String completerRef;

	public CompleterIndicatorItem(IndicatorData indicatorData) {
		super(indicatorData);
		completerRef = indicatorData.getCompleterRef();
	}

	@Override
	public void update() {
		CompleteController completeController = GUIController.getInstance().getManager().getCompleteController();
		// The controller is looked up again on every update rather than cached.
		if (!completeController.isComplete(completerRef)) {
			status.setStatus(StatusIndicatorData.StatusType.INVALID);
		} else {
			status.setStatus(StatusIndicatorData.StatusType.VALID);
		}
	}
}
