/*
 * Contract for an object that owns a unit's set of panels: switching which panel or tab is shown,
 * passing an external component to the panels, updating them and cleaning up.
 */
package com.milaren.clientgui.panels;

import com.milaren.core.api.BaseComponent;

public interface PanelHolder
{

	public abstract void cleanUp();

	public abstract void showPanel(String panelId, boolean forceRefresh);

	public abstract void showTab(String panelId);

	public boolean canShowTab(String panelId);

	public abstract void showInitPanel();

	public abstract void showPanelWithDefaultBehavior();

	/**
	 *  Sets the external component of the panels.
	 *  @param component
	 */
	public abstract void setPanelComponent(BaseComponent component);

	public abstract void update();

}
