/*
 * Panel item that hosts the selection bar. It builds a SelectionBarModel and a
 * SelectionBarComponent from the same bar data, sizes itself to the configured length and height,
 * and places the bar at the origin with that full size. update pushes the current state control
 * into the model, or clears the model when there is none, then repaints the bar, which rebuilds
 * its tabs. createSetValueAction produces actions that, when fired, set a value through
 * GUIController as a user set-value process.
 */
package com.milaren.clientgui.items.selectionbar;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.clientgui.reader.StyleBarData;
import com.milaren.clientgui.reader.StyleOutlineData;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectionBarItem extends DFPanelVarItem  {

	private static final Logger logger = LoggerFactory.getLogger(SelectionBarItem.class);
	private final SelectionBarComponent bar;
	private final SelectionBarModel componentBarModel;
	private final StyleBarData style;

	public SelectionBarItem(ComponentBarData componentBarData) {
		super(componentBarData);
		style = componentBarData.getStyleNew();

		StyleOutlineData outlineStyle = componentBarData.getStyleNew()
		                                                .getOutlineStyle();
		// The outline style is optional; without it the panel keeps its default border.
		if (outlineStyle != null) {
			setBorder(outlineStyle.getBorder());
		}

		// The model receives this item, which gives it access to the package-private helpers
		// below.
		componentBarModel = new SelectionBarModel(this,
		                                          componentBarData);
		bar = new SelectionBarComponent(componentBarData,
		                                componentBarModel);

		setLayout(new DFXYLayout());
		Dimension preferredSize = new Dimension(componentBarData.getLength(),
		                                        componentBarData.getHeight());
		setSize(preferredSize);

		add(bar,
		    new DFXYConstraints(0,
		                        0,
		                        componentBarData.getLength(),
		                        componentBarData.getHeight()));
	}

	UnitConverter getUnitConversionController() {
		return unitConversionController;
	}

	@Override
	protected void showIllegal(boolean illegal) {
		// intentionally empty: illegal state is not rendered explicitly
	}

	@Override
	public void doSetEnabledOnItem(boolean flag) {
		// The flag is passed unchanged to setLocked; update then reapplies the state control and
		// repaints.
		componentBarModel.setLocked(flag);
		update();
	}

	@Override
	public void update() {
		StateControl newControl = getStateControl();
		// With no state control the model is cleared, so the bar rebuilds from an emptied model.
		if (newControl == null) {
			componentBarModel.clear();
		} else {
			logger.info("Bar initiated with variable type '{}'",
			            newControl.getClass().getSimpleName());
			componentBarModel.setStateControl(newControl);
		}

		// The background is set before repaint because setTabStyle copies the bar's getBackground
		// onto every tab.
		bar.setBackground(style.getBackground());
		bar.repaint();
	}

	final AbstractAction createSetValueAction(final StateControl stateControl,
	                                                 final StateValue stateValue) {
		// stateControl.setValue runs only when GUIController runs this runner, not when the action
		// is created.
		Runnable runner = new Runnable() {
			public void run() {
				stateControl.setValue(stateValue);

			}
		};

		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// This item and its generic component are passed along with the runner and the
				// TYPE_SET_VALUE action type, so GUIController handles each click as a user
				// set-value process.
				GUIController.getInstance()
				             .performUserProcess(
						             runner,
						             UserAction.TYPE_SET_VALUE,
						             SelectionBarItem.this,
						             getGenericComponent());
			}
		};
		return action;
	}

}
