/*
 * Common base for exporters. A controller sets it up through injectDependencies and
 * init(ExporterData), then asks prepareData to collect data for a set of component IDs and fetches
 * the result from getDataString. The ID, file extension and data all come from the exporter's data
 * record. Configuration, API and the controllers are reached through the injected manager.
 */
package com.milaren.core;

import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.exporter.ExporterController;
import com.milaren.exporter.ExporterData;
import com.milaren.exporter.dte.DTEController;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Exporter
{
    private static final Logger      logger = LoggerFactory.getLogger(Exporter.class);

    /**
     * Stays "txt" unless the exporter data names an extension.
     */
    private String              fileExtension = "txt";
    private String              id;
    private Dataset         data;
    private com.milaren.core.api.Manager manager;

    public String getFileExtension()
    {
        return fileExtension;
    }

    public final String getID()
    {
        return id;
    }
    public Dataset getData()
    {
        return data;
    }

    /**
     * Needs injectDependencies to have run first, since manager starts out null; the same holds
     * for the other getters that go through the manager.
     */
    public final ConfigAPI getAPI()
    {
        return manager.getConfigAPI();
    }

    protected final com.milaren.core.api.Manager getManager()
    {
        return manager;
    }

    public final Configuration getConfiguration()
    {
        return manager.getConfiguration();
    }

    public final ExporterController getExporterController()
    {
        return manager.getExporterController();
    }

    public final DTEController getDTEController()
    {
        return manager.getDTEController();
    }

    /**
     * The platform's line separator, used as the newline string for exported text.
     */
    public static final String nl = System.getProperty("line.separator");

        /**
         * The run parameters of this exporter. null means that no parameters have been specified.
         */
    private Map<String, String> runparameters;

    protected final void init(ExporterData data)
    {
        // The exporter data record is kept as the dataset that getData returns. A null file
        // extension leaves the current extension in place.
        this.data = data;
        this.id = data.getID();

        if (data.getFileExtension() != null)
        {
            fileExtension = data.getFileExtension();
        }

        logger.trace(DebugController.MARK, "creating exporter : {}", data);
    }

    /**
     * Initiates the exporter.
     */
    protected void init()
    {
    }

    public final void setRunParameters(Map<String, String> parameters)
    {
        this.runparameters = parameters;
    }

    protected final Map<String, String> getRunParameters()
    {
        return runparameters;
    }

    public final void injectDependencies(com.milaren.core.api.Manager manager)
    {
        this.manager = manager;
    }

    /**
     * Called by controller when a export of data is requested.
     */
    public abstract void prepareData(final Collection<String> componentIds);

    /**
     * Request for/Retrieval of the converted data
     */
    public abstract String getDataString();
}
