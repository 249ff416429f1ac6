/*
 * Looks up exporter definitions by id in the data manager, builds `Exporter` instances through
 * `ExporterFactory`, caches them and runs them over a set of component IDs, returning the produced
 * string or saving it to a URL. Each run overload ends in `doRunExporter`, which calls
 * `getExporter` (cache first, then dataset lookup and type check, then `initExporter`), then
 * `setRunParameters`, `prepareData`, `getDataString`, and finally notifies the registered
 * listeners. The URL variants pass the string to `saveExporterData`, which may append the
 * exporter's file extension. `formatDteAsString` builds short-lived formatter exporters for data
 * transformers and table transforms that are not cached and fire no events. Running happens under
 * the controller's lock, since a cached exporter is reused and its run parameters are set and
 * cleared around each run.
 */
package com.milaren.exporter;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.core.Datamgr;
import com.milaren.core.Exporter;
import com.milaren.core.ExporterFactory;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Manager;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.exporter.dte.DTEController;
import com.milaren.util.debug.DebugController;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link ExporterController}
 *
 */
public class ExporterControllerImpl implements ExporterController {

    private static final Logger logger = LoggerFactory.getLogger(ExporterControllerImpl.class);

    private final RuntimeEnvironment runEnv;
    private final Manager manager;
    private final DTEController dteController;
    private final Datamgr dataManager;

    /**
     * Notified in registration order by `fireExporterRun` after each successful `doRunExporter`; a
     * listener added twice is notified twice, and `remove` drops only one occurrence.
     */
    private final List<ExporterOutputListener> outputListeners = new ArrayList<ExporterOutputListener>();

    /**
     * Filled only by `initExporter`, keyed by the exporter's own `getID()`, while `getExporter`
     * looks entries up by the requested id; entries are never removed by this class.
     */
    private final Map<String, Exporter> exporters = new HashMap<String, Exporter>();

    /**
     * Sets up the ExporterController
     * 
     * @param env
     * @param manager
     * @param dteController
     * @param dataManager
     */
    public ExporterControllerImpl(RuntimeEnvironment env, Manager manager,
	    DTEController dteController, Datamgr dataManager) {
	this.runEnv = env;
	this.manager = manager;
	this.dteController = dteController;
	this.dataManager = dataManager;
	// The banner is logged once per controller instance.
	String copyright = BuildInfoProvider.instance("exporters").getShortBanner();
	logger.info(copyright);
    }

    /**
     * 
     * @return A list of all known exporters
     */
    @Override
    public List<String> getAllExporters() {
	return dataManager.getExporterIds();
    }

    /**
     * Callers treat a null result as an unknown exporter id.
     */
    private Dataset getDataSet(String exporterid) {
	return dataManager.getDataset(exporterid);
    }

    @Override
    public synchronized void runExporter(String exporter, URL url) {
	// Uses every generic component ID of the current configuration.
	Collection<String> componentIDs = manager.getConfiguration()
		.getAllGenericComponentIDs();
	runExporter(exporter, componentIDs, url);
    }

    @Override
    public synchronized void runExporter(String exporter, Collection<String> componentIds, URL url) {
	// Null means the exporter was not found or its run failed; nothing is saved then.
	String exporterData = runExporter(exporter, componentIds);
	if (exporterData == null)
	    return;

	saveExporterData(exporterData, url, exporter);
    }

    /**
     * Saves the exporterData to the location specified by url
     * 
     * @param data
     * @param url
     * @param exporterName
     */
    private void saveExporterData(String data, URL url, String exporterName) {
	// `File` only serves to take the last path segment of the URL string. For example,
	// `file:/out/report` has the name `report` with no dot, so with extension `xml` it is saved as
	// `file:/out/report.xml`. A dot anywhere in the name, as in `report.v2`, suppresses the
	// extension.
	File file = new File(url.toString());
	URL saveUrl = url;
	if (file.getName().indexOf(".") < 0) {
	    String targetExtension = getExporterExtension(exporterName);
	    try {
		saveUrl = new URL(url.toString() + "." + targetExtension);
	    } catch (MalformedURLException e) {
		// On failure the original URL is used unchanged.
		logger.error("Error creating exporter filename", e);
	    }
	}

	try {
	    runEnv.save(saveUrl, data, true);
	} catch (Exception e) {
	    // Save errors are logged only, so callers of the URL variants get no signal of failure.
	    logger.error("Error saving data", e);
	}
    }

    private void fireExporterRun(ExporterOutputEvent evt) {
	for (ExporterOutputListener listener : outputListeners) {
	    listener.exporterRun(evt);
	}
    }

    @Override
    public void addExporterOutputListener(ExporterOutputListener listener) {
	outputListeners.add(listener);
    }

    @Override
    public void removeExporterOutputListener(ExporterOutputListener listener) {
	outputListeners.remove(listener);
    }

    /**
     * Returns null when the factory cannot build the exporter; only successfully built exporters
     * are cached.
     */
    private Exporter initExporter(ExporterData exporterdata) {
	getConfigAPI();
	Exporter exp = ExporterFactory.createExporter(manager, exporterdata);
	if (exp == null) {
	    logger.error("something wrong : {}", exporterdata);
	    return null;
	}
	exporters.put(exp.getID(), exp);
	return exp;
    }

    private ConfigAPI getConfigAPI() {
	return manager.getConfigAPI();
    }

    /**
     * Resolution order is cache, then dataset lookup; a missing dataset or one whose type is not
     * `EXPORT` yields null without caching anything.
     */
    private Exporter getExporter(String exporterid) {
	Exporter exp = exporters.get(exporterid);
	if (exp != null) {
	    logger.debug(DebugController.NOTE, "found cached exporter : {}",
		    exporterid);
	    return exp;
	}
	Dataset data = getDataSet(exporterid);
	if (data == null) {
	    logger.warn("exporter not found : {}", exporterid);
	    return null;
	} else if (((ProtoDataset) data).getDatasetType() != ProtoDataset.DataSetType.EXPORT) {
	    logger.error("found dataset with id '" + exporterid
		    + "', but not an Exporter-type. Was "
		    + ((ProtoDataset) data).getDatasetType());
	    return null;
	}
	// An `EXPORT`-type dataset is expected to be an `ExporterData`.
	exp = initExporter((ExporterData) data);
	if (exp == null) {
	    logger.error("not able to create exporter : {}", exporterid);
	    return null;
	}
	return exp;
    }

    @Override
    public boolean existExporter(String exporterid) {
	// A cached id counts as existing without rechecking its dataset; otherwise only the dataset
	// type is checked and no exporter is built.
	if (exporters.containsKey(exporterid))
	    return true;
	Dataset data = getDataSet(exporterid);
	if (data == null)
	    return false;
	return (((ProtoDataset) data).getDatasetType() == ProtoDataset.DataSetType.EXPORT);
    }

    @Override
    @Deprecated
    public final synchronized String getExporterData(String exporterid) {
	return runExporter(exporterid);
    }

    @Override
    public final String runExporter(String exporterid) {
	// Not synchronized itself; the lock is taken by the overload it calls.
	Collection<String> componentIDs = manager.getConfiguration()
		.getAllGenericComponentIDs();
	return runExporter(exporterid, componentIDs);
    }

    @Override
    public final synchronized String runExporter(String exporterid, Collection<String> componentIDs) {
	return doRunExporter(exporterid, componentIDs, null);
    }

    @Override
    public final synchronized String runExporter(String exporterid, Collection<String> componentIDs,
	    Map<String, String> parameters) {
	return doRunExporter(exporterid, componentIDs, parameters);
    }

    private final synchronized String doRunExporter(String exporterid,
	    Collection<String> componentIDs, Map<String, String> parameters) {
	// Only null is rejected here; an empty id goes on to the lookup.
	if (exporterid == null) {
	    logger.error("runExporter - Called with empty exporterid");
	    return null;
	}
	logger.debug(DebugController.SUBIN, "called for : {}", exporterid);
	Exporter exp = getExporter(exporterid);
	if (exp == null) {
	    logger.error("exporter not found : {}", exporterid);
	    logger.debug(DebugController.SUBOUT,
		    "UNSUCCESFUL - exporter not found : {}", exporterid);
	    return null;
	}
	logger.trace(DebugController.MARK, "have created exporter : {}", exp);

	// A null collection means all generic component IDs.
	if (componentIDs == null) {
	    componentIDs = manager.getConfiguration()
		    .getAllGenericComponentIDs();
	}

	try {

	    if (parameters != null) {
		logger.debug("Calling : {}, with parameters={}",
			exporterid, parameters);
		exp.setRunParameters(parameters);
	    }

	    logger.trace(DebugController.MARK,
		    "have created list of components : {}", componentIDs);
	    exp.prepareData(componentIDs);
	    logger.trace(DebugController.MARK, "have prepared data : {}",
		    exporterid);

	    String data = exp.getDataString();
	    logger.trace(DebugController.MARK, "have obtained data : {}",
		    exporterid);
	    // Cleared so the cached exporter does not carry these parameters into a later run that
	    // passes none.
	    if (parameters != null)
		exp.setRunParameters(null); // reset to empty

	    // Listeners run inside the lock and inside the try, so an exception thrown by a listener
	    // is caught below and the caller gets null even though data was produced.
	    fireExporterRun(new ExporterOutputEvent(this, exporterid, data));
	    logger.debug(DebugController.SUBOUT,
		    "succesfully returned data for : {}", exporterid);
	    return data;
	} catch (Exception e) {
	    logger.error("Exporter: " + exporterid, e);
	    logger.debug(DebugController.SUBOUT, "UNSUCCESFUL : {}", exporterid);
	    return null;
	} catch (Error err) {
	    logger.error("Exporter: " + exporterid, err);
	    logger.debug(DebugController.SUBOUT, "UNSUCCESFUL : {}", exporterid);
	    throw err;
	}
    }

    @Override
    public final synchronized String getExporterExtension(String exporterid) {
	// May build and cache the exporter just to read its extension.
	Exporter exp = getExporter(exporterid);
	if (exp == null) {
	    logger.error("exporter not found : {}", exporterid);
	    return null;
	}
	return exp.getFileExtension();
    }

    @Override
    public boolean existDataTransformer(String expid) {
	return dteController.existDataTransformer(expid);
    }

    @Override
    public boolean existGrouper(String grpid) {
	return dteController.existGrouper(grpid);
    }

    /**
     * Shared reader for the ad hoc `ExporterData` built by the two formatter factories below.
     */
    private static final ProtoReaderExporter CACHED_READER = new ProtoReaderExporter();

    /**
     * Builds an `ItemExporterFormatXML` exporter whose constant `source` is the transformer id
     * and, when given, whose constant `exportorganizer` is the organizer; the result is not
     * cached.
     */
    private Exporter createDteFormater(String dteid, String organizer) {
	ExporterData DteFormaterData = new ExporterData(CACHED_READER);
	DteFormaterData.setExporterType(ExporterFactory.ExporterTypes.ItemExporterFormatXML);
	Proto constant = new Proto("source", Proto.TYPE_CONSTANT);
	constant.setDataValue(dteid);
	DteFormaterData.addProto(constant);

	// add organizer as Proto, if supplied
	if (organizer != null) {
	    constant = new Proto("exportorganizer", Proto.TYPE_CONSTANT);
	    constant.setDataValue(organizer);
	    DteFormaterData.addProto(constant);
	}

	return ExporterFactory.createExporter(manager,DteFormaterData);
    }

    /**
     * Builds an `ItemTableExporter` whose constant `tabletransform` holds the id; not cached.
     */
    private Exporter createDteTableFormater(String dteid) {
	ExporterData DteTableFormaterData = new ExporterData(CACHED_READER);
	DteTableFormaterData.setExporterType(ExporterFactory.ExporterTypes.ItemTableExporter);
	Proto constant = new Proto("tabletransform", Proto.TYPE_CONSTANT);
	constant.setDataValue(dteid);
	DteTableFormaterData.addProto(constant);
	return ExporterFactory.createExporter(manager,DteTableFormaterData);
    }

    @Override
    public String formatDteAsString(String dteid, Collection<String> componentIDs) {
	// split in case organizer is included in purpose string (after "@")
	int index = dteid.indexOf("@");
	// Splits at the first `@`. For example, `summary@byType` gives dteid `summary` and organizer
	// `byType`, and `a@b@c` gives organizer `b@c`.
	String organizer = null;
	if (index >= 0) {
	    organizer = dteid.substring(index + 1, dteid.length());
	    dteid = dteid.substring(0, index);
	}

	Exporter exporter = null;
	// Data transformers take priority over table transforms, and the organizer is used only for
	// data transformers; null is returned when neither exists.
	if (dteController.existDataTransformer(dteid))
	    exporter = createDteFormater(dteid, organizer);
	else if (dteController.existTableTransform(dteid))
	    exporter = createDteTableFormater(dteid);
	else
	    return null;
	
	if (componentIDs == null) {
	    componentIDs = manager.getConfiguration()
		    .getAllGenericComponentIDs();
	}
	// Unlike `doRunExporter`, exceptions here propagate to the caller and no listener event is
	// fired.
	exporter.prepareData(componentIDs);
	return exporter.getDataString();
    }

	@Override
	public List<byte[]> generateFiles(String source, String exporter) {

		// Runs through the manager's exporter controller with all generic component IDs.
		String desc = manager.getExporterController().runExporter(exporter);
		if (desc == null) {
			logger.error("Exporter '" + exporter + "' failed. Could not generate any files.");
			return new ArrayList<byte[]>();
		}

		// Only `viewer` (any case) is handled; any failure path returns an empty list rather than
		// null.
		if (source.equalsIgnoreCase("viewer")) {
			return manager.getVisualController().generate(desc, manager.getConfiguration());
		} else {
			logger.error("Generation for the follwing source is not implemented: " + source);
		}
		return new ArrayList<byte[]>();
	}

}
