package com.milaren.clientgui.items.componentbar;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.items.selectionbar.ISelectionBarModel;
import com.milaren.clientgui.items.selectionbar.SelectionBarModel;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The item "componentbar": shows the values of its state variable as buttons on a bar (the
 * selected one marked, the illegal ones disabled); a click sets the value.
 */
public class ComponentBarItem extends DFPanelVarItem {

	private static final Logger logger = LoggerFactory.getLogger(ComponentBarItem.class);

	private final ComponentBarData componentBarData;
	private final ComponentBarModel componentBarModel = new ComponentBarModel();
	private final BarComponent bar;
	private boolean locked = false;

	public ComponentBarItem(ComponentBarData componentBarData) {
		super(componentBarData);
		this.componentBarData = componentBarData;
		bar = new BarComponent(componentBarData, componentBarModel);

		setLayout(new DFXYLayout());
		setSize(new Dimension(componentBarData.getLength(), componentBarData.getHeight()));
		add(bar, new DFXYConstraints(0, 0, componentBarData.getLength(), componentBarData.getHeight()));
	}

	@Override
	protected void showIllegal(boolean illegal) {
		// the illegal values are shown as disabled buttons
	}

	@Override
	public void doSetEnabledOnItem(boolean flag) {
		locked = !flag;
		update();
	}

	@Override
	public void update() {
		componentBarModel.update(getStateControl());
		bar.repaint();
	}

	private JButton createButton(final StateControl control, final StateValue value, int position) {
		JButton button = new JButton(value.getName());
		button.putClientProperty("id", value.getID());
		button.putClientProperty(ISelectionBarModel.SORT_PROPERTY, getSortValue(value, position));
		button.setToolTipText(value.getDescription());
		String image = getImage(value.getID());
		if (image != null) {
			button.setIcon(GUIController.getInstance().getImageIcon(image));
		}
		button.setAction(new AbstractAction(value.getName(), button.getIcon()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				GUIController.getInstance().performUserProcess(new Runnable() {
					@Override
					public void run() {
						control.setValue(value);
					}
				}, UserAction.TYPE_SET_VALUE, ComponentBarItem.this, getGenericComponent());
			}
		});
		return button;
	}

	private Object getSortValue(StateValue value, int position) {
		switch (componentBarData.getSortData().getSortBy()) {
		case NAME:
		case LABEL:
			return value.getName();
		case VARIABLE:
			return value;
		case ID:
			return value.getID();
		default:
			return position;
		}
	}

	/**
	 * @return the image the model's graphics table gives the value, or null
	 */
	private String getImage(String valueId) {
		String tableId = componentBarData.getResourceData() == null ? null : componentBarData.getComponentGraphicsId();
		if (tableId == null) {
			return null;
		}
		Dataset guiDataset = GUIController.getInstance().getGUIDataset();
		if (guiDataset == null || !guiDataset.existTable(tableId)) {
			logger.error("table of images not found : {}", tableId);
			return null;
		}
		Map<String, String> images = guiDataset.getTableAsMap(tableId);
		return images.get(valueId);
	}

	/**
	 * One tab with a button for every value in the domain of the variable.
	 */
	private class ComponentBarModel implements BarModel {

		private List<BarComponentTab> tabs = Collections.emptyList();
		private JButton selected = null;

		void update(StateControl control) {
			selected = null;
			if (control == null) {
				tabs = Collections.emptyList();
				return;
			}
			BarComponentTab tab = new BarComponentTab(SelectionBarModel.createComparator(componentBarData.getSortData()),
					componentBarData.getMenuStyle(), componentBarData.getName(), 1, null);
			StateValue current = control.getValue();
			List<StateValue> legal = control.getLegalValues();
			int position = 0;
			for (StateValue value : control.getDomain()) {
				if (StateValue.NONE.equals(value)) {
					continue;
				}
				JButton button = createButton(control, value, position++);
				button.setEnabled(!locked && legal.contains(value));
				if (value.equals(current)) {
					selected = button;
				}
				tab.addButton(button);
			}
			List<BarComponentTab> newTabs = new ArrayList<BarComponentTab>();
			newTabs.add(tab);
			tabs = newTabs;
		}

		@Override
		public JButton getSelectedButton() {
			return selected;
		}

		@Override
		public List<BarComponentTab> getTabs() {
			return tabs;
		}
	}
}
