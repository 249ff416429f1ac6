/*
 * Lays out a TIOComponent's sub-items in a single row. The label goes in column 0. Column 1 holds
 * the control, or a panel holding the control and its state shower, set apart from the label by
 * the item space.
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

public class TIOHorizontalLayoutBuilder extends AbstractTIOLayoutBuilder implements TIOLayoutBuilder {
	private static final Logger logger = LoggerFactory.getLogger(TIOHorizontalLayoutBuilder.class);
	@Override
	public void buildLayout(TIOComponent tioComponent) {
		GUIItemData itemData = tioComponent.getItemData();
		List<GUIItem> subItemsList = tioComponent.getSubItemsList();
		// An empty or missing list is logged and replaced with an empty list.
		if (subItemsList == null || subItemsList.isEmpty()) {
			subItemsList = Collections.emptyList();
			logger.error("error retrieving subcomponents list from TIOComponent.");
		}

		// The layout manager is set before any add, so the constraints passed to add take effect.
		tioComponent.setLayout(new GridBagLayout());

		GridBagConstraints mainPanelConstraint = new GridBagConstraints();

		// 加label
		mainPanelConstraint.gridx = 0;
		mainPanelConstraint.gridy = 0;
		mainPanelConstraint.anchor = GridBagConstraints.WEST;
		tioComponent.add((Component) subItemsList.get(AbstractTIOLayoutBuilder.LABEL_INDEX), mainPanelConstraint);

		// 加控件(可能伴随 State Shower)
		mainPanelConstraint.gridx = 1;
		// The item space becomes the left inset of column 1, so a space of 6 leaves a 6-pixel gap
		// between the label and the control.
		mainPanelConstraint.insets.set(0, itemData.getItemSpace(), 0, 0);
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
