package com.milaren.clientgui.items.inserter;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.items.componentbar.BarComponentTab;
import com.milaren.clientgui.items.componentbar.BarModel;
import com.milaren.clientgui.items.componentbar.ComparatorUtility;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.clientgui.reader.InserterBarData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.legal.LegalMap;
import com.milaren.util.Selectable;
import com.milaren.util.debug.DebugController;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bar model for the inserter: builds tabs of insert buttons from a state variable, the legal map,
 * or a static table, and has the logic enable them.
 */
public class InserterBarModel implements BarModel {

	private static final Logger logger = LoggerFactory.getLogger(InserterBarModel.class.getName());

	private final InserterBarData inserterData;

	private final InserterBarLogic logic;
	private final InserterBarItem item;

	private final boolean dynamicButtons;
	private final boolean buttonsFromLegalmap;
	private final boolean buttonsFromVar;

	private List<BarComponentTab> allTabs;

	public InserterBarModel(final InserterBarItem inserterBarItem, final InserterBarData itemData) {
		this.inserterData = itemData;
		this.logic = new InserterBarLogic(itemData);
		this.item = inserterBarItem;
		// These flags must be set before prepareSubmenus, which reads them.
		this.buttonsFromLegalmap = showButtonsFromLegalmap();
		this.buttonsFromVar = showButtonsFromVar();
		this.dynamicButtons = hasDynamicButtons();
		// Static menus are built once here; dynamic ones are rebuilt on every update and sensor
		// pick.
		if (!dynamicButtons) {
			this.allTabs = prepareSubmenus();
		}
	}

	private boolean hasDynamicButtons() {
		return showButtonsFromVar() || showButtonsFromLegalmap();
	}

	private boolean showButtonsFromLegalmap() {
		for (InserterBarData.InserterBarMenuData subMenu : inserterData.getMenus()) {
			// Legal-map mode applies only when no submenu has a variable id or a non-empty table;
			// with no menus at all it is true.
			if (subMenu.getVarId() != null || subMenu.getTable() != null && !subMenu.getTable().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private boolean showButtonsFromVar() {

		for (InserterBarData.InserterBarMenuData subMenu : inserterData.getMenus()) {
			if (subMenu.getVarId() != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * prepares all submenu's as defined in xml in current, maybe modified, item order
	 */
	private List<BarComponentTab> prepareSubmenus() {
		List<BarComponentTab> tabs = new ArrayList<>(inserterData.getMenus().size());
		for (InserterBarData.InserterBarMenuData subMenu : inserterData.getMenus()) {
			// A new comparator is made for every tab from the same sort data.
			Comparator<JButton> comparator = createComparator(inserterData.getSortData());
			BarComponentTab tab = new BarComponentTab(comparator, subMenu.getGuiMenuStyle(), subMenu.getHeaderText(), subMenu.getColumnCount(), subMenu.getImage());
			// determine if we should populate the tab-menu with all legal values
			if (buttonsFromVar && (subMenu.getVarId() != null || subMenu.getTable() == null)) {
				addButtonsFromVarId(tab, subMenu.getVarId());
			} else if (buttonsFromLegalmap) {
				addButtonsFromLegalMap(tab, logic.getAllLegals());
			} else { // or if we populate it with the statically defined values as defined in the itemdata
				addButtonsFromTable(tab, subMenu.getTable());
			}
			tabs.add(tab);
		}
		return tabs;
	}

	/**
	 * get all legal values, sorted alphabetically by name.
	 *
	 * @param legals
	 * @return
	 */
	private List<StateValue> getLegalValueSet(final LegalMap legals) {
		// Sorts the list returned by the map in place.
		List<StateValue> svs = legals.getLegalValueSet();
		Collections.sort(svs, new Comparator<StateValue>() {
			@Override
			public int compare(final StateValue s1, final StateValue s2) {
				return s1.getName().compareTo(s2.getName());
			}
		});
		return svs;
	}

	/**
	 * populate tab with those legal values associated with the inserter by the legalfinderprovider
	 *
	 * @param tab
	 * @param legals
	 */
	private void addButtonsFromLegalMap(final BarComponentTab tab, final LegalMap legals) {
		int pos = 0;
		for (StateValue sv : getLegalValueSet(legals)) {
			JButton createInsertMenuItem = createInsertMenuItem(sv.getID(), sv, pos++);
			tab.addButton(createInsertMenuItem);
		}
	}

	/**
	 * For each legal value of the state variable, populate associated tab
	 * @param tab
	 * @param varId
	 */
	private void addButtonsFromVarId(final BarComponentTab tab, final String varId) {
		int pos = 0;
		BaseComponent bc = item.getGenericComponent();
		// A variable missing from the component only logs an error and leaves the tab empty.
		if(bc.getStateVector().isAvailable(varId)){
			StateControl stateControl = bc.getStateVector().getControl(varId);
			List<StateValue> legalValues = stateControl.getLegalValues();
			for (StateValue sv : legalValues) {
				// The NONE value never gets a button.
				if(sv.equals(StateValue.NONE)){
					continue;
				}
				JButton createInsertMenuItem = createInsertMenuItem(sv.getID(), pos++);
				tab.addButton(createInsertMenuItem);
			}
		} else {
			logger.error("The variable '{}' used to dynamically control the buttons on the inserter, is not available on component '{}' ", varId, bc);
		}
	}

	/**
	 * Load buttons from itemdata.table, as in a statically defined gui item.
	 *
	 * @param tab
	 * @param map
	 */
	private void addButtonsFromTable(final BarComponentTab tab, final Map<String, String> map) {
		for (Map.Entry<String, String> each : map.entrySet()) {
			String id = each.getKey();
			String posstr = each.getValue();
			int pos = 0;
			try {
				// A position that cannot be parsed falls back to 0 after logging, so the button
				// still appears.
				pos = Integer.parseInt(posstr);
			} catch (Exception e) {
				logger.error(DebugController.MODEL, "Items table must have position (number) in 2nd row! Was '" + posstr + "'", e);
			}
			JButton createInsertMenuItem = createInsertMenuItem(id, pos);
			tab.addButton(createInsertMenuItem);
		}
	}

	/**
	 * Create a Single insertmenu-button.
	 *
	 * @param id
	 *            the ID of the showable item
	 * @param pos
	 *            the position to sort it in the menu.
	 * @return
	 */
	private JButton createInsertMenuItem(final String id, final int pos) {
		// 'id' is the id of the component we want to display in the gui
		final Selectable sel = getItemSelectable(id);
		return createInsertMenuItem(id, sel, pos);
	}

	/**
	 * Create a button for an item whose Selectable is already known (e.g. to sort by name)
	 *
	 * @param id
	 * @param sel
	 * @param pos
	 * @return
	 */
	private JButton createInsertMenuItem(final String id, final Selectable sel, final int pos) {
		// create a new JButton with a name pulled from the datamodel for
		// to-be-inserted component. Set it's icon and and listen for on click
		String name, description;
		if (sel != null) {
			name = sel.getName();
			description = sel.getDescription();
		} else {
			// An unknown id still gets a button labelled "Error: id" so the problem is visible in
			// the menu.
			logger.error("Component {} does not exist", id);
			name = "Error: " + id;
			description = name;
		}
		final JButton button = new JButton();

		button.putClientProperty("id", id);
		// The "pos" property holds whatever the comparator sorts on: id or name strings, otherwise
		// the integer position; a missing Selectable sorts as "".
		Object sortValue = getSortValue(sel, pos, inserterData.getSortData().getSortBy());
		button.putClientProperty("pos", sortValue);
		button.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The click is handled off the event thread, since setting the value may take
				// time.
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						// the button is pressed, notify the logic
						logic.itemClicked(id);
						return null;
					}

				};
				doit.execute();
			}
		});
		button.setText(name);
		button.setIcon(getIconPath(id));
		button.setToolTipText(description);
		return button;
	}

	private Object getSortValue(final Selectable selectable, final int position, final ComponentBarData.SortBy sortBy) {
		switch (sortBy) {
		case ID:
			return selectable == null ? "" : selectable.getID();
		case NAME:
			return selectable == null ? "" : selectable.getName();
		default:
			return position;
		}
	}

	/**
	 * generate a comparator based on the sort data in the function parameters.
	 *
	 * @param sortdata
	 * @return
	 */
	private Comparator<JButton> createComparator(final ComponentBarData.SortData sortdata) {
		Comparator<JButton> c;
		switch (sortdata.getSortBy()) {
		case NAME:
		case ID:
			c = new ComparatorUtility.StringComparator();
			break;
		default:
			c = new ComparatorUtility.NumberComparator();
			break;
		}
		// Reverse sort just wraps the same comparator.
		return sortdata.isReverseSort() ? Collections.reverseOrder(c) : c;
	}

	private Icon getIconPath(final String id) {
		Map<String, String> imageMap = getGraphicsMap();

		// no graphics need to be associated at all
		if (imageMap == null)
			return null;

		String path = imageMap.get(id);
		if (path == null)
			return null;
		return GUIController.getInstance().getImageIcon(path);
	}

	private Map<String, String> getGraphicsMap() {
		String componentGraphicsId = inserterData.getComponentGraphicsId();
		if (componentGraphicsId == null) {
			return null;
		}
		Dataset guiDataset = GUIController.getInstance().getGUIDataset();
		if (!guiDataset.existTable(componentGraphicsId)) {
			logger.error("table of images not found : {}", componentGraphicsId);
			return null;
		}
		return guiDataset.getTableAsMap(componentGraphicsId);
	}

	/**
	 * Get a handle to a giver DatamodelItem. Returns a Selectable so we always have a name.
	 *
	 * @param itemid
	 * @return
	 */
	private static Selectable getItemSelectable(final String itemid) {
		return GUIController.getInstance().getManager().getDatamgr().getModel().getComponentType(itemid);
	}

	@Override
	public JButton getSelectedButton() {
		return null;
	}

	@Override
	public List<BarComponentTab> getTabs() {
		// Never returns null, even before a dynamic model's first update.
		return allTabs == null ? Collections.<BarComponentTab> emptyList() : allTabs;
	}

	/**
	 * prepare a new list of tabs based on the current component.
	 *
	 * @param currentComponent
	 */
	final void update(final BaseComponent currentComponent) {
		logic.handleNewCurrentEvent(currentComponent);
		if (dynamicButtons) {
			allTabs = prepareSubmenus();
		}
		// Should not happen for a static model, since the constructor built the tabs; rebuilt as a
		// fallback.
		if (allTabs == null) {
			logger.error(DebugController.DEV, "Unexpected, not dynamic but still not initialized. Please contact Acme Support Team");
			allTabs = prepareSubmenus();
		}
		// now update the legality so the insert menu has them enabled
		logic.updateEnabledItems(allTabs);
	}

	void sensorPicked(final String control) {
		if (dynamicButtons) {
			allTabs = prepareSubmenus();
		}
		// Without dynamic buttons the tabs from the last build are reused and only their
		// enablement is refreshed.
		logic.updateEnabledItemsForSensor(control, allTabs);
	}

	void setEnabled(final boolean enabled) {
		logic.setEnabled(enabled);
	}
}
