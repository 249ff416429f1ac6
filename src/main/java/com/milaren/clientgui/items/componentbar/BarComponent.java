/*
 * Builds an Outlook-style bar of tabs, each holding a scroll pane of buttons, from the tabs of a
 * BarModel and the look given by a GUIBarStyle. Both constructors store the style, layout and
 * flags, then call init, which installs a tab UI that hides some tab headers and gives each one a
 * border. Every repaint reads the tabs from the model again and restyles them. It then rebuilds
 * the bar's tabs, keeping the selected tab and its scroll position, and marks the model's selected
 * button. Width sizing for buttons runs only in orientation 1.
 */
package com.milaren.clientgui.items.componentbar;

import com.l2fprod.common.swing.JOutlookBar;
import com.l2fprod.common.swing.plaf.basic.BasicOutlookBarUI;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.clientgui.reader.GUIBarStyle;
import com.milaren.clientgui.reader.InserterBarData;
import com.milaren.clientgui.reader.Layout;

import java.awt.BorderLayout;
import java.awt.Color;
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

public class BarComponent extends JComponent
{
    // The static borders involved. One border: margin, one border: compound
    // (bevel, margin)
    private static final Border tabMargin = BorderFactory.createEmptyBorder(2, 10, 2, 10);
    /**
     * Applied to every tab header created by the custom UI: a raised bevel outside a 2/10/2/10
     * empty margin.
     */
    private static final Border tabBorder = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
            tabMargin);
    private static final Border buttonMargin = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    /**
     * Package-private, unlike the other borders; setSelectedStyle pairs the same buttonMargin with
     * a coloured line border instead of the bevel.
     */
    static final Border buttonBorder = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
            buttonMargin);

    /**
     * The Outlook bar used in this configuration.
     */
    private JOutlookBar outlook;

    /**
     * The model for the swing configuration.
     */
    private final BarModel componentBarModel;

    /**
     * The style for this configuration.
     */
    private final GUIBarStyle style;

    /**
     * The layout for the buttons in this configuration.
     */
    private final Layout layout;

    /**
     * Only the inserter constructor sets this flag and the two below; for a component bar they
     * stay false and the column count stays 1.
     */
    private boolean hideIllegal = false;
    private boolean hideEmptyTabs = false;
    /**
     * The number of columns, set for inserter bars.
     */
    private int columnCount = 1;

    /**
     * Creates the bar for a ComponentBar.
     * 
     * @param componentBarData
     *            The wrapped data for a ComponentBar
     * @param barModel
     *            The swing model for the bar component
     */
    public BarComponent(ComponentBarData componentBarData, BarModel barModel)
    {
        style = componentBarData.getStyle();
        layout = componentBarData.getLayout();
        componentBarModel = barModel;
        // Must run after style and componentBarModel are assigned, since init and the UI overrides
        // it installs read both.
        init();
    }

    /**
     * Creates the bar for an InserterBar.
     * 
     * @param itemData
     *            The wrapped data for an InserterBar
     * @param inserterBarModel
     *            The swing model for the inserter bar component
     */
    public BarComponent(InserterBarData itemData, BarModel inserterBarModel)
    {
        style = itemData.getStyle();
        layout = itemData.getLayout();
        hideIllegal = itemData.hideIllegal();
        columnCount = itemData.getColumnCount();
        hideEmptyTabs = itemData.hideEmptyTabs();

        componentBarModel = inserterBarModel;
        init();
    }

    private void init()
    {
        outlook = new JOutlookBar();

        outlook.setUI((javax.swing.plaf.TabbedPaneUI) new BasicOutlookBarUI()
        {

            @Override
            protected TabButton buttonForTab(int index)
            {
                TabButton buttonTab = super.buttonForTab(index);
                // A single tab never shows its header, so the bar looks like one plain panel of
                // buttons.
                if (componentBarModel.getTabs().size() == 1)
                    buttonTab.setVisible(false);
                else
                {
                    // Assumes the model's tabs are BarComponentTab and that the tab index matches
                    // the model's list order, which addTabsToBar keeps by adding tabs in list
                    // order.
                    BarComponentTab tab = (BarComponentTab) componentBarModel.getTabs().get(index);
                    // Headers are hidden only when hideEmptyTabs is set. With hideIllegal a tab
                    // counts as empty if it has no enabled buttons; without it, only if it has no
                    // buttons at all, so a tab of disabled buttons stays visible.
                    if (hideEmptyTabs)
                    {
                        if (hideIllegal)
                        {
                            if (!tab.hasEnabledButtons())
                                buttonTab.setVisible(false);
                        }
                        else if (tab.buttons.isEmpty())
                            buttonTab.setVisible(false);
                    }
                }
                return buttonTab;
            }

            @Override
            protected TabButton createTabButton()
            {
                TabButton tabButton = super.createTabButton();
                tabButton.setBorder(tabBorder);
                BarComponentTab.setButtonStyle(tabButton, style, style.isUseLAF());
                return tabButton;
            }
        });

        // Orientation value 1 places tabs on the left; any other value places them on top, where
        // addTabsToBar stacks the title letters.
        if (style.getOrientation() == 1)
            outlook.setTabPlacement(SwingConstants.LEFT);
        else
            outlook.setTabPlacement(SwingConstants.TOP);
        outlook.setAllTabsAlignment(SwingConstants.CENTER);

        setLayout(new BorderLayout());
        add(outlook, BorderLayout.CENTER);
    }

    public void repaint()
    {
        super.repaint();
        
        List<BarComponentTab> tabs=(List<BarComponentTab>) componentBarModel.getTabs();

        setTabStyle(tabs);

        addTabsToBar(tabs);

        calcButtonSizes(tabs, layout);
    }

    private void calcButtonSizes(List<BarComponentTab> tabs, Layout layout)
    {
        if (this.style.getOrientation() == 1)
        {
            for (BarComponentTab tab : tabs)
            {
                tab.updateNewSize(layout.getWidth());
            }
        }
    }

    private void setTabStyle(List<BarComponentTab> tabs)
    {
        for (BarComponentTab tab : tabs)
        {
            tab.setColumnCount(this.columnCount);
            tab.hideIllegal(hideIllegal);
            
            Color background = this.getBackground();
            tab.setBackground(background);
            tab.setOpaque(true);
        }
    }

    private void addTabsToBar(List<BarComponentTab> tabs)
    {
        // The selection and scroll position are read before removeAll so that they can be restored
        // once the tabs are rebuilt.
        int selectedTabIndex = outlook.getSelectedIndex();
        Point viewPosition = new Point(0, 0);

        JScrollPane currentComponent = (JScrollPane) outlook.getSelectedComponent();
        if (currentComponent != null)
            viewPosition = currentComponent.getViewport().getViewPosition();
        outlook.removeAll();

        for (BarComponentTab tab : tabs)
        {
            JScrollPane scrollPane = tab.getScrollPane();
            if (style.getOrientation() == 1)
                outlook.addTab(tab.name, tab.icon, scrollPane, tab.toolTip);
            else
                outlook.addTab(addHTMLbreaks(tab.name), tab.icon, scrollPane, tab.toolTip);
        }

        // If the rebuilt bar has fewer tabs than the old selected index, the restore is skipped
        // and the bar keeps its default selection.
        if (selectedTabIndex > -1 && selectedTabIndex < outlook.getTabCount())
            outlook.setSelectedIndex(selectedTabIndex);

        // The saved view position is applied to whichever tab now sits at the old index, which may
        // be a different tab if the model's list changed.
        JScrollPane selectedTab = (JScrollPane) outlook.getSelectedComponent();
        if (selectedTab != null)
            selectedTab.getViewport().setViewPosition(viewPosition);

        JButton selectedButton = componentBarModel.getSelectedButton();

        if (selectedButton != null)
        {
            setSelectedStyle(selectedButton);
            // getRootPane returns null until the bar is inside a root pane, so the default
            // button is only set once the component is displayed.
            if (this.getRootPane() != null)
                this.getRootPane().setDefaultButton(selectedButton);
            scrollToPosition(selectedTab, selectedButton);
        }
    }

    /**
     * Puts each character on its own line for tabs placed on top, e.g. "Ab" becomes
     * "<html>A<br>b<br></html>"; a null name gives an empty title.
     */
    private String addHTMLbreaks(String name)
    {
        if (name == null)
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        for (int i = 0; i < name.length(); i++)
        {
            char charAt = name.charAt(i);
            sb.append(charAt);
            sb.append("<br>");
        }
        sb.append("</html>");
        return sb.toString();
    }

    private void setSelectedStyle(JButton button)
    {
        // The 2-pixel line in the style's selected colour replaces the usual bevel, and the same
        // inner margin keeps the button's content in place.
        Border border = BorderFactory.createLineBorder(style.getColorSelected(), 2);
        button.setBorder(BorderFactory.createCompoundBorder(border, buttonMargin));
    }

    private void scrollToPosition(final JScrollPane selectedTab, final JButton selectedButton)
    {
        // Scroll the scrollpane so that the selectedButton is visible,
        // once the gui thread is ready again.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JViewport viewport = selectedTab.getViewport();
                Rectangle viewRect = viewport.getViewRect();

                Rectangle buttonRect = selectedButton.getBounds();
                // Any overlap with the visible area counts as visible and nothing scrolls;
                // otherwise the view moves to the button's top-left corner, taken from its bounds
                // in its parent's coordinates.
                if (viewRect.intersects(buttonRect))
                    return;
                viewport.setViewPosition(buttonRect.getLocation());
            }
        });
    }

}
