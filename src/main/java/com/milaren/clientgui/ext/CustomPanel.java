package com.milaren.clientgui.ext;

import com.milaren.clientgui.panels.PanelGUI;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.core.api.BaseComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for custom panel.
 *
 */
public abstract class CustomPanel extends PanelGUI
{
	private static final Logger logger = LoggerFactory.getLogger(CustomPanel.class);

	private BaseComponent panelComponent;

	private PanelData data;

	/**
	 * Sets the panel data.
	 *
	 * @param data The data used by the custom panel.
	 */
	public final void setPanelData(PanelData data)
	{
		this.data = data;
	}

	/**
	 * This method is called every time this panel is to be updated.
	 */
	@Override
	abstract public void update();

	/**
	 * Sets the actual component for this panel.
	 * @param bc the current component
	 */
	@Override
	final protected void setPanelComponent(BaseComponent bc)
	{
		this.panelComponent = bc;
	}

	/**
	 * Returns the selected component for this panel.
	 * @return the selected component
	 */
	final public BaseComponent getPanelComponent()
	{
		return this.panelComponent;
	}
}
