package com.milaren.clientgui.ext;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.units.GUIUnit;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.exporter.ExporterController;
import com.milaren.util.gui.GuiExecutor;

/**
 * Base class for a guiunit of the model's own class (guiunit type "custom"). The GUI makes it
 * from its class name, hands it the unit data and registers it for the GUI events; on every
 * change of the current component, a load or a reset it is refreshed, by {@link #refresh()}
 * while it is showing and by {@link #refreshNonShowing()} while it is not.
 */
public abstract class CustomUnit extends GUIUnit {

	protected CustomUnit() {
		super();
	}

	@Override
	public void setUnitData(GUIUnitData data) {
		super.setUnitData(data);
	}

	/**
	 * @return the extra data the model gives the unit, or null
	 */
	protected final Dataset getModelData() {
		GUIUnitData data = getUnitData();
		return data == null ? null : data.getExtraData();
	}

	protected final ExporterController getExporterController() {
		return GUIController.getInstance().getManager().getExporterController();
	}

	protected final Configuration getConfiguration() {
		return GUIController.getInstance().getConfigurationAPI();
	}

	/**
	 * Updates the unit from the configuration while it is showing.
	 */
	public abstract void refresh();

	/**
	 * Called instead of {@link #refresh()} while the unit is not showing.
	 */
	protected abstract void refreshNonShowing();

	@Override
	public void refreshValues() {
		if (isShowing()) {
			refresh();
		} else {
			refreshNonShowing();
		}
	}

	@Override
	public void eventFired(int eventType, Object event) {
		switch (eventType) {
		case DFGUI.DFGUI_NEW_CURRENT:
		case DFGUI.DFGUI_NO_CURRENT:
		case DFGUI.DFGUI_COMPONENT_REMOVED:
		case DFGUI.DFGUI_LOADCOMPLETED:
		case DFGUI.DFGUI_RESET_WORLD:
		case DFGUI.SYSTEM_STARTED:
			GuiExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					refreshValues();
				}
			});
			break;
		default:
			break;
		}
	}
}
