/*
 * Shared helpers for the TIO layout builders. They check whether a sub-item list carries a state
 * shower and wrap the control and its shower in a small GridBagLayout panel. Subclasses read the
 * list from TIOComponent by the fixed positions below: label, control, state shower. When the
 * check is true, they place the returned panel in their control cell instead of the bare control.
 */
package com.milaren.clientgui.items.tio;

import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.StateShowerData;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JPanel;

public abstract class AbstractTIOLayoutBuilder {

	/**
	 * Positions in the sub-item list built by TIOSubComponentFactory, which always puts the label
	 * first, the control second and any state shower third.
	 */
	public static final int LABEL_INDEX = 0;
	public static final int COMPONENT_INDEX = 1;
	public static final int STATE_SHOWER_INDEX = 2;

	/**
	 * The factory drops null entries, so a list of three means a state shower was created and a
	 * list of two means there is none.
	 */
	protected boolean isTIOWithStateShower(List<GUIItem> subItemsList) {
		return subItemsList.size() == 3;
	}
	
	
	/*
	 * 创建一个子panel，包含TIO控件和其状态指示器，状态指示器按其x/y位置偏移放在控件右侧。
	 * 只在layoutBuilder中被调用。
	 */
	protected JPanel createSubPanelforAlignStateShower(GUIItemData itemData, List<GUIItem> subItemsList) {
		JPanel subPanelforAlignStateShower = createPanelForAlignStateShower(itemData);
		GridBagConstraints subPanelConstraints = new GridBagConstraints();
		
		subPanelConstraints.gridx = 0;
		subPanelConstraints.gridy = 0;
		subPanelConstraints.anchor = GridBagConstraints.WEST;
		// GridBagLayout copies the constraints on add, so the same object can be changed and
		// reused for the shower's cell.
		subPanelforAlignStateShower.add((Component) subItemsList.get(COMPONENT_INDEX), subPanelConstraints);

		StateShowerData stateShowerData = itemData.getStateShowerData();
		int xPosition = stateShowerData.getXPosition();
		int yPosition = stateShowerData.getYPosition();
		
		subPanelConstraints.gridx = 1;
		// Top inset is the shower's y offset and left inset its x offset, so with x=4 and y=2 the
		// shower sits 4 pixels right of the control and 2 pixels down from the top of its cell.
		subPanelConstraints.insets.set( yPosition,xPosition,0,0);
		subPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
		
		subPanelforAlignStateShower.add((Component) subItemsList.get(STATE_SHOWER_INDEX), subPanelConstraints);
		return subPanelforAlignStateShower;
	}

	// 创建一个用于放置TIO控件及其状态指示器的虚panel
	private JPanel createPanelForAlignStateShower(GUIItemData itemData) {
		JPanel subPanelforAlignStateShower = new JPanel(new GridBagLayout());
		subPanelforAlignStateShower.setFocusable(false);
		Color bgColor = itemData.getBgColor();
		// A transparent flag or a missing colour both leave the panel non-opaque, so the parent's
		// background shows through.
		if (itemData.getBGTransparent() || (bgColor == null)) {
			subPanelforAlignStateShower.setOpaque(false);
		} else {
			subPanelforAlignStateShower.setBackground(bgColor);
		}
		return subPanelforAlignStateShower;
	}

}
