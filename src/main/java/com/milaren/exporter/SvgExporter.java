/*
 * Exporter whose output is the scene string from the world's visual formatter. prepareData fetches
 * the scene and stores it, and getDataString returns the stored value.
 */
package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.visual.VisualFormatter;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvgExporter extends Exporter {

	private static final Logger LOGGER = LoggerFactory.getLogger(SvgExporter.class);
	private String exporterData = null;
	
	@Override
	public void prepareData(Collection<String> world) {
		// The passed collection is not used. The scene is captured now, so later changes are not
		// reflected until prepareData runs again.
		exporterData = getScene();
	}

	@Override
	public String getDataString() {
		// This is null until prepareData has run.
		return exporterData;
	}
	
	public String getScene() {
		VisualFormatter visualFormatter = getManager().getWorld().getVisualController().getVisualFormatter();
        return visualFormatter.getScene();
	}

}
