/*
 * Holds the single program-wide manager, which reads the model named by the "datafile" parameter,
 * wraps it in a Datamgr and builds the world, viewer controller and configuration helpers in a
 * fixed order inside init. System events are queued onto one daemon thread, so listeners run one
 * after another in the order the events were fired, never on the caller's thread. Exporter, DTE
 * and remote controllers are built lazily by reflection from class names, so a class that cannot
 * be loaded yields null instead of a link failure. Most controller getters return null until init
 * succeeds, and disableVisualEvents and enableVisualEvents nest through a counter.
 */
package com.milaren.core;

import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Configuration;
import com.milaren.core.complete.CompleteController;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.core.event.SystemEvent;
import com.milaren.core.event.SystemListener;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.core.saveload.SaveLoadManager;
import com.milaren.core.saveload.clipboard.ComponentClipboard;
import com.milaren.core.system.CustomDataHandler;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.core.system.io.RemoteIO;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.exporter.ExporterController;
import com.milaren.exporter.dte.DTEController;
import com.milaren.servicebus.client.JobClient;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualReader;
import com.milaren.visual.VisualRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The manager of the program: it reads the model file (parameter "datafile") through the proto
 * reader, builds the world with the viewer (parameter "viewer") and hands out the controllers.
 * System events (start, model read, ready, reset, shutdown) go to the listeners on an event thread
 * of their own, in the order they happen.
 */
public class Manager implements com.milaren.core.api.Manager, VisualReader {

	private static final Logger logger = LoggerFactory.getLogger(Manager.class.getName());

	public static final String PARAM_DATAFILE = "datafile";
	public static final String PARAM_VIEWER = "viewer";
	public static final String PARAM_SAVEPATH = "savepath";
	public static final String PARAM_RULEPATH = "rulepath";
	public static final String PARAM_VISUALWORLD = "visualworld";
	public static final String PARAM_OFFLINE = "offline";
	public static final String PARAM_SHORTCUTS = "viewer_shortcuts";
	private static final String DEFAULT_VISUALWORLD = "world.wrl";

	private static Manager instance = null;
	/**
	 * A copy-on-write list lets the event thread iterate while listeners are added or removed from
	 * other threads; the contains check keeps each listener in the list at most once.
	 */
	private static final List<SystemListener> systemListeners = new CopyOnWriteArrayList<>();
	/**
	 * One worker thread delivers events strictly in queue order; as a daemon it does not keep the
	 * JVM running at exit.
	 */
	private static final ExecutorService eventThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "manager-events");
		t.setDaemon(true);
		return t;
	});

	private final RuntimeEnvironment system;
	private final CustomDataHandler customDataHandler = new CustomDataHandler();
	private URL modelUrl;
	private Datamgr datamgr;
	private VisualController visualController;
	private World world;
	private ConfigAPI configAPI;
	private CompleteController completeController;
	private DataSourceManager dataSourceManager;
	private SaveLoadManager saveLoadManager;
	private ComponentClipboard clipboard;
	private DTEController dteController;
	private ExporterController exporterController;
	private RemoteIO vbisController;
	/**
	 * Volatile because isReady reads it without the monitor, while init and shutdown write it
	 * under synchronized.
	 */
	private volatile boolean ready = false;
	/**
	 * Depth of nested disableVisualEvents calls; only the changes from 0 to 1 and from 1 to 0
	 * reach the visual controller.
	 */
	private int visualEventsDisabled = 0;

	Manager(RuntimeEnvironment system) {
		this.system = system;
	}

	/**
	 * @return the manager of the program, made on the first call with the given environment
	 */
	public static synchronized Manager getInstance(RuntimeEnvironment system) {
		// Later calls ignore their argument and return the manager made by the first call.
		if (instance == null)
			instance = new Manager(system);
		return instance;
	}

	public static void addSystemListener(SystemListener listener) {
		if (!systemListeners.contains(listener))
			systemListeners.add(listener);
	}

	public static void removeSystemListener(SystemListener listener) {
		systemListeners.remove(listener);
	}

	/**
	 * Sends the event to the system listeners on the event thread.
	 */
	public static void fireSystemEvent(final int type) {
		final SystemEvent event = new SystemEvent(type);
		eventThread.execute(() -> {
			for (SystemListener l : systemListeners) {
				// Each listener is guarded on its own, so a throwing listener is logged and the
				// rest still receive the event.
				try {
					l.eventFired(event);
				} catch (Exception e) {
					logger.error("system listener failed on {}", event, e);
				}
			}
		});
	}

	/**
	 * Reads the model, builds the world and the controllers. The manager is ready afterwards, or
	 * stays not ready if the model cannot be read.
	 * 
	 * @return true if it is ready
	 */
	public synchronized boolean init() {
		// START is queued before any check, so listeners see it even when init then returns false.
		fireSystemEvent(SystemEvent.TYPE_START);
		String datafile = system.getParameter(PARAM_DATAFILE, null);
		if (datafile == null) {
			logger.error("no model file given (parameter '{}')", PARAM_DATAFILE);
			return false;
		}
		modelUrl = system.getResourceLocator().getResource(datafile);
		if (modelUrl == null) {
			logger.error("model file '{}' not found", datafile);
			return false;
		}
		ModelData model;
		try {
			ProtoReader reader = new ProtoReader();
			model = reader.readModel(modelUrl);
			// Errors the reader counts without throwing only give a warning; the model is still
			// used.
			if (reader.getErrorCount() > 0)
				logger.warn(DebugController.MODEL, "{} errors reading {}", reader.getErrorCount(), modelUrl);
		} catch (IOException e) {
			logger.error("could not read the model file {}", modelUrl, e);
			return false;
		}
		datamgr = new Datamgr(model);
		// MODELLOAD is queued before the world exists, so a listener handling it cannot rely on
		// getConfiguration.
		fireSystemEvent(SystemEvent.TYPE_MODELLOAD);

		// Order matters: World needs the datamgr and the visual controller, which is null when no
		// viewer is found; the helpers below take this manager or the world, and
		// finishConfiguration runs only after all of them exist.
		visualController = createVisualController();
		world = new World(this, datamgr, visualController);
		world.init();
		configAPI = new ConfigAPIImpl(this);
		dataSourceManager = new DataSourceManager(this);
		saveLoadManager = new SaveLoadManager(world);
		clipboard = new ComponentClipboard(world);
		completeController = new CompleteController(this);
		world.finishConfiguration();
		// ready is set before READY is queued, so a listener receiving READY already sees it true.
		ready = true;
		logger.info("manager ready with model {}", model.getID());
		fireSystemEvent(SystemEvent.TYPE_READY);
		return true;
	}

	private VisualController createVisualController() {
		String viewer = system.getParameter(PARAM_VIEWER, VisualRegistry.DEFAULT_VIEWER);
		// A registered connector is used first; only if none is registered under that name is one
		// loaded.
		VisualConnector connector = VisualRegistry.getVisualConnector(viewer);
		if (connector == null)
			connector = VisualRegistry.loadVisualConnector(viewer);
		if (connector == null) {
			logger.error("no viewer '{}'", viewer);
			return null;
		}
		return connector.getVisualController(this);
	}

	/**
	 * Ends the configuration and tells the listeners the system shuts down.
	 */
	public synchronized void shutdown() {
		// Cleared first, so isReady turns false before the world is torn down.
		ready = false;
		if (world != null)
			world.shutdown();
		fireSystemEvent(SystemEvent.TYPE_SHUTDOWN);
	}

	@Override
	public synchronized void reset() {
		if (world != null)
			world.reset();
		if (dataSourceManager != null)
			dataSourceManager.reset();
		fireSystemEvent(SystemEvent.TYPE_RESET);
	}

	@Override
	public synchronized void restart() {
		// Only the event sequence is replayed, not init: after the reset START is fired, and READY
		// again only if init succeeded and no shutdown followed; the model is not read again.
		reset();
		fireSystemEvent(SystemEvent.TYPE_START);
		if (ready)
			fireSystemEvent(SystemEvent.TYPE_READY);
	}

	@Override
	public boolean isReady() {
		// Also needs the world to report ready, so this can be false even after init returned
		// true.
		return ready && world != null && world.isReady();
	}

	@Override
	public RuntimeEnvironment getSystem() {
		return system;
	}

	@Override
	public Datamgr getDatamgr() {
		return datamgr;
	}

	@Override
	@Deprecated
	public World getWorld() {
		return world;
	}

	@Override
	public Configuration getConfiguration() {
		return world;
	}

	@Override
	public ConfigAPI getConfigAPI() {
		return configAPI;
	}

	@Override
	public CustomDataHandler getCustomDataHandler() {
		return customDataHandler;
	}

	@Override
	public CompleteController getCompleteController() {
		return completeController;
	}

	@Override
	public DataSourceManager getDataSourceManager() {
		return dataSourceManager;
	}

	@Override
	public SaveLoadManager getSaveLoadManager() {
		return saveLoadManager;
	}

	@Override
	public ComponentClipboard getClipboard() {
		return clipboard;
	}

	@Override
	public VisualController getVisualController() {
		return visualController;
	}

	@Override
	public List<ComponentType> getAllComponents() {
		return datamgr.getModel().getComponentTypes();
	}

	/**
	 * The DTE controller, made on first use (it belongs to the exporter part).
	 */
	@Override
	public synchronized DTEController getDTEController() {
		// A failed creation leaves the field null, so each later call tries again and logs again.
		if (dteController == null)
			dteController = (DTEController) create("com.milaren.exporter.dte.DTEControllerImpl",
					new Class<?>[] { com.milaren.core.api.Manager.class, Datamgr.class, ConfigAPI.class },
					this, datamgr, configAPI);
		return dteController;
	}

	@Override
	public synchronized ExporterController getExporterController() {
		// getDTEController is called first so the exporter gets the shared DTE instance, which is
		// null if that creation failed.
		if (exporterController == null)
			exporterController = (ExporterController) create("com.milaren.exporter.ExporterControllerImpl",
					new Class<?>[] { RuntimeEnvironment.class, com.milaren.core.api.Manager.class,
							DTEController.class, Datamgr.class },
					system, this, getDTEController(), datamgr);
		return exporterController;
	}

	/**
	 * The controller of the remote server; with parameter "offline" (the default) it talks to a
	 * server on this machine.
	 */
	@Override
	public synchronized RemoteIO getVbisController() {
		if (vbisController == null) {
			// Boolean.valueOf is true only for "true" in any case; any other value, such as "yes",
			// gives false.
			Boolean offline = Boolean.valueOf(system.getParameter(PARAM_OFFLINE, "true"));
			vbisController = (RemoteIO) create("com.milaren.vbis.client.VbisSaveLoadController",
					new Class<?>[] { com.milaren.core.api.Manager.class, Boolean.class }, this, offline);
		}
		return vbisController;
	}

	/**
	 * No service bus is configured for the desktop program.
	 */
	@Override
	public JobClient getServiceBusClient() {
		return null;
	}

	/**
	 * Makes a controller of another part by name, so the manager runs without that part.
	 */
	private Object create(String className, Class<?>[] types, Object... args) {
		try {
			// getConstructor needs the exact public parameter types; LinkageError is caught too,
			// so a class whose dependencies cannot be loaded also yields null.
			return Class.forName(className).getConstructor(types).newInstance(args);
		} catch (ReflectiveOperationException | LinkageError e) {
			logger.error("could not make {}", className, e);
			return null;
		}
	}

	@Override
	public synchronized void disableVisualEvents() {
		// The post-increment compares the old value: only the first call, from 0 to 1, disables
		// updates; nested calls just count.
		if (visualEventsDisabled++ == 0 && visualController != null)
			visualController.disableUpdates();
	}

	@Override
	public synchronized void enableVisualEvents() {
		// Keeps the counter from going below zero on an enable without a matching disable.
		if (visualEventsDisabled == 0) {
			logger.warn("visual events enabled more often than disabled");
			return;
		}
		// Updates resume only when the last disable is undone; after two disables, the second
		// enable turns them back on.
		if (--visualEventsDisabled == 0 && visualController != null)
			visualController.enableUpdates();
	}

	@Override
	public boolean isViewerUtilityShortcutsEnabled() {
		// parseBoolean is true only for "true" in any case; a missing parameter means off.
		return Boolean.parseBoolean(system.getParameter(PARAM_SHORTCUTS, "false"));
	}

	/**
	 * @return the folder configurations are saved to and loaded from
	 */
	public String getSavePath() {
		return system.getParameter(PARAM_SAVEPATH, System.getProperty("user.dir"));
	}

	/**
	 * @return the path rule files are found at: parameter "rulepath", else the model's folder
	 */
	public String getRulePath() {
		// The default comes from getRelativePath(""): "models/" for datafile "models/shop.xml", or
		// "" when the datafile has no folder.
		return system.getParameter(PARAM_RULEPATH, getRelativePath(""));
	}

	/*----------- VisualReader -----------*/

	@Override
	public RuntimeEnvironment getRuntimeEnvironment() {
		return system;
	}

	@Override
	public ResourceLocator getResourceLocator() {
		return system.getResourceLocator();
	}

	@Override
	public String getPathToVisualWorld() {
		return system.getParameter(PARAM_VISUALWORLD, DEFAULT_VISUALWORLD);
	}

	/**
	 * @return the file name as seen from the folder of the model file
	 */
	@Override
	public String getRelativePath(String file) {
		// Paths starting with "/" and names with a scheme such as "http:" are returned unchanged;
		// the pattern needs at least two characters before ':', so a single letter such as "C:"
		// does not count as a scheme.
		if (file == null || file.startsWith("/") || file.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
			return file;
		String datafile = system.getParameter(PARAM_DATAFILE, null);
		if (datafile == null)
			return file;
		// Backslashes are turned into slashes so the split works on either separator: datafile
		// "data\m\model.xml" with "tex.png" gives "data/m/tex.png".
		String model = datafile.replace('\\', '/');
		int slash = model.lastIndexOf('/');
		return slash < 0 ? file : model.substring(0, slash + 1) + file;
	}

	/**
	 * @return the path of a file on this machine holding the image, or null
	 */
	@Override
	public String imageTextureLocalCopy(String path) {
		URL url = system.getURL(getRelativePath(path));
		if (url == null)
			return null;
		try {
			// A file URL is used where it lies; any other URL is copied to a temp file named with
			// the source name as suffix and deleted when the JVM exits.
			if ("file".equals(url.getProtocol()))
				return new File(url.toURI()).getAbsolutePath();
			String name = new File(url.getPath()).getName();
			Path copy = Files.createTempFile("texture", name);
			copy.toFile().deleteOnExit();
			try (InputStream in = url.openStream()) {
				Files.copy(in, copy, StandardCopyOption.REPLACE_EXISTING);
			}
			return copy.toString();
		} catch (IOException | URISyntaxException e) {
			logger.error("could not copy the image {}", url, e);
			return null;
		}
	}

	@Override
	public String toString() {
		return "Manager(" + modelUrl + ")";
	}
}
