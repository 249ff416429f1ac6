package com.milaren.clientgui.panels;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.panels.MultiPanelShower.PanelMatch;
import com.milaren.clientgui.panels.selector.PanelSelector;
import com.milaren.clientgui.reader.DFTabData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.clientgui.reader.PanelData.SelectionMode;
import com.milaren.core.TOAMatcherGen;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.util.gui.tabpanel.DFTabs;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A panel holder with support for tabs.
 */
class TabPanel extends PanelGUI implements PanelHolder {

	private static final Logger logger = LoggerFactory.getLogger(TabPanel.class.getName());

	public static final String PANELID_DELIMETER = ".";
	private String currentTab;
	private HashSet<String> enabledTabs;
	private MultiPanelShower panelShower;
	private PanelSelector panelSelector;
	private DFTabs tabsPanel;

	
	int tabHeight = 0;
	private final int width;
	private final int height;
	private final boolean visibleTabHeader;
	
	//This is a toamatcher for each tab.
	private Map<Pair<String, SelectionMode>, TOAMatcherGen<MultiPanelShower.PanelMatch>> tabPanelMatchers = new HashMap<>();
	//The global panels are kept in this toa matcher instead of being added to every tab.
	private Map<SelectionMode, TOAMatcherGen<MultiPanelShower.PanelMatch>> globalPanelMatcher = new HashMap<>();

	/**
	 * Creates this panel and sets the standard values.
	 */
	TabPanel(String name, int width, int height, boolean visibleTabs) {
		setName(name);
		this.width = width;
		this.height = height;
		visibleTabHeader = visibleTabs;
		setSize(width, height);
		setEmptyBorder(width, height);
		initGui();
	}

	/**
	 * Generates the GUI elements and their structure.
	 */
	private void initGui() {
		setLayout(new DFXYLayout());
		panelShower = new MultiPanelShower(width, height);
		panelShower.setName(getName());
		panelSelector = new PanelSelector();
		setMultiPanelGUI(panelShower);
	}

	@Override
	public void cleanUp() {
		if(tabsPanel != null){
			tabsPanel.cleanUp();
			tabsPanel = null;
		}
		panelSelector = null;
		super.cleanUp();
	}
	
	void addTabs(DFTabData[] tabs, Color defaultBGColor) {
		setBackground(defaultBGColor);

		if(tabs.length == 0) {
			logger.trace(DebugController.MARK, 
						 "DFtabData are null. It has probably not been set in the modelfile");
			return;
		}

		try {
			// The default tab is taken from the array order, so the caller must pass tabs already
			// sorted by position.
			panelSelector.setDefaultTab(tabs[0].getID());	// First tab is the defaultTab.

			tabsPanel = new DFTabs(tabs, defaultBGColor, width);
			// Read before the shower is re-placed, because getTopMargin adds tabHeight to the top
			// border.
			tabHeight = (int) tabsPanel.getSize().getHeight();

			tabsPanel.addTabListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					tabPressed((String) event.getSource());
				}
			});

			// When the header is hidden, tabsPanel still exists and still tracks selection and
			// enabled state; it is only not added to the layout.
			if (visibleTabHeader) {
				setTabsPanel(tabsPanel);
			}

		} catch (Exception e) {
			logger.error("Could not create the tabs " + Arrays.toString(tabs), e);
		}
	}

	@Override
	public void showPanel(String panelId, boolean required) {
		//First check if we are allowed to open that panel.
		updateTabs();
		if(containsTab(panelId)){
			if(tabsPanel == null){
				logger.warn("Cannot show the panel: {}", panelId);
				return;
			}
			if(!tabsPanel.isEnabled(panelId)){
				//As the panelid is the tabname this shold be true also when showing the default panel of the tab.
				logger.warn("Cannot show the panel: {} because the tab it is on is not enabled.", panelId);
				return;
			}
		}
		//If the current shown panel is a Tab panel we have to check if one of its panels has that tab.
		if(panelShower.getCurrentPanel() instanceof TabPanel) {
			TabPanel curPan = (TabPanel) panelShower.getCurrentPanel();
			if(curPan.panelSelector.getPanelIds().contains(panelId)){
				curPan.showPanel(panelId, required);
			}
			else{
				panelShower.showPanel(panelId, required);
				setSelectedTab(panelId);
			}
		} else {
			panelShower.showPanel(panelId, required);
			setSelectedTab(panelId);
		}
		repaintOnEDT();
	}
	
	private void setSelectedTab(String panelId){
		if(panelId == null){
			logger.warn("Trying to set a tab but the panel id is null");
			return;
		}
		// An id such as "a.b" is looked up by its part before the first ".", "a". An index of 0
		// (leading dot) falls back to the whole id.
		int delimeterIndex = panelId.indexOf(TabPanel.PANELID_DELIMETER);
		String tabId = null;
		if(delimeterIndex > 0 ){
			tabId = panelSelector.getTabId(panelId.substring(0, delimeterIndex));
		}
		else{
			tabId = panelSelector.getTabId(panelId);
		}
		if(tabId == null){
			logger.error("Could not find a tab that match the panel {}", panelId);
			return;
		}
		// tabsPanel is absent if addTabs never created it, e.g. when it was given an empty tab array.
		if(tabsPanel != null){
			tabsPanel.setSelectedTab(tabId);
		}
		currentTab = tabId;
	}

	@Override
	public void showInitPanel() {
		String tabId = panelSelector.getDefaultTab();
		showInitPanel(tabId);
	}

	public void showInitPanel(String tabId) {
		String panelId = panelSelector.getDefaultPanel(tabId);
		if (panelId == null) {
			logger.error("no init panel found for the tab '{}'. On panel {}",tabId, getName() );
			return;
		}

		showPanel(panelId, true);
	}

	/**
	 * Shows the panel that has a matching toa as the actor in the panelshower.
	 * If no match is found we try to do the same on the global panels.
	 * If still no match is found the init panel is shown, unless the current
	 * panel is a world panel.
	 * 
	 */
	@Override
	public void showPanelWithDefaultBehavior() {
		//Try tabPanels
		String panelId = findPanelWithMatchingToa(currentTab);
		// If the world panel is shown and the current tab has no TOA match, it stays on screen;
		// only the tab enabled state is refreshed, and global panels are not tried.
		if(panelShower.getCurrentPanel() != null && panelShower.getCurrentPanel().getToa().equals("world") && panelId == null){
			updateTabs();
			return;
		}

		//try global panels.
		if(panelId == null) {
			panelId = findPanelWithMatchingToaGlobal();
		}
		
		if(panelId != null){
			showPanel(panelId, true);
		}
		else if(panelShower.getCurrentPanel() == null || !panelShower.getCurrentPanel().getToa().equals("world")){
			//If we could not find anything to show we show the init panel for the default tab.
			showInitPanel();
		}
	}
	
	private String findPanelWithMatchingToaGlobal(){
		boolean isMs = GUIController.getInstance().isInMultiSelectionMode();
		BaseComponent panelComponent = panelShower.getPanelComponent();
		
		//Find a global panel that matches the current acotr.
		String panelId = null;
		if (panelComponent != null) {
			if(isMs){
				panelId = tryGlobalMatch(PanelData.SelectionMode.MULTI, panelComponent);
			}
			else{
				panelId = tryGlobalMatch(PanelData.SelectionMode.SINGLE, panelComponent);
			}
			
			//If we could not find a global panel with toa which match the actors we
			//try to find one that works with both single and ms.
			if(panelId == null){
				panelId = tryGlobalMatch(PanelData.SelectionMode.BOTH, panelComponent);
			}
		}
		
		return panelId;
	}
	
	private String findPanelWithMatchingToa(String tabId){
		boolean isMs = GUIController.getInstance().isInMultiSelectionMode();
		BaseComponent panelComponent = panelShower.getPanelComponent();
		
		//Find the panel with matching TOA which should be shown.
		String panelId = null;
		if (panelComponent != null) {
			if(isMs){
				panelId = tryTabMatch(tabId, PanelData.SelectionMode.MULTI, panelComponent);
			}
			else{
				panelId = tryTabMatch(tabId, PanelData.SelectionMode.SINGLE, panelComponent);
			}
			
			//If we could not find a panel with toa which match the actors we
			//try to find one that works with both single and ms.
			if(panelId == null){
				panelId = tryTabMatch(tabId, PanelData.SelectionMode.BOTH, panelComponent);
			}
		}
		
		return panelId;
	}
	
	
	//Try a to find a tabpanels toa matcher for current tab that match the one of the uppeshown actors
	private String tryTabMatch(String tabId, SelectionMode mode, BaseComponent panelComponent){
		MultiPanelShower.PanelMatch match = getTabMatcher(tabId, mode).tryMatch(panelComponent);
		if (match == null)
			return null;

		return match.panelId;
	}
	
	//Try a global one for single and ms
	private String tryGlobalMatch(SelectionMode mode, BaseComponent panelComponent){
		MultiPanelShower.PanelMatch match = getGlobalMatcher(mode).tryMatch(panelComponent);
		if (match == null)
			return null;

		return match.panelId;
	}
	
	/**
	 * Adds the panel and its toa to the toa matcher.
	 */
	void addPanel(PanelGUI panel, String panelId, String tabId, boolean alwaysShow, PanelData panelData) {
		// Every panel goes into both the global matcher and its tab's matcher. For a given TOA and
		// mode, the panel added later replaces the earlier one in each matcher.
		addPanelToToaMatcher(panel.getToa(), panelId, tabId, panelData);
		panelSelector.addPanel(panel.getToa(), panelId, tabId, alwaysShow, panelData);
		panelShower.addPanel(panelId, panel, panelData);
	}

	private void addPanelToToaMatcher(String toa, String panelId, String tabId, PanelData panelData) {
		boolean isInit = panelData.isInit();
		SelectionMode mode = panelData.getSelectionMode();
		
		TOAMatcherGen<PanelMatch> globalMatcher = getGlobalMatcher(mode);
		PanelMatch oldGlobalMatch = globalMatcher.addMatch(toa, new MultiPanelShower.PanelMatch(panelId, isInit));
		if (oldGlobalMatch != null)
			logger.debug("Replaced panel '" + oldGlobalMatch.panelId + "' with '" + panelId + " for toa '" + toa + "' in global tab matcher");
		
		TOAMatcherGen<PanelMatch> tabMatcher = getTabMatcher(tabId, mode);
		PanelMatch oldTabMatch = tabMatcher.addMatch(toa, new MultiPanelShower.PanelMatch(panelId, isInit));
		if (oldTabMatch != null)
			logger.debug("Replaced panel '" + oldTabMatch.panelId + "' with '" + panelId + "' for toa '" + toa + "' in tab matcher");
	}
	
	boolean containsTab(String id) {
		return panelSelector.containsTab(id);
	}

	/**
	 * This method is called when the tab is pressed.
	 */
	private void tabPressed(final String tabId) {
		// The match is looked up on the calling thread, before the worker starts, so the events
		// and the shown panel use the same id.
		final String panelId = findPanelWithMatchingToa(tabId);
		// Start and stop events carry the matched panel id, which may be null when the tab's init
		// panel is shown instead.
		final UserAction panelActivationStart = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_START, this, panelId);
		final UserAction panelActivationStop = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_STOP, this, panelId);
		//The panel is shown on a background thread.
		SimpleSwingWorker doit = new SimpleSwingWorker() {
			@Override
			protected Void doInBackground() {
				GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, 
						panelActivationStart);
				if (panelId != null) {
					showPanel(panelId, true);
				} else {
					showInitPanel(tabId);
				}
				GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, 
						panelActivationStop);
				return null;
			}
		};
		doit.execute();
		
	}

	private void repaintOnEDT(){
		// Schedules itself through GuiExecutor so that repaint always runs on the event dispatch
		// thread.
		if(!SwingUtilities.isEventDispatchThread()){
			Runnable doit = new Runnable() {
				@Override
				public void run() {
					repaintOnEDT();
				}
			};
			GuiExecutor.getInstance().execute(doit);
		}else{
			repaint();
		}
	}
	
	/**
	 * Updates tabs (enabled or disabled).
	 */
	private void updateTabs() {
		//If the Unitgui is not the current shown gui we do not have to update it.
		if(!isVisible() || tabsPanel == null){
			return;
		}
    	// Rebuilt on every call, so canShowTab reflects only the last update. It stays null until
    	// the first visible update, and canShowTab then reports no tab as showable.
    	enabledTabs = new HashSet<>();
		//check the standard tabs (include the customtabs)
		for(String panelId : panelSelector.getPanelIds()) {
			String tabId = panelSelector.getTabId(panelId);
			// Once a tab is enabled by any panel, later panels on that tab cannot disable it
			// again. A later panel could re-enable a tab that an earlier panel disabled.
			if(enabledTabs.contains(tabId)){
				continue;
			}
			BaseComponent currentComponent = panelShower.getPanelComponent();
			String toa = getPanel(panelId).getToa();
			// TOA "all" and "world" always enable their tab; any other TOA needs the current actor
			// to be of that type.
			if(toa.equalsIgnoreCase("all") || toa.equalsIgnoreCase("world") || 
      				(currentComponent != null && currentComponent.isTypeOfActor(toa))) {
				tabsPanel.enableTab(tabId);
				enabledTabs.add(tabId);
				//If it is a multipanel we have to update the tabs
				PanelGUI subTp = panelShower.getPanel(panelId);
				if(subTp instanceof TabPanel){
					((TabPanel)subTp).updateTabs();
				}
			} else {
				tabsPanel.disableTab(tabId);
			}
		}
		
		//We should update the tabs on the shown panel apart from the selector.
		PanelGUI currentPanel = panelShower.getCurrentPanel();
		if (currentPanel instanceof TabPanel) {
			((TabPanel)currentPanel).updateTabs();
		}
	}

	private boolean startsWith(String prefix, String fullString) {
		return fullString.toLowerCase().startsWith(prefix.toLowerCase());
	}

	/**
	 * Sets the position and size of this panel.
	 */
	private void setMultiPanelGUI(MultiPanelShower panel) {
		int xValue = getLeftMargin();
		int yValue = getTopMargin();
		// Right margin is derived from the left border width; see getRightMargin.
		int panelWidth = width - xValue - getRightMargin();
		int panelHeight = height - getTopMargin() - getBottomMargin();

		add(panel, new DFXYConstraints(xValue, yValue, panelWidth, panelHeight));
	}

	private void setTabsPanel(JPanel panel) {
		int y = dfBorder.getTopBorderHeight();
		int borderWidth = 0;

		add(panel, new DFXYConstraints(borderWidth, y, width - 2 * borderWidth, -1));

		/*
		 * Removing and re-adding the panelShower to restore its position.
		 */
		remove(panelShower);
		setMultiPanelGUI(panelShower);
	}

	public int getLeftMargin() {
		return dfBorder.getLeftBorderWidth();
	}

	public int getRightMargin() {
		return dfBorder.getLeftBorderWidth();
	}

	public int getTopMargin() {
		return tabHeight + dfBorder.getTopBorderHeight();
	}

	public int getBottomMargin() {
		return dfBorder.getButtomBorderHeight();
	}

	public PanelGUI getPanel(String id) {
		return panelShower.getPanel(id);
	}

	/**
	 * Sets the root-actor component
	 */
	@Override
	public void setPanelComponent(BaseComponent panelComponent) {
		panelShower.setPanelComponent(panelComponent);
	}

	/**
	 * Updates the panel shower.
	 */
	@Override
	public void update() {
		panelShower.update();
	}

	/**
	 * Gets the toa matcher for the given tab. If there is no toa matcher then a
	 * toa matcher is instantiated.
	 */
	private TOAMatcherGen<MultiPanelShower.PanelMatch> getTabMatcher(String tab, SelectionMode mode) {
		Pair<String, SelectionMode> key = Pair.of(tab, mode);
		return getMatcher(tabPanelMatchers, key);
	}
	
	private TOAMatcherGen<MultiPanelShower.PanelMatch> getGlobalMatcher(SelectionMode mode) {
		return getMatcher(globalPanelMatcher, mode);
	}

	//this generic method is useable for the different maps.
	private <K, MATCHTYPE> TOAMatcherGen<MATCHTYPE> getMatcher(Map<K, TOAMatcherGen<MATCHTYPE>> matchers, K key) {
		// Creates the matcher on first access, so lookups for unknown tabs return an empty matcher
		// instead of null.
		if (!matchers.containsKey(key))
			matchers.put(key, new TOAMatcherGen<MATCHTYPE>());

		return matchers.get(key);
	}

	@Override
	public boolean canShowTab(String tabId) {
		//Do we have this tab 
		if(tabsPanel != null && tabsPanel.containsTab(tabId)){
			//Is the tab enabled
			boolean enabled = enabledTabs != null && enabledTabs.contains(tabId);
			return enabled;
		}
		return false;
	}

	@Override
	public void showTab(String tabId) {
		// Tabs that tabsPanel does not hold are ignored without any log.
		if(tabsPanel != null && tabsPanel.containsTab(tabId)){
			if(canShowTab(tabId)){
				tabPressed(tabId);
			}
			else{
				logger.warn("Tried to show tab that could not be shown: " + tabId);
			}
		}
	}
}
