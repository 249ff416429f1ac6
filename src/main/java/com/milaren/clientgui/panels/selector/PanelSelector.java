package com.milaren.clientgui.panels.selector;

import com.milaren.clientgui.reader.PanelData;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Offers methods to retrieve panels ids given different requirements.
 */
public class PanelSelector {

	/**
	 * Panels are grouped per tab in insertion order, and each panel id is mapped back to the tab
	 * it was added to.
	 */
	private final PanelSelectorData data = new PanelSelectorData();
	private String defaultTab = null;

	public PanelSelector() {
	}

	public String getDefaultTab() {
		return defaultTab;
	}

	public void setDefaultTab(String tab) {
		this.defaultTab = tab;
	}

	/**
	 * @return false if the validation rejected the panel and it should be discarded
	 */
	public boolean addPanel(String toa, String panelId, String tabId, boolean alwaysShow, PanelData panelData) {
		boolean isInit = panelData.isInit();
		
		SelectionData sd = new SelectionData(panelId, toa, isInit, alwaysShow, panelData.getSelectionMode());
		
		// Init panels skip the toa check, so a tab can hold an init panel that shares a toa with
		// another panel in a conflicting mode.
		if (!isInit && !data.validateOnePanelWithGivenToaAndMultiSelectionPerTab(tabId, sd)) {
			return false;
		}
		
		data.add(sd, tabId);

		// The last init panel added sets the default tab, so a later init panel in another tab
		// replaces an earlier one.
		if (isInit) {
			setDefaultTab(tabId);
		}
		
		return true;
	}

	/**
	 * Look if a panel has the property alwaysShow and is not a multi selection panel.
	 * 
	 * @param tabId
	 *            The tab id where to search for the panel.
	 * @return The id of a show always tab/panel, or null if none was found.
	 */
	private String getShowAlwaysPanelId(String tabId) {
		// Only the first matching panel in insertion order is returned; a showAlways panel in
		// MULTI mode is never chosen here.
		for (SelectionData sd : data.getTabList(tabId)) {
			if (sd.showAlways && sd.mode != PanelData.SelectionMode.MULTI) {
				return sd.panelId;
			}
		}
		return null;
	}

	/**
	 * Find the panel with world as toa. If none was found, the default panel will be returned.
	 * 
	 * @param tabId
	 *            The tabId to search the panel.
	 * @return The panel id of a panel which targets "world".
	 */
	private String getShowOnWorldOrDefaultPanelId(String tabId) {
		List<SelectionData> list = data.getTabList(tabId);
		for (SelectionData sd : list) {
			// The match ignores case, so "World" and "WORLD" also count; a null toa on a stored
			// panel simply does not match.
			if ("world".equalsIgnoreCase(sd.toa)) {
				return sd.panelId;
			}
		}
	
		return getDefaultPanelInternal(tabId);
	}

	private String getDefaultPanelInternal(String tabId) {
		List<SelectionData> list = data.getTabList(tabId);
		for (SelectionData sd : list) {
			// The first init panel wins; without one, the earliest added panel is used, and an
			// unknown or empty tab gives null.
			if (sd.isInit) {
				return sd.panelId;
			}
		}
	
		if (list.isEmpty()) {
			return null;
		}
		else {
			return list.get(0).panelId;
		}
	}

	/**
	 * Find either:<br>
	 * - the show always panel<br>
	 * or <br>
	 * - the panel that target the world<br>
	 * or <br>
	 * - the default panel
	 * 
	 * @param tabId
	 *            The tabid where to search for the default panel
	 * @return If no panel could be found, null will be returned.
	 */
	public String getDefaultPanel(String tabId) {
		// Priority order: showAlways (non-MULTI), then a toa of "world", then init, then the first
		// panel in the tab.
		String result = getShowAlwaysPanelId(tabId);
		if (result == null) {
			result = getShowOnWorldOrDefaultPanelId(tabId);
		}
		return result;
	}

	public boolean containsTab(String tabId) {
		return data.containsTab(tabId);
	}

	public Set<String> getPanelIds() {
		return data.getPanelIds();
	}

	/**
	 * Find the tabId associated to the panel.
	 * 
	 * @param panelId
	 *            The panel id to search for.
	 * @return The tabid associated to the panel id specified.
	 */
	public String getTabId(String panelId) {
		return data.getTabid(panelId);
	}

	public Collection<String> getTabIds() {
		return data.getTabIds();
	}
}
