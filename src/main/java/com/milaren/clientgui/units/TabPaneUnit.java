/*
 * Panel unit that holds its panels in a TabPanelFactory, passing on a tabsVisible flag.
 */
package com.milaren.clientgui.units;

import com.milaren.clientgui.panels.PanelHolderFactory;
import com.milaren.clientgui.panels.TabPanelFactory;
import com.milaren.clientgui.reader.GUIUnitData;

/**
 * TabPaneUnit uses a TabPanelFactory as its panel holder factory
 * 
 */
public class TabPaneUnit extends CommonPanelUnit 
{
    /**
     * Defaults to true; only the two-argument constructor changes it, and it is read each time a
     * factory is created.
     */
    private boolean tabsVisible = true;
    
    public TabPaneUnit(GUIUnitData data, boolean tabsVisible) {
        super(data);
        this.tabsVisible = tabsVisible;
    }

    public TabPaneUnit(GUIUnitData data) {
        super(data);
    }
    
    @Override
    protected PanelHolderFactory getPanelHolderFactory(int w, int h) 
    {
        return new TabPanelFactory(w, h, tabsVisible);
    }

    
}
