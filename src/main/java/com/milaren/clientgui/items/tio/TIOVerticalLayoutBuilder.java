/*
 * Lays out a TIOComponent's sub-items in a stack within column 0. The label goes in row 0 and the
 * control, or a panel holding the control and its state shower, goes in row 1.
 */
package com.milaren.clientgui.items.tio;

import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.GUIItemData;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TIOVerticalLayoutBuilder extends AbstractTIOLayoutBuilder implements TIOLayoutBuilder {
	
	private static final Logger logger = LoggerFactory.getLogger(TIOVerticalLayoutBuilder.class);

	@Override
	public void buildLayout(TIOComponent tioComponent) {
		
		GUIItemData itemData = tioComponent.getItemData();
		List<GUIItem> subItemsList = tioComponent.getSubItemsList();
		// An empty or missing list is logged and replaced with an empty list.
		if (subItemsList == null || subItemsList.isEmpty()) {
			subItemsList = Collections.emptyList();
			logger.error("error retrieving subcomponents list from TIOComponent.");
		}

		tioComponent.setLayout(new GridBagLayout());

		GridBagConstraints mainPanelConstraint = new GridBagConstraints();

		// 加label
		mainPanelConstraint.gridx = 0;
		mainPanelConstraint.gridy = 0;
		mainPanelConstraint.anchor = GridBagConstraints.WEST;
		int space = itemData.getItemSpace();
		// The item space pads the label above and below, so a space of 4 gives 4 pixels above the
		// label and 4 pixels between the label and the control row.
		mainPanelConstraint.insets.set(space, 0, space, 0);
		tioComponent.add((Component) subItemsList.get(AbstractTIOLayoutBuilder.LABEL_INDEX), mainPanelConstraint);

		// 加控件(可能伴随 State Shower)
		mainPanelConstraint.gridy = 1;
		// The insets are cleared so the control row adds no padding of its own; GridBagLayout
		// copies constraints on add, so this does not change the label's cell.
		mainPanelConstraint.insets.set(0, 0, 0, 0);
		// With three sub-items the control and shower are wrapped together; with two, the control
		// is added directly.
		if (isTIOWithStateShower(subItemsList)) {
			JPanel subPanelforAlignStateShower = createSubPanelforAlignStateShower(itemData, subItemsList);
			tioComponent.add(subPanelforAlignStateShower, mainPanelConstraint);
		} else {
			tioComponent.add((Component) subItemsList.get(AbstractTIOLayoutBuilder.COMPONENT_INDEX),
					mainPanelConstraint);
		}

	}
}
