package com.milaren.clientgui.panels.selector;

import com.milaren.clientgui.reader.PanelData;

/**
 * This is an immutable snapshot of the selection attributes of one panel, used to validate a panel
 * and to choose the default panel of a tab.
 */
class SelectionData {	
	
	protected final String panelId;
	protected final String toa;
	protected final boolean isInit;
	protected final boolean showAlways;
	protected final PanelData.SelectionMode mode;
	
	/**
	 * Values for toa and panelid are mandatory.
	 * 
	 * @param panelId
	 * @param toa
	 * @param isInit
	 * @param showAlways
	 * @param mode
	 */
	SelectionData(String panelId, String toa, boolean isInit, boolean showAlways, PanelData.SelectionMode mode) {
		this.panelId = panelId;
		this.toa = toa;
		this.isInit = isInit;
		this.showAlways = showAlways;
		this.mode = mode;
	}

}
