package com.milaren.clientgui.items.componentbar;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.GUIMenuStyle;
import com.milaren.clientgui.reader.GUIStyle;
import com.milaren.core.state.legal.LegalMap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * One tab of a component or inserter bar: holds its buttons, sorted by the tab's comparator, and
 * lays the visible ones out in a grid of the given number of columns inside a scroll pane.
 */
public class BarComponentTab extends JPanel {

	final List<JButton> buttons = new ArrayList<JButton>();
	String name = "";
	Icon icon;
	String toolTip;

	private final Comparator<JButton> comparator;
	private final GUIMenuStyle menuStyle;
	private int columnCount = 1;
	private JScrollPane scrollPane;

	public BarComponentTab(Comparator<JButton> comparator, GUIMenuStyle menuStyle, String name, int columnCount,
			String image) {
		this.comparator = comparator;
		this.menuStyle = menuStyle;
		this.name = name == null ? "" : name;
		this.toolTip = name;
		setColumnCount(columnCount);
		if (image != null) {
			this.icon = GUIController.getInstance().getImageIcon(image);
		}
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Gives a button (of the bar or of a tab) the colors, font and alignment of the style.
	 */
	public static void setButtonStyle(JButton button, GUIStyle style, boolean useLAF) {
		if (style == null) {
			return;
		}
		if (!useLAF) {
			button.setContentAreaFilled(false);
			button.setOpaque(style.hasColorBackground());
		}
		if (style.hasColorBackground()) {
			button.setBackground(style.getColorBackground());
		}
		if (style.hasColorForeground()) {
			button.setForeground(style.getColorForeground());
		}
		if (style.hasFont()) {
			button.setFont(style.getFont());
		}
		if (style.getHorizontalAlignment() != -1) {
			button.setHorizontalAlignment(style.getHorizontalAlignment());
		}
	}

	/**
	 * Values below 1 are ignored.
	 */
	public void setColumnCount(int columnCount) {
		if (columnCount >= 1) {
			this.columnCount = columnCount;
		}
	}

	public void addButton(JButton button) {
		button.setBorder(BarComponent.buttonBorder);
		if (menuStyle != null) {
			setButtonStyle(button, menuStyle, menuStyle.isUseLAF());
		}
		buttons.add(button);
	}

	/**
	 * Sorts the buttons by the comparator of the tab.
	 */
	public List<JButton> getButtons() {
		Collections.sort(buttons, comparator);
		return buttons;
	}

	/**
	 * Hides the disabled buttons, or shows all of them again.
	 */
	public void hideIllegal(boolean hide) {
		for (JButton button : buttons) {
			button.setVisible(!hide || button.isEnabled());
		}
	}

	boolean hasEnabledButtons() {
		for (JButton button : buttons) {
			if (button.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	public void disableAll() {
		for (JButton button : buttons) {
			button.setEnabled(false);
		}
	}

	/**
	 * Enables the buttons whose id (client property "id") is a legal value of the map.
	 */
	public void turnOn(LegalMap legals) {
		if (legals == null) {
			return;
		}
		for (JButton button : buttons) {
			Object id = button.getClientProperty("id");
			if (id != null && legals.findFirstControl(id.toString()) != null) {
				button.setEnabled(true);
			}
		}
	}

	/**
	 * Lays the visible buttons out again, row by row, and returns the scroll pane showing them.
	 */
	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(this);
			scrollPane.getVerticalScrollBar().setUnitIncrement(10);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
		}
		removeAll();
		int counter = 0;
		for (JButton button : getButtons()) {
			if (!button.isVisible()) {
				continue;
			}
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = counter % columnCount;
			constraints.gridy = counter / columnCount;
			constraints.weightx = 1.0 / columnCount;
			constraints.insets = new Insets(1, 1, 1, 1);
			add(button, constraints);
			counter++;
		}
		// pushes the buttons to the top of the tab
		GridBagConstraints filler = new GridBagConstraints();
		filler.gridy = counter / columnCount + 1;
		filler.weighty = 1.0;
		add(new JPanel() {
			{
				setOpaque(false);
			}
		}, filler);
		revalidate();
		return scrollPane;
	}

	/**
	 * Fits the buttons to the width of the bar, shared by the columns.
	 */
	public void updateNewSize(int width) {
		int border = 2;
		int buttonWidth = Math.max(1, (width - border * 2) / columnCount - border);
		for (JButton button : buttons) {
			Dimension preferred = button.getPreferredSize();
			button.setPreferredSize(new Dimension(buttonWidth, preferred.height));
		}
	}

	@Override
	public String toString() {
		return name + ":" + Arrays.toString(buttons.toArray());
	}
}
