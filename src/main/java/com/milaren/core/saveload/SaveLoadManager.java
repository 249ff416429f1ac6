package com.milaren.core.saveload;

import com.milaren.core.ComponentGroup;
import com.milaren.core.Manager;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.event.SystemEvent;
import com.milaren.core.messagesystem.MessageReport;
import com.milaren.core.messagesystem.StdMessageCollection;
import com.milaren.core.proto.ModelDescriptionData;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointSelection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the configuration of the world as a scene text and loads such a text back into the
 * world.
 */
public class SaveLoadManager {
	private static final Logger logger = LoggerFactory.getLogger(SaveLoadManager.class);

	private static final String FIELD_TEMPLATE = "template";

	private final World world;
	private int loadMode;

	public SaveLoadManager(World world) {
		this.world = world;
	}

	/** @return the configuration as a scene text */
	public String getSaveData() {
		return getSaveData(false);
	}

	/**
	 * @param isTemplate
	 *            true to mark the scene as a template (loaded as a start for new configurations)
	 * @return the configuration as a scene text
	 */
	public String getSaveData(boolean isTemplate) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put(FIELD_TEMPLATE, Boolean.toString(isTemplate));
		return new SceneSaver(world).makeSaveData(getProductModelId(), getProductModelVersionName(), fields);
	}

	/**
	 * Clears the configuration and builds the saved scene in it: the free components (with their
	 * children, variables and references), the world, system and group variables and the
	 * measurements.
	 *
	 * @param asCopy
	 *            true to load the scene as a copy (a template) rather than as the saved
	 *            configuration itself
	 * @return what could not be loaded
	 */
	public MessageReport load(String scene, boolean asCopy) {
		StdMessageCollection messages = new StdMessageCollection();
		SLScene slScene = new SceneParser(messages).parseScene(scene);
		if (slScene == null) {
			return messages;
		}
		logger.info("Loading scene of model {} {}{}", slScene.getRoot().getPMID(), slScene.getRoot().getPMVersion(),
				asCopy ? " as copy" : "");

		world.clearConfiguration();
		for (Measurement m : new ArrayList<>(world.getMeasurements())) {
			world.deleteMeasurement(m);
		}
		SceneRestorer restorer = new SceneRestorer(world, slScene.getComponents(), !asCopy, messages);
		world.startLoading();
		try {
			restoreScene(slScene, restorer, messages);
		} finally {
			world.finishLoading();
		}
		for (SLMeasurement m : slScene.getMeasurements()) {
			Measurement measurement = m.toMeasurement(world.getMeasurementPlanes());
			measurement.setFromSelection(renamed(measurement.getFromSelection(), restorer));
			measurement.setToSelection(renamed(measurement.getToSelection(), restorer));
			world.addMeasurement(measurement);
		}
		Manager.fireSystemEvent(SystemEvent.TYPE_CONFIGURATIONLOAD);
		return messages;
	}

	/** Builds the saved components and gives them, the world, the system and the groups their saved state. */
	private void restoreScene(SLScene slScene, SceneRestorer restorer, StdMessageCollection messages) {
		for (SLComponent sl : slScene.getComponents()) {
			if (!sl.isRoot())
				continue;
			Component c = restorer.create(sl);
			if (c == null) {
				continue;
			}
			restorer.restore(sl, c);
			restorer.place(sl, c);
		}
		restorer.restoreReferences();

		if (slScene.getWorld() != null) {
			restorer.restoreVars(slScene.getWorld().getSLStateVars(), world.getWorldComponent(), "world");
		}
		if (slScene.getSystem() != null && world.getSystemComponent() != null) {
			restorer.restoreVars(slScene.getSystem().getSLStateVars(), world.getSystemComponent(), "system");
		}
		for (SLGroup g : slScene.getGroups()) {
			ComponentGroup group = world.getGroup(g.getID());
			if (group == null) {
				messages.addMessage("Group '" + g.getID() + "' does not exist");
				continue;
			}
			restorer.restoreVars(g.getSLStateVars(), group, "group " + g.getID());
		}
	}

	private static MeasurementPointSelection renamed(MeasurementPointSelection s, SceneRestorer restorer) {
		if (s.getComponent() == null)
			return s;
		return new MeasurementPointSelection(new ComponentElement(restorer.getNewId(s.getComponent().getId())),
				s.getPath(), s.getPoint());
	}

	/** Sets or clears a flag (a bit) of the load mode. */
	public void setLoadModeFlag(int flag, boolean on) {
		loadMode = on ? loadMode | flag : loadMode & ~flag;
	}

	private ModelDescriptionData getModelDescription() {
		return (ModelDescriptionData) world.getManager().getDatamgr().getProto("modeldescription");
	}

	/** The id of the product model the configuration is made with. */
	public String getProductModelId() {
		ModelDescriptionData d = getModelDescription();
		return d == null ? null : d.getPmId();
	}

	public String getProductModelVersionName() {
		ModelDescriptionData d = getModelDescription();
		return d == null || d.getVersionData() == null ? null : d.getVersionData().getVersionAsString();
	}

	public String getProductModelLocationName() {
		ModelDescriptionData d = getModelDescription();
		return d == null || d.getLocationData() == null ? null : d.getLocationData().getLocation();
	}
}
