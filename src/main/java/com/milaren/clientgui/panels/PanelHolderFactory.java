/*
 * Turns a unit's data into the PanelHolder that manages its panels.
 */
package com.milaren.clientgui.panels;

import com.milaren.clientgui.reader.GUIUnitData;

public interface PanelHolderFactory
{
	PanelHolder setupPanels(GUIUnitData unitData);
}
