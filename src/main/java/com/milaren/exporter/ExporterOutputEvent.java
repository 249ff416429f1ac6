/*
 * Carries the output of one exporter run to its listeners: the id of the exporter and the text it
 * produced, both fixed when the event is made.
 */
package com.milaren.exporter;

import java.util.EventObject;

/**
 * The output of one exporter run.
 */
public class ExporterOutputEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String exporterID;
	private final String data;

	public ExporterOutputEvent(Object source, String exporterID, String data) {
		super(source);
		this.exporterID = exporterID;
		this.data = data;
	}

	public String getExporterID() {
		return exporterID;
	}

	public String getData() {
		return data;
	}
}
