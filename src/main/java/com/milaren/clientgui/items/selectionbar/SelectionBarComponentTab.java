/*
 * One tab of the bar: it holds its buttons, styles each one as it is added, and lazily wraps
 * itself in a scroll pane. The pane's content is a GridBag panel of the visible buttons in
 * comparator order. Buttons fill columnCount columns when orientation is 1; otherwise the same
 * count becomes rows. disableAll and turnOn drive the enabled state, and hideIllegal hides
 * disabled buttons. The grid reflects visibility at the first getScrollPane call, and the cached
 * pane is returned on later calls.
 */
package com.milaren.clientgui.items.selectionbar;

import com.l2fprod.common.swing.PercentLayout;
import com.milaren.clientgui.items.selectionbar.buttons.BarButton;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.clientgui.reader.StyleBarButtonData;
import com.milaren.clientgui.reader.StyleOutlineData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class SelectionBarComponentTab extends JPanel {

	/**
	 * Package-visible so SelectionBarComponent can test whether the tab has any buttons.
	 */
	final List<BarButton> buttons = new ArrayList<BarButton>();
	String name = "";
	private final Comparator<JButton> comparator;
	public Icon icon;
	public String toolTip;
	private int columnCount = 1;
	private ComponentBarData componentBarData;
	private JScrollPane scrollPane;

	public SelectionBarComponentTab(Comparator<JButton> comparator,
                                    ComponentBarData componentBarData) {
		this.comparator = comparator;
		this.componentBarData = componentBarData;
		// The style's orientation value is passed straight through as the PercentLayout axis, with
		// no gap.
		setLayout(new PercentLayout(componentBarData.getStyleNew()
		                                            .getOrientation(),
                                    0));
		setBorder(BorderFactory.createEmptyBorder());
	}

	public void setColumnCount(int columnCount) {
		// Values below 1 are ignored and the previous count is kept, which keeps the division and
		// modulo in createGridPanel away from zero.
		if (columnCount >= 1) {
			this.columnCount = columnCount;
		}
	}

	/**
	 * isEnabled is read at styling time; disableAll and turnOn change the enabled state without
	 * calling this again.
	 */
	public static void setButtonStyle(BarButton button,
	                                  StyleBarButtonData buttonStyle) {
		button.setLAF(buttonStyle.useLookAndFeel());
		StyleOutlineData outlineStyle = buttonStyle.getOutlineStyle();

		// set border
		Border border = buttonStyle.getOutlineStyle()
		                           .getBorder();
		Border borderWithMargin = BorderFactory.createCompoundBorder(
				border,
				SelectionBarComponent.BUTTON_MARGIN);
		button.setBorder(borderWithMargin);

		// set background
		if (buttonStyle.useLookAndFeel() == false) {
			// Without look-and-feel the button does not fill its content area; it paints its own
			// background only when a colour is configured and is transparent otherwise.
			button.setContentAreaFilled(false);
			if (buttonStyle.getBgColor() != null) {
				button.setBackground(buttonStyle.getBgColor());
				button.setOpaque(true);
			} else {
				button.setOpaque(false);
			}
		} else {
			if (outlineStyle.getColor() != null) {
				if ((StyleOutlineData.BorderType.BEVELED_RAISED
				     == outlineStyle.getBorderType()) &&
				    (buttonStyle.useLookAndFeel())) {
					button.setBackground(outlineStyle.getColor());
					button.setOpaque(true);
				}
			}
		}

		// set font
		if (buttonStyle.getFont() != null) {
			button.setFont(buttonStyle.getFont()
			                          .getFont());
			button.setForeground(buttonStyle.getFont().getColor());
		}
		// Disabled buttons use the disabled font when one is configured; otherwise their text
		// label is switched off.
		if (!(button.isEnabled())) {
			if (buttonStyle.getFontDisabled() != null) {
				button.setFont(buttonStyle.getFontDisabled().getFont());
				button.setForeground(buttonStyle.getFontDisabled()
				                                .getColor());
			} else {
				button.setEnabledTextLabel(false);
			}
		}

		// alignments
		button.setTextVAlignment(buttonStyle.getTextVAlign());
		button.setTextHAlignment(buttonStyle.getTextHAlign());
		button.setTextPos(buttonStyle.getTextImagePos());
	}

	public void hideIllegal(boolean hide) {
		for (JButton button : buttons) {
			// Enabled buttons are made visible again, so hide=false shows every button.
			if (hide && (!button.isEnabled())) {
				button.setVisible(false);
			} else {
				button.setVisible(true);
			}
		}
	}

	public List<BarButton> getButtons() {
		// Sorts the internal list in place, so the stored order changes on every call.
		Collections.sort(
				buttons,
				comparator);
		return buttons;
	}

	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			// removeAll and a null preferred size drop any earlier content, so the size is
			// computed from the new grid. The grid goes into this panel, which is the scroll
			// pane's view.
			removeAll();
			setPreferredSize(null);
			ArrayList<BarButton> visibleButtons = getVisibleButtons();
			JScrollPane jScrollPane = new JScrollPane(this);
			// Scrolling moves 10 pixels per unit step in both directions.
			jScrollPane.getVerticalScrollBar()
			           .setUnitIncrement(10);
			jScrollPane.getHorizontalScrollBar()
			           .setUnitIncrement(10);
			JPanel gridPanel = createGridPanel(visibleButtons);
			add(gridPanel);
			scrollPane = jScrollPane;
		}
		return scrollPane;
	}

	private ArrayList<BarButton> getVisibleButtons() {
		ArrayList<BarButton> visibleButtons = new ArrayList<BarButton>();
		for (BarButton b : getButtons()) {
			if (b.isVisible()) {
				visibleButtons.add(b);
			}
		}
		return visibleButtons;
	}

	private JPanel createGridPanel(ArrayList<BarButton> visibleButtons) {
		int x, y;
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.setOpaque(false);

		int nextcounter = 0;
		for (JButton b : visibleButtons) {
			// Example with columnCount 2: the button at index 3 gets x=1, y=1. With columnCount 1,
			// button n lands in column 0, row n for orientation 1, and in column n, row 0
			// otherwise.
			x = nextcounter % columnCount;
			y = nextcounter / columnCount;

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;

			int orientation = componentBarData.getStyleNew()
			                                  .getOrientation();
			if (orientation == 1) {
				constraints.gridx = x;
				constraints.gridy = y;
				// Each column takes an equal share of the spare width (1/columnCount); the other
				// orientation shares spare height between rows the same way.
				constraints.weightx = (double) 1 / columnCount;
			} else {
				constraints.gridx = y;
				constraints.gridy = x;
				constraints.weighty = (double) 1 / columnCount;
			}

			panel.add(b,
			          constraints);
			nextcounter++;
		}
		return panel;
	}

	/**
	 * Checks enabled state only; visibility is ignored.
	 */
	boolean hasEnabledButtons() {
		for (JButton button : buttons) {
			if (button.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	public void addButton(BarButton button) {
		setButtonStyle(button,
		               componentBarData.getStyleNew()
		                               .getButtonStyle());
		buttons.add(button);
	}

	public void disableAll() {
		for (JButton b : buttons) {
			b.setEnabled(false);
		}
	}

	public void turnOn(Collection<String> ids) {
		for (JButton b : buttons) {
			// Matches each button's "id" client property against ids. Buttons not listed keep
			// their current state, so this never disables anything.
			if (ids.contains(b.getClientProperty("id"))) {
				b.setEnabled(true);
			}
		}
	}

	public void updateNewSizeVertical(int width) {
		for (BarButton b : getVisibleButtons()) {
			// Leaves a 1-pixel border on each side: width 120 limits each button's horizontal size
			// to 118.
			int borderSize = 1;
			b.limitDimension(width - borderSize * 2,
			                 BarButton.Orientation.HORIZONTAL);
		}
	}

	public void updateNewSizeHorizontal(int height) {
		for (BarButton b : getVisibleButtons()) {
			int borderSize = 1;
			b.limitDimension(height - borderSize * 2,
			                 BarButton.Orientation.VERTICAL);
		}
	}

	@Override
	public String toString() {
		return name + ":" + Arrays.toString(buttons.toArray());
	}
}
