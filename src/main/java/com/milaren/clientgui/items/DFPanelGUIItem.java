package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.panels.CommonItemPanel;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.ComponentState;
import com.milaren.core.TOAMatcher;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Configuration;
import com.milaren.util.gui.GuiExecutor;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Map;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for panel items. Gives access to the configuration and to the component attached to the item.
 */
public abstract class DFPanelGUIItem extends JPanel implements GUIItem {
	// for debug purpose !
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.DFPanelGUIItem");

	// set on the table panel if another "global" rolepath is to be used.
	private static final String TABLE_TOATABLE = "tabletoarolepath";

	/** Set if we should check/set user o custom fields. */
	public boolean isCustomDataModel = false;

	/** Set if we should communicate with world object. */
	public boolean isWorldScope = false;
	/**
	 * the itemData is only here for initializing and should not be used later on when the actual object is initialied and
	 * running.
	 */
	private final GUIItemData itemData;
	private final String id;

	// -- Optimizing stuff, no need to fetch the rolepath each time....
	private ComponentPathResolver componentresolver = null;
	private CommonItemPanel panel;

	/**
	 * Test-only constructor: with no item data, any path that reads getItemData(), such as
	 * component resolution, fails with a NullPointerException.
	 */
	public DFPanelGUIItem() {
		// for testing purpose only! Should never be here in a normal run.
		itemData = null;
		id = "no id at all";
		setFocusable(false);
	}

	/**
	 * The item data must not be null; it is dereferenced before anything is stored.
	 */
	public DFPanelGUIItem(GUIItemData itemData) {
		setBackground(itemData.getBgColor());
		this.itemData = itemData;
		id = itemData.getID();
		// An item without an id keeps the default component name, but toString and log messages
		// then show "null".
		if (id != null) {
			setName(id);
		}
		setFocusable(false);
	}

	// -------------------- getters and setters -------------------

	public String getID() {
		return id;
	}

	// -------------------- help methods ----------------

	protected CommonItemPanel getPanel() {
		return panel;
	}

	/**
	 * Removes every key, focus, mouse and mouse-motion listener registered on this panel, whoever
	 * added it, so the item no longer reacts to input after clean up.
	 */
	private void removeAWTListener() {
		KeyListener[] kl = getKeyListeners();
		if (kl != null) {
			int size = kl.length;
			for (int i = 0; i < size; i++) {
				removeKeyListener(kl[i]);
			}
		}
		FocusListener[] fl = getFocusListeners();
		if (fl != null) {
			int size = fl.length;
			for (int i = 0; i < size; i++) {
				removeFocusListener(fl[i]);
			}
		}
		MouseListener[] mi = getMouseListeners();
		if (mi != null) {
			int size = mi.length;
			for (int i = 0; i < size; i++) {
				removeMouseListener(mi[i]);
			}
		}
		MouseMotionListener[] mil = getMouseMotionListeners();
		if (mil != null) {
			int size = mil.length;
			for (int i = 0; i < size; i++) {
				removeMouseMotionListener(mil[i]);
			}
		}
	}

	/** Show "red lightning" if contained data is unsuccessfully set. */
	protected abstract void showIllegal(boolean illegal);

	/**
	 * Runs {@link #showIllegal(boolean)} through the gui executor.
	 * 
	 * @param illegal
	 *          is illegal state or not.
	 */
	protected final void showIllegalWrapper(final boolean illegal) {
		// The abstract showIllegal may touch Swing state, so it is handed to the gui executor
		// instead of running on the calling thread.
		Runnable doit = new Runnable() {
			@Override
			public void run() {
				showIllegal(illegal);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void showErrorDialog(String errText) {
		GUIController gui = GUIController.getInstance();
		gui.getDialogController().showStandardErrorMessage("Error in data", errText);
	}

	@Override
	public String toString() {
		// The test-only constructor leaves item data null, so only the id is printed then.
		if (itemData != null) {
			return itemData.getItemType() + ":" + getID();
		}
		else {
			return getID();
		}
	}

	/** Fires the given user action as a gui event of type 21. */
	protected final void fireUserActionEvent(UserAction action) {
		// Unset actions in DFStateShower also fire event 21 with a UserAction, so both paths reach
		// the same listeners.
		fireGUIEvent(DFGUI.DFGUI_USERACTION, action);
	}

	protected final void fireGUIEvent(int eventtype, Object arg) {
		GUIController.getInstance().fireGUIEvent(eventtype, arg);
	}

	public final ConfigAPI getAPI() {
		return GUIController.getInstance().getManager().getConfigAPI();
	}

	public final Configuration getConfiguration() {
		return GUIController.getInstance().getConfigurationAPI();
	}

	/**
	 * Get the current attached component to this gui element.
	 * 
	 * @return the attached component, or the world component if the item works on world or no context component is set.
	 */
	public final BaseComponent getGenericComponent() {
		return resolveComponent();
	}

	// ----------------- component path resolver ----------------------------------
	private BaseComponent resolveComponent() {
		// Built once and cached, so a rolepath or world scope set after the first resolve is not
		// picked up.
		if (componentresolver == null) {
			initComponentPathResolver();
		}
		// The panel must be set through setPanel before the first resolve, or this throws a
		// NullPointerException.
		return componentresolver.resolveComponent(panel.getContextComponent());
	}

	private void initComponentPathResolver() {
		// get rolepath first from item.
		String rolepath = getItemData().getRolePath();
		Map<String, String> toamap = null;
		if (getItemData().getExtraData() != null && getItemData().getExtraData().existTable(TABLE_TOATABLE)) {
			toamap = getItemData().getExtraData().getTableAsMap(TABLE_TOATABLE);
		}

		componentresolver = new ComponentPathResolver(isWorldScope, rolepath, toamap);
	}

	/**
	 * Resolution order: world scope or no context gives the world component; then the TOA table
	 * match; then the plain rolepath; otherwise the context component itself.
	 */
	private class ComponentPathResolver {
		private String rolepath;
		private TOAMatcher toamatcher = null;
		private boolean isworld = false;

		ComponentPathResolver(boolean isWorld, String rolepath, Map<String, String> toatable) {
			isworld = isWorld;
			// On world scope the rolepath and TOA matcher stay null, so resolution always yields
			// the world component.
			if (isWorld && (rolepath != null || toatable != null)) {
				logger
						.warn("Rolepath is not supported on world. There has been defined a rolepath on the item, id = "
								+ getID() + ", the var on this item is defined on world. You should remove the rolepath");
				return;
			}
			this.rolepath = rolepath;
			if (toatable != null) {
				toamatcher = new TOAMatcher(toatable);
			}
		}

		BaseComponent resolveComponent(BaseComponent in) {
			if (isworld || in == null) {
				return getConfiguration().getWorldComponent();
			}

			BaseComponent result = in;

			// find result
			if (toamatcher != null) {
				// Only state components can navigate a rolepath, so a group context skips the
				// table.
				if (result.getHolderType() != BaseComponent.STATE_COMPONENT) {
					logger.warn("found a toabased rolepath but current component was a group, so not using the table.");
				}
				else {
					ComponentState comp = (ComponentState) result;
					String toarolepath = toamatcher.tryMatch(in);
					// When the table path finds no component, result stays the context, so the
					// plain rolepath below is still tried.
					BaseComponent found = comp.navigateRolePath(toarolepath);
					if (found != null) {
						return found;
					}
					logger.warn("Found rolepath '" + toarolepath + "' for the component '" + comp + "', but no component found.");
				}
			}
			if (rolepath != null) {
				if (result.getHolderType() == BaseComponent.STATE_COMPONENT) {
					ComponentState comp = (ComponentState) result;
					result = comp.navigateRolePath(rolepath);
					if (result == null) {
						logger.warn("No component found while following rolepath={}", rolepath);
					}
					else {
						return result;
					}
				}
				else {
					logger.warn("found a rolepath but current component was group");
				}
			}
			// Every failed navigation falls back to the unmodified context component, never to
			// null.
			return in;
		}
	}

	/**
	 * Returns the data blob of the item, should only be used in the init of the item, otherwise this data is not interesting.
	 */
	@Override
	public final GUIItemData getItemData() {
		return itemData;
	}

	@Override
	public void setPanel(CommonItemPanel panel) {
		this.panel = panel;
	}

	// ---------------- clean up stuff on quit -------------------------------

	@Override
	public void cleanUp() {
		removeAWTListener();
		// Dropping the layout and all children after removing listeners leaves the panel empty for
		// disposal.
		setLayout(null);
		removeAll();
	}
}
