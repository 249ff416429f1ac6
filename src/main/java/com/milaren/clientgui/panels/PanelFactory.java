/*
 * Builds a MultiPanelShower for one GUI unit. setupPanels first picks the panel to show initially,
 * then creates a panel for each PanelData entry and registers it under that entry's ID. Flow and
 * XY panel types both become a sized, initialised DFXYPanel, and custom types become the unit's
 * CustomPanel instance. Any other type is logged and left out.
 */
package com.milaren.clientgui.panels;

import com.milaren.clientgui.ext.CustomPanel;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.clientgui.units.GUIUnit;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Takes a {@link GUIUnitData} and sets up the {@link PanelHolder}. 
 * 
 */
public class PanelFactory implements PanelHolderFactory
{
	private static final Logger logger = LoggerFactory.getLogger(PanelFactory.class.getName());

	/**
	 * Fixed size given to every MultiPanelShower and standard panel this factory creates.
	 */
	private final int panelWidth;
	private final int panelHeight;

	/**  
	 *  
	 * @param width the width of the created panels
	 * @param height the height of the created panels
	 */
	public PanelFactory(int width, int height)
	{
		panelWidth = width;
		panelHeight = height;
	}

	@Override
	public PanelHolder setupPanels(GUIUnitData unitData)
	{
		MultiPanelShower panelShower = new MultiPanelShower(panelWidth, panelHeight);
		// The initial panel is chosen from the data before any panel is built, so it can name a
		// panel that later fails to be created.
		initDefaultPanelId(panelShower, unitData);
		String id = unitData.getID();
		panelShower.setName("MultiShower of " + id);

		for (PanelData panelData : unitData.getPanels())
		{
			PanelGUI panel = setupOnePanel(panelData, panelWidth, panelHeight);

			// setupOnePanel returns null for unknown types and for custom panels without an
			// instance; those are skipped rather than added.
			if (panel != null)
			{ 
				String panelId = panelData.getID();
				panelShower.addPanel(panelId, panel, panelData);
			}
		}
		return panelShower;
	}

	private void initDefaultPanelId(MultiPanelShower panelShower, GUIUnitData data)
	{
		List<PanelData> panels = data.getPanels();
		// With no panels, no initial panel is set; the shower is still returned, just empty.
		if (panels.size() == 0)
		{
			logger.error("no panels defined on panelunit : {}", data.getID());
			return;
		}
		String defaultPanelId = null;
		// The loop has no break, so when several panels are marked init the last one wins.
		for (PanelData panel : panels)
		{
			if (panel.isInit())
			{
				defaultPanelId = panel.getID();
			}
		}
		// Without an init marker, a single panel is used as the default without complaint; with
		// two or more, an error is logged and the first one is used anyway.
		if (defaultPanelId == null)
		{ 
			if (panels.size() != 1)
			{ 
				logger.error("no default panel found in the guiunit {}", data.getID());
			}
			defaultPanelId = panels.get(0).getID();
		}
		panelShower.setInitPanel(defaultPanelId);
	}

	/**
	 * Dispatches the panel to the proper function.
	 *
	 * @param panelData
	 * @param panelWidth
	 * @param panelHeight
	 * @return the created panel, or null if the panel type is not valid
	 */
	private PanelGUI setupOnePanel(PanelData panelData, int panelWidth, int panelHeight)
	{
		PanelData.PanelType panelType = panelData.getPanelType();
		String panelId = panelData.getID();
		PanelGUI mypanel = null;
		// Flow and XY panels share one implementation; either way a DFXYPanel is built.
		if (panelType == PanelData.PanelType.FLOWPANEL || panelType == PanelData.PanelType.XYPANEL)
		{
			mypanel = createStandardPanel(panelData, panelWidth, panelHeight);
		}
		else
			if (PanelData.PanelType.CUSTOM == panelType)
			{
				logger.error("found a custumPanel with the id {} NOT IMPLEMENTED YET", panelId);
				// Despite the logged error, the custom panel is still created and returned.
				mypanel = createCustomPanel(panelData);
			}
			else
			{
				logger.error("Panel '{}' is not a valid paneltype: {}", panelId, panelType);
			}
		return mypanel;
	}

	static CommonItemPanel createStandardPanel(PanelData panelData, int panelWidth, int panelHeight)
	{
		DFXYPanel xypanel = new DFXYPanel(panelData);
		xypanel.setSize(panelWidth, panelHeight);
		xypanel.setName(panelData.getID());
		xypanel.init();
		return xypanel;
	}

	/**
	 * Creates and initialises the {@link CustomPanel} of the panel data.
	 */
	static PanelGUI createCustomPanel(PanelData panelData)
	{
		// Only a diagnostic: it logs if the class still has a GUIUnit constructor, but the panel
		// is built from getCustomInstance either way.
		checkOldSignature(panelData);

		CustomPanel panel = (CustomPanel) panelData.getCustomInstance();
		// A missing instance yields null, which setupPanels skips.
		if (panel != null)
		{
			panel.setPanelData(panelData);
			panel.setName(panelData.getID());
			panel.init();
		}
		return panel;
	}

	private static void checkOldSignature(PanelData panelData)
	{
		try
		{
			// Class.forName throws for an unknown class name and getConstructor throws when no
			// such public constructor exists; both land in the catch and are ignored, so the log
			// line is reached only when the constructor is found.
			@SuppressWarnings("rawtypes")
			Class rc = Class.forName(panelData.getCustomClassName());
			if (rc.getConstructor(GUIUnit.class) != null)
			{
				logger.error("Encountered a custom-panel constructor which requires a 'guiunit'. " +
						"This has been disabled. The empty constructor is now preferred. Please contact Acme Support Team.");
			}
		}
		catch (Exception e)
		{
			// no constructor with the old signature
		}
	}
}
