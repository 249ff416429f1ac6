package com.milaren.clientgui;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.clientgui.units.SplashScreen;
import com.milaren.core.Manager;
import com.milaren.core.event.SystemEvent;
import com.milaren.core.event.SystemListener;
import com.milaren.licenseChecker.LicenseChecker;
import com.milaren.licenseChecker.LicenseCheckerImpl;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.VisualRegistry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application entry point: builds the environment, checks the license, then starts the viewer,
 * manager and GUI in order.
 */
public class Configurator {
	private static final Logger logger 
			= LoggerFactory.getLogger("com.milaren.clientgui.Configurator");
	
	private static final String CONFIGURATOR_LICENSE_ID = "CONFIGURATOR";
	static final String PARAM_LICENSE_KEY="license_key";
	/**
	 * A null default means no key is passed to the checker unless one is configured.
	 */
	static final String DEFAULT_LICENSE_KEY=null;
	private static final String PARAM_RUNBASE="runbase";
	private static final String PARAM_CONFIGFILE="configfile";
	private static final String DEFAULT_CONFIGFILE="configurator.cfg";

	private ApplicationEnvironment application=null;
	private Manager manager=null;
	private ConfiguratorGUI gui =null;
	private SplashScreen splash =null;
	private DebugController debugController;

	/**
	 * Initialize the configurator.
	 * 
	 * @param argv
	 *            command line arguments
	 */
	private void init(String[] argv) {
		// Merge argument list with the configuration file to create
		// the application properties, and store it in the application
		// environment.
		preInitialization(argv);

		// Get the base debug controller.
		initDebugSystem();

		try {
		    BuildInfoProvider buildInfoProvider= BuildInfoProvider.instance(ConfiguratorProperties.ASSEMBLY_FOLDER);
			int majorVersion=buildInfoProvider.getMajorVersion();
			int minorVersion=buildInfoProvider.getMinorVersion();
			int incrementalVersion=buildInfoProvider.getIncrementalVersion();
			int buildNumberVersion=buildInfoProvider.getBuildNumberVersion();

			// A build with all version numbers zero and no build number is treated as a
			// development run and skips the license check.
			if (majorVersion == 0 && minorVersion == 0 && incrementalVersion == 0 && buildNumberVersion <= 0 ) {
				logger.warn("Run in debugging environment. No license check performed");
			} else {
				LicenseChecker checker = new LicenseCheckerImpl();
				// Passed to the checker so it may let the product start without a key.
				boolean launchWithoutLicense = true;
				String licenseKeyValueString = application.getParameter(PARAM_LICENSE_KEY, DEFAULT_LICENSE_KEY);
				String applicationTitle="Build Configurator";
		        // The module name from the build info replaces the default title.
		        applicationTitle=buildInfoProvider.getModuleName();
				boolean check = checker.check(CONFIGURATOR_LICENSE_ID, applicationTitle, majorVersion, minorVersion,incrementalVersion,buildNumberVersion,launchWithoutLicense, licenseKeyValueString);
				if(!check) {
					logger.error("Product is NOT licensed");
					// Returning here ends init before the GUI or manager is started, leaving the
					// application without a window.
					return;
				}
				logger.info("Product is licensed");
			}
		}catch(Throwable e){
			String msg="Reflection error: "+e.getMessage();
			logger.error(msg);
			JOptionPane.showMessageDialog(null, msg, "Licensing error", JOptionPane.ERROR_MESSAGE, null);
			System.exit(1);
		}

		logger.debug("Running operative system : {}",getOSBanner());
		logger.debug("Running java version : {}",getJavaBanner());
		logger.debug("Java runtime details. Homepath={}",System.getProperty("java.home"));
		logger.debug("Java runtime details. Classpath={}",System.getProperty("java.class.path"));

		String datafile = application.getParameter("datafile", null);
		// A datafile is mandatory; without it the process exits before any GUI is created.
		if (datafile != null) {
			logger.info("Configurator started with a 3df-file: {}",datafile);
		} else {
			String msg="Configurator started without a 3df-file";
			logger.error("{}. Parameter '{}' needs to be specified",msg,"datafile");
			JOptionPane.showMessageDialog(null, msg,"Missing parameter",JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		splash = new SplashScreen(application.getResourceLocator());
		// Three steps match the three increment calls made during createGUI, startMilaRenAPI
		// and startGUI.
		splash.setSteps(3);
		// The visual connector must be loaded before the GUI is created, and the manager must be
		// ready before the GUI is initialized with it.
		loadVisualRegistry();
		createGUI();
		gui.startVisualBrowser();

		startMilaRenAPI();
		startGUI();

		splash.setToMax();
		splash.kill();
	}
	
	static String getOSBanner() {
		String os = System.getProperty("os.name");
		String version = System.getProperty("os.version");
		return os+" ("+version+")";
	}
	
	static String getJavaBanner() {
		String arch = System.getProperty("os.arch");
		String version = System.getProperty("java.version");
		String vendor = System.getProperty("java.vendor");
		String bits = System.getProperty("sun.arch.data.model");
		
		return "Java version "+version+" ("+arch+") from "+vendor+", "+bits+" Bit";
	}

	/**
	 * Load the visual connector for the configured viewer.
	 */
	private void loadVisualRegistry() {
		// First of all load the connector...
		String viewer = getViewer();
		
		if (viewer.equals("cortonaj3d")) {
			String valueAntialiasing =  application.getParameter("cortonaj3d_antialiasing", null);
			// The older parameter name is used only when the newer one is absent.
			if (valueAntialiasing==null) valueAntialiasing =  application.getParameter("cortona.antialiasing", null);
			// Set as a system property so the connector sees it when loaded on the next line.
			if (valueAntialiasing!=null) System.setProperty("cortona.antialiasing", valueAntialiasing);
		}
		VisualRegistry.loadVisualConnector(viewer);

	}

	/**
	 * @return the 3D viewer to be used
	 */
	private String getViewer() {
		// Parameter viewer: which viewer plugin to use? Defaults to invisible viewer.
		return application.getParameter("viewer", "invisible");
	}

	/**
	 * Build the application environment from the command line arguments
	 * and the configuration file.
	 * 
	 * @param arguments
	 *            command line arguments
	 */
	private void preInitialization(String[] arguments) {
		Properties cmdLineProperties = ApplicationEnvironment.readArguments(arguments);
		
		// read runbase system property if its specified in the command line
		String runbase = cmdLineProperties.getProperty(PARAM_RUNBASE);
		// The environment must exist before the config file is read, since the file is resolved
		// through it.
		application = initApplicationEnvironment(runbase);

		// Read the configuration file, defaulting to configurator.cfg
		String configFile = cmdLineProperties.getProperty(PARAM_CONFIGFILE,DEFAULT_CONFIGFILE);
		Properties configFileProperties = application.readConfigFile(configFile);
		
		// merge parameters: command line args override parameters in config file
		if (configFileProperties!=null) application.mergeProperties(configFileProperties);
		// Merged last, so command-line values override the same keys from the config file.
		application.mergeProperties(cmdLineProperties);
	}
	
	private ApplicationEnvironment initApplicationEnvironment(String runbase) {
		if (runbase==null) {
			return new ApplicationEnvironment();
		}

		URL url=null;
		try {
			url = new URL(runbase);
		} catch (MalformedURLException e1) {
			// A malformed runbase is logged but not fatal; the environment is built with a null
			// URL.
			logger.error("initialization error. Malformed 'runbase' url: {}",runbase,e1);
		}
		
		return new ApplicationEnvironment(url);
	}

	private void initDebugSystem()
	{
		// Initialize the debug controller and load the configuration
		// from file, if sent on the command line.
		debugController= DebugController.getInstance();
		String logconf = application.getParameter("logconfiguration", null);

		if (logconf!=null) try
		{
			URL logcurl=application.getURL(logconf);
			if (logcurl!=null)
			{
				logger.info("Using url logconfiguration={}",logcurl);
				debugController.setLogConfiguration(logcurl);
			}
			else
			{
				logger.info("Using logconfiguration={}",logconf);
				debugController.setLogConfiguration(logconf);				
			}
		} catch (Exception e) { // this test could fail, ie no url; not a big deal
			logger.info("Looking for logconfiguration '{}', but not a valid URL. Attempting to send it raw to logback",logconf);
			logger.info("Using logconfiguration={}",logconf);
			debugController.setLogConfiguration(logconf);
		}

		String debugLevel = application.getParameter("debuglevel", null);
		if (debugLevel!=null) debugController.setDebugLevel(debugLevel);
	}

	private void createGUI() {
		splash.increment("creating interface");
		gui=new ConfiguratorGUI(application,debugController);
	}
	
	/**
	 * Initialize the GUI with the manager.
	 */
	private void startGUI() {
		splash.increment("initializing interface/loading configuration");
		gui.init(manager);
	}

	/**
	 * Start the MilaRen API, and wait for it to be ready. This method will
	 * block until the API is ready to accept calls from the outside.
	 */
	private void startMilaRenAPI() {
		splash.increment("initializing manager");
		manager=Manager.getInstance(application);
		manager.init();
		application.setSavePath(manager.getSavePath());
		logger.info("Manager is: {}",manager);
		// The lock is held while readiness is re-checked after the listener is registered, so a
		// ready event cannot be missed between the check and wait().
		synchronized (this) {
			if (!manager.isReady()) {
				logger.debug("waiting for manager to be ready");
 	  			final Configurator configurator=this;
 	  			SystemListener listener= new SystemListener() {
 	  				@Override
 	  				public void eventFired(SystemEvent e) {
 	  					// Every event wakes the waiting thread, which re-checks readiness.
 	  					synchronized (configurator) {
 	  						configurator.notifyAll();
 	  					}
 	  				}
 	  			};
				Manager.addSystemListener(listener);
				boolean interrupted=false;
				// Guarded by a loop, so unrelated events, spurious wakeups or interrupts do not
				// let startup continue before the manager is ready.
				while (!manager.isReady()) {
					try {
						wait();
					} catch (InterruptedException e) {
						logger.error("Interrupted while waiting for manager",e);
						interrupted=true;
					}
				}
				Manager.removeSystemListener(listener);
				if (interrupted) Thread.currentThread().interrupt();
			}
		}
		logger.debug("API started succesfully");
	}

	/**
	 * Executer.
	 * 
	 * @param argv
	 *            command line parameters
	 */
	public static void main(String[] argv) {
	    BuildInfoProvider buildInfoProvider= BuildInfoProvider.instance(ConfiguratorProperties.ASSEMBLY_FOLDER);
		String copyright = buildInfoProvider.getBanner();
		System.out.println(copyright);
		logger.info(copyright);
		
		// Send error output to System.out
		System.setErr(System.out);
		
		// Must run before any Swing component, including the splash screen, is created.
		setSystemLookAndFeel();

		final Configurator configurator = new Configurator();
		configurator.init(argv);
	}

	/**
	 * The System Look & Feel is the preferred Look and Feel for the
	 * platform the program is running on (e.g., Windows Look and Feel
	 * on a Windows platform). This call must be made before any Swing
	 * components have been created.
	 */
	private static void setSystemLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			logger.error("Failed loading System Look & Feel");
		}
	}
}
