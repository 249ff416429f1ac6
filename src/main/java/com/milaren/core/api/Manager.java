package com.milaren.core.api;

import com.milaren.core.Datamgr;
import com.milaren.core.complete.CompleteController;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.saveload.SaveLoadManager;
import com.milaren.core.saveload.clipboard.ComponentClipboard;
import com.milaren.core.system.CustomDataHandler;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.core.system.io.RemoteIO;
import com.milaren.exporter.ExporterController;
import com.milaren.exporter.dte.DTEController;
import com.milaren.servicebus.client.JobClient;
import com.milaren.visual.VisualController;

import java.util.List;

/**
 * Top-level access point that ties together the configuration, the data model, controllers for
 * saving, exporting, completing and visuals, and system services. Completers receive this
 * interface and reach the configuration and the ConfigAPI through it.
 */
public interface Manager {
	/**
	 * Resets currently loaded confguration.
	 */
	public void reset();

	/**
	 * Restarts the simulation engine
	 */
	public void restart();

	/**
	 * gives the SaveLoadManager for this datamgr
	 */
	public SaveLoadManager getSaveLoadManager();

	/**
	 * Retrieve the custom data handler, used for e.g. driver specific data
	 * handling.
	 */
	public CustomDataHandler getCustomDataHandler();

	/**
	 * Suspends visual events. It is paired with enableVisualEvents, so every disable needs a
	 * matching enable or visual updates stay off.
	 */
	public void disableVisualEvents();

	public void enableVisualEvents();

	/**
	 * @return returns the System level controller
	 */
	public RuntimeEnvironment getSystem();

	/**
	 * @return access API for configuration actions
	 */
	public ConfigAPI getConfigAPI();

	/**
	 * @return the exporter controller
	 */
	public ExporterController getExporterController();

	/**
	 * @return the complete controller
	 */
	public CompleteController getCompleteController();

	/**
	 * @return the configuration object
	 */
	public Configuration getConfiguration();

	/**
	 * Returns a list of all the ToA's in the currently loaded data model.
	 * 
	 * @return List of ToA's
	 */
	public List<ComponentType> getAllComponents();

	/**
	 * This datamgr takes care of the proto data in the data model.
	 * 
	 * Methods to get different kinds of data are offered.
	 * 
	 * @return datamgr
	 */
	public Datamgr getDatamgr();

	/**
	 * return the DTEController
	 * 
	 * @see DTEController
	 * @return DTEController
	 */
	public DTEController getDTEController();

	/**
	 * Get the world object containing all 3d nodes.
	 * 
	 * @return world
	 */
	@Deprecated
	public com.milaren.core.World getWorld();

	/**
	 * 
	 * @return true if regular data events can be handled by the manager, else
	 *         false
	 */
	public boolean isReady();

	/**
	 * Accessor for the data source manager held by this manager.
	 */
	public DataSourceManager getDataSourceManager();

	/**
	 * Accessor for the service bus job client.
	 */
	public JobClient getServiceBusClient();

	/**
	 * Clipboard used for component copy and paste operations.
	 */
	public ComponentClipboard getClipboard();
	
	/**
	 * Remote IO controller returned under the Vbis name.
	 */
	public RemoteIO getVbisController();
	
	public boolean isViewerUtilityShortcutsEnabled();
	
	/**
	 * Controller for the visual layer.
	 */
	public VisualController getVisualController(); 
}
