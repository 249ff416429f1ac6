/*
 * Exporter that delegates all of its work to a SubSystemExportHandler: prepareData passes the
 * component list on, and getDataString returns the handler's output.
 */
package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.core.subsystem.SubSystemExportHandler;

import java.util.Collection;

public class SubSystemExporter extends  Exporter {
	/**
	 * Field initializers run after the Exporter constructor, so the handler receives whatever
	 * getManager() and getData() return at that point.
	 */
	private final SubSystemExportHandler ssExportHandler = new SubSystemExportHandler(getManager(), getData());
	
	@Override
	public void prepareData(Collection<String> componentlist) {
		ssExportHandler.prepareData(componentlist);
	}

	@Override
	public String getDataString() {
		return ssExportHandler.getDataString();
	}
}
