package com.milaren.clientgui.panels;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.clientgui.reader.PanelData.SelectionMode;
import com.milaren.core.TOAMatcherGen;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class holding references to all the panels that are attached to a
 * MainPanel. This class manages which panel is the current panel, making all
 * non-current panels invisible.
 *
 */
@SuppressWarnings("serial")
class MultiPanelShower extends JPanel implements PanelHolder {
    private final static Logger logger = LoggerFactory
            .getLogger("com.milaren.clientgui.panels.MultiPanelShower");

	/*
	 * The same panel may be displayed for many different types of objects,
	 * depending on its type of actor. The same panel may also be displayed
	 * under both multiselection and not,
	 * depending on what that panel is used for.
	 * The TOAMatcher, a tree-table used to find matching Types of Actor,
	 * has a mode that searches for the 'deepest' matching node, which is what we want in this case.
	 */
	/**
	 * PanelMatch value class used by the TOAMatcher
	 */
	static class PanelMatch {
		/**
		 * The ID by which a panel is accessed
		 */
		String panelId;
		/**
		 * Whether the panel is used as an init panel
		 */
		boolean isInit;
		/**
		 * Creates a new PanelMatch
		 * @param panelId ID of the panel
		 * @param isInit Whether the panel is an init panel
		 */
		public PanelMatch(String panelId, boolean isInit) {
			this.panelId = panelId;
			this.isInit = isInit;
		}
		@Override
		public String toString() {
			return PanelMatch.class.getSimpleName()+"["+
		               "panelId="+panelId+
		               ",isInit="+isInit+
		               "]";
		}

	}
	/**
	 * There is one matcher per selection mode. Each is created on first use by getMatcher.
	 */
	private Map<SelectionMode, TOAMatcherGen<PanelMatch>> panelMatcher = new HashMap<SelectionMode, TOAMatcherGen<PanelMatch>>();
	/**
	 *  Panels keyed by their id
	 */
	private Map<String, PanelGUI> panels = new HashMap<String, PanelGUI>();

	private final List<TabPanel> tabPanels = new ArrayList<TabPanel>();

    private PanelGUI currentPanel;

	private BaseComponent panelComponent;
	private String defaultPanelId;

	private String name = "Unnamed";

	/**
	 * Creates a new MultiPanelShower
	 * @param width The width of the underlying JPanel
	 * @param height The height of the underlying JPanel
	 */
	public MultiPanelShower(int width, int height) {
		this.setLayout(new DFXYLayout());
		this.setSize(width, height);
	}

	/**
	 * Sets the name of this MultiPanelShower. Debug only.
	 * @param name The name of this PanelShower
	 */
	@Override
	public void setName(String name) {
		this.name = name;
		super.setName(name);
	}

	/**
	 * For debug
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Cleans up after the MultiPanelShower when no longer needed
	 */
	@Override
	public void cleanUp() {
		// After this, panels is null, so getPanel, addPanel and cleanUp must not be called again.
		for (PanelGUI panel : panels.values()) {
			panel.cleanUp();
		}
		panels = null;
		this.setLayout(null);
	    removeAll();
	}

	/**
	 * Shows the MainPanels initial panel. If no panel exists, an error will be
	 * logged without an exception
	 */
	@Override
	public void showInitPanel() {
		showPanel(defaultPanelId, true);
	}

	@Override
	public void showPanelWithDefaultBehavior() {
		// A panel matching the component's TOA wins. Failing that, a shown world panel is kept.
		// Otherwise the init panel is shown.
		String panelId = findPanelWithMatchingToa();

		if (panelId != null) {
			showPanel(panelId, true);
		} else if (currentPanel != null
				&& currentPanel.getToa().equalsIgnoreCase("world")) {
			// if the current panel is a world panel, it is kept
		} else {
			showInitPanel();
		}
	}

	/**
	 * Attempts to find a panel with matching TOA
	 * @return The string ID of the panel, or null if no panel was found.
	 */
	private String findPanelWithMatchingToa() {
		String panelId = null;
		if (panelComponent != null) {
			// The matcher for the current selection mode is tried first. BOTH is only a fallback
			// when it finds nothing.
			boolean isMs = GUIController.getInstance().isInMultiSelectionMode();
			if (isMs) {
				panelId = tryPanelMatch(SelectionMode.MULTI, panelComponent);
			} else {
				panelId = tryPanelMatch(SelectionMode.SINGLE, panelComponent);
			}
			if (panelId == null) {
				//The panel does not depend on selection mode
				panelId = tryPanelMatch(SelectionMode.BOTH, panelComponent);
			}
		}
		return panelId;
	}

	/**
	 * Utility method to try to match a certain component from a certain panel mode.
	 * @param mode The selection mode to use
	 * @param panelComponent The component to match
	 * @return The panel name, or null if no panel was found.
	 */
	private String tryPanelMatch(SelectionMode mode,
			BaseComponent panelComponent) {
		// A null result means no panel is registered for this component's TOA in this mode.
		PanelMatch match = getMatcher(mode).tryMatch(panelComponent);
		if (match == null) {
			return null;
		}
		return match.panelId;
	}

	/**
	 * Gets the TOAMatcher used to select panels for a certain selectionMode
	 *
	 * @param mode
	 *            The mode for which to get the matcher
	 * @return The matcher
	 */
	private TOAMatcherGen<PanelMatch> getMatcher(SelectionMode mode) {
		return getMatcher(panelMatcher, mode);
	}

	/**
	 * Gets a matcher in the matchers map with a certain key, creating it if
	 * not present
	 *
	 * @param <K>
	 *            The type of key used in the matchers map
	 * @param <T>
	 *            The type of values held in the TOAMatcherGen
	 * @param matchers
	 *            The map of matchers
	 * @param key
	 *            The key by which the matcher should be found
	 * @return The matcher
	 */
	private <K, T> TOAMatcherGen<T> getMatcher(
			Map<K, TOAMatcherGen<T>> matchers, K key) {
		// The matcher is created and stored on first request, so lookups never return null.
		if (!matchers.containsKey(key)) {
			matchers.put(key, new TOAMatcherGen<T>());
		}
		return matchers.get(key);
	}

	/**
	 * Shows a panel corresponding to a certain id
	 *
	 * @param id
	 *            Panel id of panel to show, optionally followed by
	 *            ".TabPanelId". If TabPanelID is non-null, and the currently
	 *            shown panel is a TabPanel, the specified sub-tab matching that
	 *            ID will be shown; otherwise the TabPanel shows its default.
	 * @param required
	 *            Whether a missing panel is logged as an error
	 */
	@Override
	public void showPanel(final String id, final boolean required) {
		//Early bail out: if there is no panel there, show nothing
		if (id == null) {
			logger.error("showPanel with null on {}",getName());
			return;
		}

		// Off the event dispatch thread, the call is queued and returns at once, and the panel
		// appears later. The arguments are final so the Runnable can capture them.
		if (!SwingUtilities.isEventDispatchThread()) {
			Runnable doit = new Runnable() {
				@Override
				public void run() {
					showPanel(id, required);
				}
			};
            GuiExecutor.getInstance().execute(doit);

			return;
		}

		String subPanelId = null;
		String panelId = id;

		// For example, "main.tab2.more" gives panelId "main" and subPanelId "tab2", and the rest
		// is ignored. An id starting with "." is used whole as the panel id.
		if (id.indexOf(".") > 0) {
			panelId = id.substring(0, id.indexOf("."));
			int firstDelimeterIndex = panelId.length() + 1;
			int nextDelimeterIndex = id.indexOf(".", firstDelimeterIndex);
			// indexOf returns -1 when there is no second dot, and then the sub id runs to the end
			// of the string.
			if (nextDelimeterIndex < 1) {
				nextDelimeterIndex = id.length();
			}
			subPanelId = id.substring(firstDelimeterIndex, nextDelimeterIndex);
		}

		PanelGUI panel = getPanel(panelId);
		if (panel == null) {
			if (required) {
				logger.error("selected panel not found : {} on {}",panelId, this);
			}
			return;
		}

		showPanel(panel, subPanelId);
	}

	/**
	 * Shows a certain panel, optionally with a sub panel shown.
	 *
	 * @param panel
	 *            PanelGUI object to show
	 * @param subPanelId
	 *            optional SubPanelId, if the shown panel is a TabPanel
	 */
	private void showPanel(PanelGUI panel, String subPanelId) {
		if (currentPanel != panel) {

			if (panel instanceof CommonItemPanel) {
				//Late-load panel items: call panelInitItems, which in turn will setup the panel,
				//its child panels (e.g, in the case of a top TabPanel), and all items on those.

				CommonItemPanel itemPanel = (CommonItemPanel) panel;
				//TODO use TOA matcher
				//Panel has non-null TOA, but incompatible with panelcomponent:
				if (panelComponent!=null &&
						!panelComponent.isTypeOfActor(itemPanel.getToa())) {
					 //TODO very specific debugging...
				}

				// Panel items are created lazily on first show, and only once, because isReady
				// stays true afterwards.
				if (!itemPanel.isReady()) {
				    itemPanel.panelInitItems();
				}
			}
			//Exchange the panels: Hide the old, show the new:
			exchangeOldPanel(panel);
		} else {
			logger.trace(DebugController.MARK, "showing the same panel again : {}",currentPanel);
		}

		// This runs even when the same panel is shown again, so a TabPanel always receives the
		// current component and the requested tab.
		if (currentPanel instanceof TabPanel) {
			TabPanel tabPanel = (TabPanel) currentPanel;
			tabPanel.setPanelComponent(panelComponent);
			if (subPanelId == null) {
				tabPanel.showPanelWithDefaultBehavior();
			} else {
				tabPanel.showPanel(subPanelId, true);
			}
		}

		// Ensure that a panel that shows a panel that is laid out
		// does not consist of just empty space
		if(this.isVisible()) {
			this.revalidate();
		}
	}

	/**
	 * Hides the old panel and shows the new one, moving the focus to the new
	 * panel if the old one was the focus cycle root.
	 *
	 * @param panel
	 *            The new panel
	 */
	private void exchangeOldPanel(PanelGUI panel) {
	    PanelGUI oldPanel= currentPanel;
		// currentPanel is switched before the focus handling, so the focus calls below act on the
		// new panel.
		currentPanel = panel;
	    boolean oldWasFocusRoot = false;

	    KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    if (oldPanel != null) {
	        Container currentFocusCycleRoot = focusManager.getCurrentFocusCycleRoot();
	        // Focus moves to the new panel only if the old panel was the current focus-cycle root.
	        oldWasFocusRoot = currentFocusCycleRoot == oldPanel;
            oldPanel.setVisible(false);
        }

	    // A panel is added to this container on its first show, at 0,0 and its own size. After
	    // that it is only toggled visible.
	    if (currentPanel.getParent() == null) {
            this.add(currentPanel, new DFXYConstraints(0, 0, currentPanel.getSize().width, currentPanel.getSize().height));
        } else {
            currentPanel.setVisible(true);
        }

        if (oldWasFocusRoot) {
            focusManager.setGlobalCurrentFocusCycleRoot(currentPanel);
            currentPanel.requestFocusInWindow();
            currentPanel.requestFocusForFirstItem();
        }
	}

	/**
	 * Updates all data on the currently shown panel.
	 */
	@Override
	public void update() {
		if (!SwingUtilities.isEventDispatchThread()) {
			Runnable doit = new Runnable() {
				@Override
				public void run() {
					update();
				}
			};
            GuiExecutor.getInstance().execute(doit);

			return;
		}
		// A MultiPanelShower always has a current panel
		currentPanel.setPanelComponent(panelComponent);
		// update() is also requeued onto the event dispatch thread, and it needs a panel to have
		// been shown.
		currentPanel.update();
	}

	/**
	 * Returns the 'current' panel, that is, the panel that is currently shown
	 * in the MultiPanelShower.
	 *
	 * @return The current panel
	 */
	public PanelGUI getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * Gets a single panel. Returns null if the panel does not exist
	 * in this MultiPanelShower's list of panels.
	 *
	 * @param id
	 *            The id of the PanelGUI object to get
	 * @return The panel, or null
	 */
	public PanelGUI getPanel(String id) {
		return panels.get(id);
	}

	/**
	 * Adds a panel to the list of panels.
	 *
	 * @param panelId
	 *            The ID of the panel
	 * @param panel
	 *            The panel to add
	 * @param panelData
	 *            The data of the panel (init flag and selection mode)
	 */
	public void addPanel(String panelId, PanelGUI panel, PanelData panelData) {

		boolean isInit = panelData.isInit();
    	SelectionMode mode = panelData.getSelectionMode();

		// A duplicate id is rejected, and the first panel registered under it stays.
		if (panels.containsKey(panelId)) {
            logger.error("The panel can not be added - another panel exist with the same id: {}",getName(),panelId);
            return;
        }

		// addMatch returns the match previously stored for this TOA. An init panel keeps the new
		// match, while a non-init panel puts the old one back.
		PanelMatch oldMatch = getMatcher(mode).addMatch(panel.getToa(),
				new PanelMatch(panelId, isInit));
		if (oldMatch != null && !isInit) {
			//A non-init panel does not replace an earlier match: put the old one back.
			getMatcher(mode).addMatch(panel.getToa(), oldMatch);
		}

		// Add it
		panels.put(panelId, panel);
		// Tab panels are tracked separately so that canShowTab and showTab can reach them.
		if (panel instanceof TabPanel) {
			tabPanels.add((TabPanel) panel);
		}
	}

	@Override
	public void setPanelComponent(BaseComponent panelComponent) {
		this.panelComponent = panelComponent;
		// The component is stored even with no current panel, and is used by the next show or
		// update.
		if (currentPanel == null) return;

		//TODO use matcher.
		if (panelComponent != null && !panelComponent.isTypeOfActor(currentPanel.getToa())) {
			/*
			 * Known DEV timing errors happen over and over again here.
			 * An item has been selected in the scene side list/custom button in the scene,
			 * and the panels are updated before the eventListeners are propagated.
			 * Will automatically be fixed when the model is updated
			 * and the relevant listeners are called. No actions taken for now.
			 */
		}

	}

	/**
	 * Sets the init panel id
	 * @param defaultPanelId
	 */
    public void setInitPanel(String defaultPanelId) {
    	
        this.defaultPanelId = defaultPanelId;
    }

    public BaseComponent getPanelComponent() {
        return panelComponent;
    }

	@Override
	public boolean canShowTab(String tabId) {
		// True if any registered tab panel can show the tab, not just the current one.
		for(TabPanel tp:tabPanels) {
			if(tp.canShowTab(tabId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void showTab(String tabId) {
		// Every registered tab panel is asked, whether shown or not.
		for(TabPanel tp:tabPanels) {
			tp.showTab(tabId);
		}
	}
}
