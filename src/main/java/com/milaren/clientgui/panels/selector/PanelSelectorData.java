package com.milaren.clientgui.panels.selector;

import com.milaren.clientgui.reader.PanelData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PanelSelectorData {

	private static final Logger logger = LoggerFactory.getLogger(PanelSelectorData.class.getName());

	/**
	 * Each tab maps to its panels in the order they were added.
	 */
	private final Map<String, List<SelectionData>> tabsData = new HashMap<String, List<SelectionData>>();
	/**
	 * Maps panel id to tab id; adding the same panel id again moves the mapping to the latest tab,
	 * while the panel stays listed in the earlier tab too.
	 */
	private final Map<String, String> panelsData = new HashMap<String, String>();

	void add(SelectionData sd, String tabId) {		
		List<SelectionData> list = tabsData.get(tabId);
		if (list == null) {
			list = new ArrayList<SelectionData>();
			tabsData.put(tabId, list);
		}
		list.add(sd);
		
		panelsData.put(sd.panelId, tabId);
	}
	
	/**
	 * A panel is rejected when the tab already holds a panel with the same toa and a conflicting selection mode.
	 * 
	 * @param tabId The tab to validate the panel with
	 * @param newSd The panel data to validate
	 * 
	 * @return false if the panel data should be discarded. True if the action should be allowed.
	 */
	boolean validateOnePanelWithGivenToaAndMultiSelectionPerTab(String tabId, SelectionData newSd) {
		List<SelectionData> list = tabsData.get(tabId);
		if (list == null) {
			// no conflict
			return true;
		}

		String newToa = newSd.toa;

		for (SelectionData sd : list) {
			// newToa must not be null here, because equalsIgnoreCase is called on it; the
			// comparison ignores case.
			if (newToa.equalsIgnoreCase(sd.toa) && modeConflict(sd.mode, newSd.mode)) {
				logger.error("There is already added a panel to the tab {} with the toa {}. The toa must not be the same except if one of the panels is for multi selection.", tabId, newToa);
				return false;
			}
		}
		
		return true;
	}

	private boolean modeConflict(PanelData.SelectionMode mode, PanelData.SelectionMode otherMode) {
		// Equal modes always conflict. Two different modes conflict only when both are eligible
		// for multi selection.
		if (mode == otherMode) {
			return true;
		}
		if (mode.isEligibleForMultiSelection() && otherMode.isEligibleForMultiSelection()) {
			return true;
		}
		return false;
	}

	List<SelectionData> getTabList(String tabId) {
		List<SelectionData> list = tabsData.get(tabId);
		if (list == null) {
			// An unknown tab gives an immutable empty list, so callers can iterate without a null
			// check but must not add to it.
			return Collections.emptyList();
		}
		return list;
	}

	boolean containsTab(String tabId) {
		return tabsData.containsKey(tabId);
	}

	Set<String> getPanelIds() {
		// This returns the live key set of the map, so later adds show through it.
		return panelsData.keySet();
	}

	String getTabid(String panelId) {
		return panelsData.get(panelId);
	}

	Collection<String> getTabIds() {
		// This copy is detached from the map and is unordered.
		Set<String> tabIds = new HashSet<String>();
		for (String tabId: tabsData.keySet()) {
			tabIds.add(tabId);
		}
		return tabIds;
	}
	
}
