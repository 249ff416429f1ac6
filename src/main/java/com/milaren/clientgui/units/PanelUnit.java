/*
 * Panel unit that keeps CommonPanelUnit's behaviour but holds its panels in a PanelFactory.
 */
package com.milaren.clientgui.units;

import com.milaren.clientgui.panels.PanelFactory;
import com.milaren.clientgui.panels.PanelHolderFactory;
import com.milaren.clientgui.reader.GUIUnitData;

/**
 * PanelUnit uses a PanelFactory as its panel holder factory
 * 
 */
public class PanelUnit extends CommonPanelUnit 
{

    public PanelUnit(GUIUnitData data) 
    {
        super(data);
    }


    /**
     * Each call returns a new PanelFactory sized to the given width and height.
     */
    @Override
    protected PanelHolderFactory getPanelHolderFactory(int w, int h) {
        return new PanelFactory(w, h);
    }
}
