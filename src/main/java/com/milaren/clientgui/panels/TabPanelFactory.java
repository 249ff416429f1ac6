/*
 * Builds a nested tab-panel tree from the unit data. setupPanels creates the root TabPanel, then
 * setupBorderAndTabs builds its tab header and setupTabPanel adds each panel to it. The call order
 * matters: addTabs sets the holder's tabHeight, and setupOnePanelOnTab reads it when sizing
 * standard panels. A MULTI panel becomes an inner TabPanel that goes through the same two steps on
 * its own sub-panels, so the nesting can be as deep as the model.
 */
package com.milaren.clientgui.panels;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.GUIFunctionController;
import com.milaren.clientgui.reader.DFTabData;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.clientgui.reader.PanelData.PanelType;
import com.milaren.clientgui.reader.TabData;
import com.milaren.clientgui.reader.TabsData;
import com.milaren.util.ParamParser;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.gfx.engine.SpritePlacement;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating tabs and content for these. Used when content is decided
 * by the model.
 */
public class TabPanelFactory implements PanelHolderFactory {

	private static final Logger logger = LoggerFactory.getLogger(TabPanelFactory.class.getName());

	/**
	 * Each panel this factory builds is sized from these values, including inner multipanels,
	 * rather than from the holder's own size.
	 */
	private final int panelWidth;
	private final int panelHeight;
	private final boolean visibleTabs;

	/**
	 * 
	 * @param visibleTabs
	 *            if the size of the panel-height should be compensated for tab
	 *            rows
	 */
	public TabPanelFactory(int width, int height, boolean visibleTabs) {
		panelWidth = width;
		panelHeight = height;
		this.visibleTabs = visibleTabs;
	}

	@Override
	public PanelHolder setupPanels(GUIUnitData unitData) {
		String name = "GuiUnit:" + unitData.getID();
		
		final TabPanel rootPanel = new TabPanel(name, panelWidth, panelHeight, visibleTabs);
		final List<PanelData> panels = unitData.getPanels();
		final TabsData tabs = unitData.getTabs();
		// Must run before setupTabPanel so that tabHeight is already known when panel heights are
		// computed.
		setupBorderAndTabs(rootPanel, tabs, panels);
		setupTabPanel(rootPanel, panels, tabs);
		return rootPanel;
	}

	/**
	 * Sets up border and tabs for the holder.
	 */
	private void setupBorderAndTabs(TabPanel holderPanel, TabsData tabs, List<PanelData> panels) {
		// With no panels, the holder gets no border, tabs or background, and addTabs is never
		// called, so its tabsPanel stays null.
		if (panels.isEmpty()) {
			return;
		}
		final PanelData firstPanel = panels.get(0);
		Color defaultBGColor = firstPanel.getBGColor();

		// The first panel's border and background colour are used for the whole holder.
		holderPanel.setBorderData(firstPanel.getBorder());
		if (tabs != null) {
			setupTabs(tabs, holderPanel, defaultBGColor);
		} else {
			logger.error("no tabs specified for {}", holderPanel.getName());
		}

		holderPanel.setBackground(defaultBGColor);
	}

	private void setupTabPanel(TabPanel holderPanel, List<PanelData> panels, TabsData tabsData) {
		if (panels.isEmpty()) {
			return;
		}
		
		// certain panels should be added AFTER other panels, due
		// to special case (e.g. init-state panel), so order them correctly
		final List<PanelData> panelsSorted = orderPanelsAccordingToTabs(panels, tabsData);
		// ...then reverse list so that the right panel is focused by default 
		// (and then let the "init" type panel take focus at the end)
		Collections.reverse(panelsSorted);

		// Example: tab A at position 1, tab B at position 0, panels pA, pB and an init panel pI
		// sort to pI, pB, pA and are added as pA, pB, pI, so the init panel is added last.
		for (PanelData panelData : panelsSorted) {
			// the panels on a tab get no border of their own
			panelData.setBorder(null);
			try {
				setupOnePanelOnTab(holderPanel, panelData);
			} catch (Exception e) {
				logger.error("could not create one the panel in  " + panelsSorted, e);
			}
		}
	}

	private List<PanelData> orderPanelsAccordingToTabs(List<PanelData> panels, TabsData tabsData) {
		// Sorts a copy so the caller's list keeps its order; without tab data the model order is
		// kept, and it is reversed afterwards.
		List<PanelData> panelsSorted = new ArrayList<PanelData>(panels);
		if (tabsData != null) {
			Collections.sort(panelsSorted, new PanelDataTabComparator(tabsData));
		}
		return panelsSorted;
	}

	private static class PanelDataTabComparator implements Comparator<PanelData> {

		/**
		 * Maps each tab id to its position as declared in the tab data.
		 */
		final TreeMap<String, Integer> idToPos = new TreeMap<String, Integer>();

		public PanelDataTabComparator(TabsData tabsData) {
			for (TabData tabData : tabsData.getTabs()) {
				idToPos.put(tabData.getId(), tabData.getPosition());
			}
		}

		@Override
		public int compare(PanelData o1, PanelData o2) {
			// Init panels sort before all others, and two init panels are equal. Other panels are
			// ordered by tab position, so every non-init panel's tab id must be present in
			// idToPos.
			boolean bothInit = o2.isInit() && o1.isInit();
			if (bothInit) {
				return 0;
			}
			if (o1.isInit()) {
				return -1;
			}
			if (o2.isInit()) {
				return 1;
			}
			return idToPos.get(o1.getTabId()).compareTo(idToPos.get(o2.getTabId()));
		}
	}

	private void setupOnePanelOnTab(TabPanel holderPanel, PanelData panelData) {

		final String tabName = panelData.getTabName();
		final String panelId = panelData.getID();
		if (tabName == null) {
			logger.error("Missing tab name for the panel {}. The panel will not be created", panelId);
			return;
		}
        boolean showAlways= panelData.getShowAlways();
        if (showAlways) {
            logger.error("DEPRECATED - 'showAlways'-attribute will be removed in next release. Please migrate the model.");
        }

        // A showAlways panel is rejected if its tab already has a panel registered in the holder's
        // selector.
        if (showAlways &&
			holderPanel.containsTab(tabName)) {
			logger.error("You are trying to add a panel with " +
					"the showAlways=true to the tab {} There can be " +
					"only one panel to a tab when the showAlway is true. " +
					"The panel can therefore not be added {}",
					tabName, panelId);
			return;
		}

		final PanelType panelType = panelData.getPanelType();

		PanelGUI myPanel = null;

		if ((PanelType.FLOWPANEL == panelType) || (PanelType.XYPANEL == panelType)) {
			// Example: panelHeight 400 with a 30-pixel tab row gives a 370-pixel panel when tabs
			// are visible.
			int height = panelHeight;
			if (visibleTabs) {
				height -= holderPanel.tabHeight;
			}
			myPanel = PanelFactory.createStandardPanel(panelData, panelWidth, height);
		} else if (PanelType.CUSTOM == panelType) {
			myPanel = PanelFactory.createCustomPanel(panelData);
		} else if (PanelType.MULTI == panelType) {
			myPanel = createMultiPanel(panelData, holderPanel);
		} else {
			logger.error("{} has not a valid panel type. {}", panelId, panelType);
		}

		if (myPanel == null) {
			return;
		}

		holderPanel.addPanel(myPanel, panelId, tabName, showAlways, panelData);
		
		// The inner TabPanel is registered with its parent before its own tabs and sub-panels are
		// set up.
		if(panelType == PanelType.MULTI){
			List<PanelData> panels = panelData.getPanels();
			reportErrorIfSubPanelHasSameIdAsParent(panels, panelId);
			TabsData tabs = panelData.getTabs();
			setupBorderAndTabs((TabPanel)myPanel, tabs, panels);
			setupTabPanel((TabPanel)myPanel, panels, tabs);
		}
	}

	private void reportErrorIfSubPanelHasSameIdAsParent(List<PanelData> panels, String parentId) {
		// if there are none or a single subpanel, no need for further checks
		if(panels.size() < 2){
			return;
		}
		for (PanelData data : panels) {
			if (parentId.equals(data.getID())) {
				logger.error(DebugController.MODEL, "Panel {} contains a subpanel with the same id.", parentId);
			}
		}
	}

	private TabPanel createMultiPanel(PanelData panelData, TabPanel holderPanel) {
		// Example: panelWidth 300 with 5-pixel side margins gives an inner width of 290. The top
		// margin includes the holder's tabHeight, so a 400-pixel height with a 30-pixel tab row
		// and 5-pixel borders gives 360.
		int x = holderPanel.getLeftMargin() + holderPanel.getRightMargin();
		int y = holderPanel.getTopMargin() + holderPanel.getBottomMargin();
		int innerWidth = panelWidth - x;
		int innerHeight = panelHeight - y;
		// The inner panel is named as tab name, a slash and the panel id.
		String tabpanelname = panelData.getTabName() + "/" +panelData.getID() ;
		TabPanel innerTabPanel = new TabPanel(tabpanelname, innerWidth, innerHeight, visibleTabs);

		String toa = panelData.getTOA();
		
		innerTabPanel.setTOA(toa);

		return innerTabPanel;
	}

	private void setupTabs(TabsData tabData, TabPanel aTabPanel, Color defaultBGColor) {
		List<DFTabData> tabs = new ArrayList<DFTabData>();

		try {
			List<TabData> tabList = tabData.getTabs();
			for (TabData aTab : tabList) {
				// Tabs filtered out here get no header entry. If an exception is thrown part way
				// through, the tabs collected so far are still added.
				if (!GUIFunctionController.getInstance().show(aTab)) {
					continue;
				}
				DFTabData dfTab = getDFTab(aTab, tabData);
				tabs.add(dfTab);
			}

		} catch (Exception e) {
			logger.error("Failed to set up a tab ", e);
		}

		// sort list
		Collections.sort(tabs, new Comparator<DFTabData>() {
			@Override
			public int compare(DFTabData o1, DFTabData o2) {
				return o1.position - o2.position;
			}
		});

		// An empty array is still passed on; addTabs then logs and returns without creating the
		// tab header.
		if (tabs.size() == 0) {
			logger.error("No visible tabs setup on '{}'", aTabPanel.getName());
		}

		// convert, add to panel
		DFTabData[] arr = tabs.toArray(new DFTabData[tabs.size()]);
		aTabPanel.addTabs(arr, defaultBGColor);
	}
	
	private DFTabData getDFTab(TabData aTab, TabsData tabData){
		// Font, colour and image settings come from the shared TabsData, so all tabs look the
		// same; only the id, name and position come from each TabData.
		DFTabData dfTab = new DFTabData(aTab.getId(), aTab.getName());
		dfTab.selectedFont = tabData.getSelectedFont();
		dfTab.selectedFontColor = tabData.getSelectedFontColor();
		dfTab.disabledFont = tabData.getDisabledFont();
		dfTab.disabledFontColor = tabData.getDisabledFontColor();
		dfTab.nonSelectedFont = tabData.getNonSelectedFont();
		dfTab.nonSelectedFontColor = tabData.getNonSelectedFontColor();

		GUIController guiController = GUIController.getInstance();
		dfTab.selectedImage = guiController.getImage(tabData.getSelectedImage());
		dfTab.nonSelectedImage = guiController.getImage(tabData.getNonSelectedImage());
		
		// Optional images are loaded only when the model names them, and are left unset otherwise.
		if(tabData.getStartImage() != null){
			dfTab.startImage = guiController.getImage(tabData.getStartImage());
		}
		if(tabData.getEndImage() != null){
			dfTab.endImage = guiController.getImage(tabData.getEndImage());		
		}
		if(tabData.getFiller() != null){
			dfTab.filler = guiController.getImage(tabData.getFiller());					
		} 
		if(tabData.getDisabledImage() != null){
			dfTab.disabledImage = guiController.getImage(tabData.getDisabledImage());					
		} 
		
		dfTab.point = tabData.getXYPoint();
		dfTab.position = aTab.getPosition();
		// The text placement is expected as two comma-separated values, x then y. If it cannot be
		// parsed, the text placement fields are left unset and the error is logged.
		String[] twoParam = ParamParser.parseParamString(tabData.getTextPlacement(), ",", 2);
		if(twoParam != null){
			dfTab.textPlacementX = SpritePlacement.translate(twoParam[0]);
			dfTab.textPlacementY = SpritePlacement.translate(twoParam[1]);
		}
		else{
			logger.error("Text placement param are wrong : {}", tabData.getTextPlacement());
		}
		
		return dfTab;
	}

}
