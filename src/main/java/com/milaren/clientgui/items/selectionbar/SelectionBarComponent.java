/*
 * Shows a bar of tabs, each a scrollable panel of buttons, using an outlook-style tabbed pane
 * wrapped in a ScrollIndicatorLayer. The constructor builds the pane once. Every repaint then
 * restyles the model's tabs, rebuilds the pane's tabs from them while keeping the selected index
 * and scroll offset, and resizes the visible buttons to the bar's width or height. Orientation 1
 * puts tab headers on the left and sizes buttons by the bar's width; any other value puts headers
 * on top and stacks title letters one per line. The model's selected button gets the selected
 * style and is scrolled into view later on the event thread.
 */
package com.milaren.clientgui.items.selectionbar;

import com.l2fprod.common.swing.JOutlookBar;
import com.l2fprod.common.swing.plaf.basic.BasicOutlookBarUI;
import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.clientgui.reader.StyleBarButtonData;
import com.milaren.clientgui.reader.StyleBarData;
import com.milaren.clientgui.reader.StyleOutlineData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.TabbedPaneUI;

public class SelectionBarComponent extends JComponent {

	/**
	 * Passed to every tab in setTabStyle, so each tab lays out its buttons in a single column
	 * (orientation 1) or a single row (otherwise).
	 */
	private static final int COLUMN_COUNT = 1;
	private final ISelectionBarModel componentBarModel;
	private final ComponentBarData componentBarData;
	private final StyleBarData styleNew;
	private JOutlookBar outlook;
	private boolean hideIllegalTabs = false;
	private boolean hideEmptyTabs = false;

	/**
	 * A 2-pixel empty inset placed inside each button's outline border, both for the selected
	 * style here and in SelectionBarComponentTab.setButtonStyle, so selected and normal buttons
	 * keep the same spacing.
	 */
	static final Border BUTTON_MARGIN;
	static final int BORDER_SIZE_DEFAULT = 2;

	static {
		BUTTON_MARGIN = BorderFactory.createEmptyBorder(BORDER_SIZE_DEFAULT,
		                                                BORDER_SIZE_DEFAULT,
		                                                BORDER_SIZE_DEFAULT,
		                                                BORDER_SIZE_DEFAULT);
	}

	public SelectionBarComponent(ComponentBarData componentBarData,
	                             ISelectionBarModel barModel) {

		this.styleNew = componentBarData.getStyleNew();
		this.componentBarData = componentBarData;
		this.componentBarModel = barModel;
		// Must run after the fields are set, because the anonymous UI built in init reads
		// componentBarModel.
		init();
	}

	private void init() {
		outlook = new JOutlookBar();

		BasicOutlookBarUI outlookTabUI = new BasicOutlookBarUI() {

			@Override
			protected TabButton buttonForTab(int index) {
				TabButton buttonTab = super.buttonForTab(index);
				// With exactly one tab, its header button is hidden so the tab's buttons fill the
				// bar without a header.
				if (componentBarModel.getTabs().size() == 1) {
					buttonTab.setVisible(false);
					return buttonTab;
				}
				// The index matches the model's list order because addTabsToBar adds tabs in that
				// same order.
				SelectionBarComponentTab tab = (SelectionBarComponentTab) componentBarModel.getTabs().get(index);
				// Tabs are hidden only when hideEmptyTabs is set; with hideIllegalTabs too, a tab
				// counts as empty when none of its buttons is enabled, otherwise only when it has
				// no buttons at all.
				if (hideEmptyTabs) {
					if (hideIllegalTabs) {
						if (!tab.hasEnabledButtons()) {
							buttonTab.setVisible(false);
						}
					} else {
						if (tab.buttons.isEmpty()) {
							buttonTab.setVisible(false);
						}
					}
				}
				return buttonTab;
			}

			@Override
			protected TabButton createTabButton() {
				return super.createTabButton();
			}
		};
		outlook.setUI((TabbedPaneUI) outlookTabUI);
		if (styleNew.getOrientation() == 1) {
			outlook.setTabPlacement(JOutlookBar.LEFT);
		} else {
			outlook.setTabPlacement(JOutlookBar.TOP);
		}
		outlook.setAllTabsAlignment(SwingConstants.CENTER);

		outlook.setBorder(BorderFactory.createEmptyBorder());

		int styleThickness = componentBarData.getStyleNew()
		                                     .getOutlineStyle()
		                                     .getThickness();
		// The outline is drawn on both sides, so its thickness is subtracted twice: thickness 3
		// and length 200 give bounds 194 wide.
		int outlineThickness = styleThickness * 2;
		int length = componentBarData.getLength() - outlineThickness;
		int height = componentBarData.getHeight() - outlineThickness;
		outlook.setBounds(0,
		                  0,
		                  length,
		                  height);
		// The layer wraps the outlook pane and is what gets added to this component, not the pane
		// itself.
		ScrollIndicatorLayer sil = new ScrollIndicatorLayer(outlook,
		                                                    componentBarData,
		                                                    componentBarModel);
		setLayout(new BorderLayout());
		add(sil,
		    BorderLayout.CENTER);
	}

	@Override
	public void repaint() {
		super.repaint();

		// set tab layout and add tabs
		List<SelectionBarComponentTab> tabs = (List<SelectionBarComponentTab>) componentBarModel.getTabs();

		setTabStyle(tabs);

		addTabsToBar(tabs);

		calcButtonSizes(tabs);
	}

	private void calcButtonSizes(List<SelectionBarComponentTab> tabs) {
		if (styleNew.getOrientation() == 1) {
			for (SelectionBarComponentTab tab : tabs) {
				tab.updateNewSizeVertical(componentBarData.getLength());
			}

		} else {
			for (SelectionBarComponentTab tab : tabs) {
				tab.updateNewSizeHorizontal(componentBarData.getHeight());
			}
		}
	}

	private void setTabStyle(List<SelectionBarComponentTab> tabs) {
		for (SelectionBarComponentTab tab : tabs) {
			tab.setColumnCount(COLUMN_COUNT);
			tab.hideIllegal(hideIllegalTabs);
			Color background = getBackground();
			tab.setBackground(background);
			tab.setOpaque(true);
		}
	}

	private void addTabsToBar(List<SelectionBarComponentTab> tabs) {
		// Index and view position are captured before removeAll discards the current tabs.
		int selectedTabIndex = outlook.getSelectedIndex();

		Point viewPosition = new Point(0,
		                               0);
		JScrollPane currentComponent = (JScrollPane) outlook.getSelectedComponent();
		if (currentComponent != null) {
			viewPosition = currentComponent.getViewport()
			                               .getViewPosition();
		}

		outlook.removeAll();
		for (SelectionBarComponentTab tab : tabs) {
			JScrollPane scrollPane = tab.getScrollPane();
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			if (styleNew.getOrientation() == 1) {
				outlook.addTab(tab.name,
				               tab.icon,
				               scrollPane,
				               tab.toolTip);
			} else {
				// Top-placed headers get one character per line, giving a narrow vertical title.
				outlook.addTab(addHTMLbreaks(tab.name),
				               tab.icon,
				               scrollPane,
				               tab.toolTip);
			}
		}
		// The old index is restored only if still in range: previous index 3 with only 2 tabs now
		// leaves the pane's own selection.
		if ((selectedTabIndex > -1) && (selectedTabIndex < outlook.getTabCount())) {
			outlook.setSelectedIndex(selectedTabIndex);
		}

		JScrollPane selectedTab;
		selectedTab = (JScrollPane) outlook.getSelectedComponent();
		if (selectedTab != null) {
			// The saved offset is applied to whichever tab is now selected, which is the same tab
			// whenever the index was restored.
			selectedTab.getViewport()
			           .setViewPosition(viewPosition);
		}

		JButton selectedButton = componentBarModel.getSelectedButton();
		if (selectedButton != null) {
			setSelectedStyle(selectedButton);
			selectedButton.setSelected(true);
			scrollToPosition(selectedTab,
			                 selectedButton);
		}
		// Zero preferred sizes make both scroll bars take no room; the viewport can still be moved
		// through setViewPosition.
		if (selectedTab != null) {
			selectedTab.getHorizontalScrollBar()
			           .setPreferredSize(new Dimension(0,
			                                           0));
			selectedTab.getVerticalScrollBar()
			           .setPreferredSize(new Dimension(0,
			                                           0));
		}
	}

	/**
	 * Example: "Tab" becomes "<html>T<br>a<br>b<br></html>"; null gives an empty title.
	 */
	private String addHTMLbreaks(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		for (int i = 0; i < name.length(); i++) {
			char charAt = name.charAt(i);
			sb.append(charAt);
			sb.append("<br>");
		}
		sb.append("</html>");
		return sb.toString();
	}

	private void setSelectedStyle(JButton button) {
		// set new border
		StyleBarButtonData buttonStyle = styleNew.getButtonStyle();
		StyleOutlineData outlineStyle = buttonStyle.getOutlineStyle();
		Border border = outlineStyle.getSelectedBorder();
		border = BorderFactory.createCompoundBorder(border,
		                                            BUTTON_MARGIN);
		button.setBorder(border);

		// set new background
		if (!buttonStyle.useLookAndFeel()) {
			if (buttonStyle.getBgColorSelected() != null) {
				button.setBackground(buttonStyle.getBgColorSelected());
				button.setOpaque(true);
			}
		} else {
			if ((outlineStyle.getSelectedColor() != null)) {
				if ((StyleOutlineData.BorderType.BEVELED_RAISED == outlineStyle.getBorderType())
				    || (!buttonStyle.useLookAndFeel())) {
					button.setBackground(outlineStyle.getSelectedColor());
					button.setOpaque(true);
				}
			}
		}

		// set new font
		DFFont fontSelected = buttonStyle.getFontSelected();
		if (fontSelected != null) {
			button.setFont(fontSelected.getFont());
			button.setForeground(fontSelected.getColor());
		}
	}

	/**
	 * Scrolling is deferred with invokeLater, so it runs after the current event. If the button
	 * overlaps the visible area at all nothing moves; otherwise its top-left corner becomes the
	 * view's top-left.
	 */
	private void scrollToPosition(final JScrollPane selectedTab,
	                              final JButton selectedButton) {
		Runnable doScrollRunnable = new Runnable() {
			public void run() {
				JViewport viewport = selectedTab.getViewport();
				Rectangle viewRect = viewport.getViewRect();
				Rectangle buttonRect = selectedButton.getBounds();
				if (viewRect.intersects(buttonRect)) {
					return;
				}
				viewport.setViewPosition(buttonRect.getLocation());
			}
		};

		SwingUtilities.invokeLater(doScrollRunnable);
	}
}
