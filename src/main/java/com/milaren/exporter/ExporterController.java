package com.milaren.exporter;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Runs the exporters of the model by id and hands their output on.
 */
public interface ExporterController {

	List<String> getAllExporters();

	boolean existExporter(String exporterid);

	/** Runs the exporter and saves its output to the url. */
	void runExporter(String exporter, URL url);

	void runExporter(String exporter, Collection<String> componentIds, URL url);

	String runExporter(String exporterid);

	String runExporter(String exporterid, Collection<String> componentIDs);

	String runExporter(String exporterid, Collection<String> componentIDs, Map<String, String> parameters);

	@Deprecated
	String getExporterData(String exporterid);

	String getExporterExtension(String exporterid);

	boolean existDataTransformer(String expid);

	boolean existGrouper(String grpid);

	String formatDteAsString(String dteid, Collection<String> componentIDs);

	List<byte[]> generateFiles(String source, String exporter);

	void addExporterOutputListener(ExporterOutputListener listener);

	void removeExporterOutputListener(ExporterOutputListener listener);
}
