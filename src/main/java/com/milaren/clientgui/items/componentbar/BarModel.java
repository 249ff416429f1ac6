package com.milaren.clientgui.items.componentbar;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The model behind a {@link BarComponent}: the tabs of buttons it shows and the selected button.
 */
public interface BarModel {

	/**
	 * @return the selected button, or null if none is selected
	 */
	JButton getSelectedButton();

	/**
	 * @return the tabs of the bar, each a {@link BarComponentTab}
	 */
	List<? extends JPanel> getTabs();
}
