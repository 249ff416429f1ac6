/*
 * Model behind a selection bar: it supplies the selected button and the tab panels, registers
 * scroll listeners and forwards scroll events into the bar's scrolling.
 */
package com.milaren.clientgui.items.selectionbar;

import java.awt.AWTEvent;
import java.awt.event.AdjustmentListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public interface ISelectionBarModel {

	public static final String SORT_PROPERTY = "pos";

	public JButton getSelectedButton();
	
	List<? extends JPanel> getTabs();
	
	public void addScrollListener(AdjustmentListener l);

	public void removeScrollListener(AdjustmentListener l);
	
	public void dispatchScrollEvent(AWTEvent e);
}
