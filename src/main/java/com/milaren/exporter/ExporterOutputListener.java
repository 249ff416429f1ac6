package com.milaren.exporter;

import java.util.EventListener;

/**
 * Told of every successful exporter run.
 */
public interface ExporterOutputListener extends EventListener {

	void exporterRun(ExporterOutputEvent evt);
}
