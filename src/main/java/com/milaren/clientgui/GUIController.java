package com.milaren.clientgui;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.clientgui.actions.ActionManager;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.GUIEventController;
import com.milaren.clientgui.eventsystem.SensorListener;
import com.milaren.clientgui.eventsystem.StatusHandler;
import com.milaren.clientgui.eventsystem.StatusListener;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.util.unit.UnitConversionCache;
import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.clientgui.locks.GUILock;
import com.milaren.clientgui.reader.GUIData;
import com.milaren.clientgui.reader.GUIProto;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.LockData;
import com.milaren.clientgui.reader.LockHolder;
import com.milaren.clientgui.reader.StatusIndicatorData;
import com.milaren.clientgui.reader.StyleData;
import com.milaren.clientgui.reader.StyleHolder;
import com.milaren.clientgui.units.AboutBox;
import com.milaren.core.IVisualMeasurementController;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Manager;
import com.milaren.core.proto.ModelDescriptionData;
import com.milaren.core.proto.Proto;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.core.system.io.BufferedImageCache;
import com.milaren.core.system.io.ImageCache;
import com.milaren.core.system.io.RemoteIO;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.dialog.About;
import com.milaren.utils.ico.IcoParser;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  GUIController controls all under laying systems in the GUI.
 *  It also acts as an interface to those systems.
 */
public class GUIController {
	private static final Logger logger = LoggerFactory.getLogger(GUIController.class.getName());

    public static final String PARAM_SHOW_LOADERRORS = "show_loaderrors";
    public static final String DEFAULT_SHOW_LOADERRORS = "true";

    /** Constant: Parameter for html, name of VBIS configuration to fetch data from
     * can be combined with versionstamp, loadonstartlocal and configurationtype */
    private final static String PARAM_LOADONSTARTREMOTE = "loadonstartremote";

    /** Controlled from HTML tag, using parameter <code>configurationtype</code> */
    private final static String PARAM_CONFIGURATIONTYPE = "configurationtype";

    /** Name of the applet argument, paramater for html - using version stamp to define VBIS config */
    private final static String PARAM_VERSIONSTAMP = "versionstamp";

    /** Controlled from HTML, using parameter <code>loadonstartlocal</code> */
    private final static String PARAM_LOADONSTARTLOCAL = "loadonstartlocal";

    /** Controlled from HTML, using parameter <code>configurationtype</code> - open normally */
    private final static String LOAD_TYPE_NORMAL = "normal";

    /** Controlled from HTML, using parameter <code>configurationtype</code> - open a copy of */
    private final static String LOAD_TYPE_COPY_OF = "copyof";

    /** Controlled from HTML, using parameter <code>configurationtype</code> - open a template */
    private final static String LOAD_TYPE_TEMPLATE = "template";

    /** Controlled from HTML, using parameter <code>configurationtype</code> - open a new template */
    private final static String LOAD_TYPE_NEWTEMPLATE = "newtemplate";

    /** If no other configurationtype has been set load this one. */
    private final static String DEFAULT_CONFIGURATIONTYPE = LOAD_TYPE_NORMAL;

    private Manager manager;

    /**
     * Released once by setManager; getManager blocks on it, so any call that needs the manager
     * waits until setManager has run, or forever if it never does.
     */
    private final CountDownLatch managerLatch = new CountDownLatch(1);

    private RuntimeEnvironment system=null;
    private GUIFrameController frameController = null;
    private DebugController debugController;
   
    /** The eventcontroller used to control events in the GUI */
    private GUIEventController eventController = null;
    private DialogController dialogcontroller = null;

    private StatusHandler statusHandler;
    
    
    private UnitConversionCache unitconversioncache = null;
    private UnitConversionCache unitconversioncache_integer = null;


    private IOController ioController = null;
    private MultiSelectionController multiSelectionController = null;
    private VisualMeasurementController measurementController = null;
    private GUIData guidata = null;

    private ImageCache imageCache;
    private CountDownLatch initGuiLatch;
    private ResourceLocator locator;

    /**
     * Get the dialogcontroller used in this application
     * @return		The DialogController
     */
    public DialogController getDialogController(){
        // Returns null rather than building a dialog controller without GUI data; the check goes
        // through getGUIData, which tries to load the "gui" dataset, and that waits on the manager
        // latch.
        if ( getInstance().getGUIData() == null) {
            logger.error( "No GUI data available");
            return null;
        }

        if (dialogcontroller == null) {
            // Created lazily and cached, so the frame controller must already be set by init
            // before the first call.
            dialogcontroller = new DialogController(frameController.getFrame(), getInstance().getGUIData());
        }

        return dialogcontroller;
    }



    /**
     * Eagerly created singleton; every field below is filled later by init, setManager and
     * setInitGuiLatch, so most methods throw NullPointerException if called before init.
     */
    private final static GUIController instance = new GUIController();

    /** Private constructor to make it singleton */
    private GUIController() {}

    public static GUIController getInstance() {
        return instance;
    }

    /**
     * Use this method to set the data to the guicontroller that is needed to control the behavior
     * of the overall system: eventhandlers, runtime, frame. It is important that the debugcontroller
     * is set before setting up the other controllers.
     * @param rte		The running runtime
     * @param fc		The frame controller
     * @param dc		The debug controller (need to be set before any other controller)
     */
    public void init(RuntimeEnvironment rte, GUIFrameController fc, DebugController dc) {
        logger.debug( DebugController.NOTE, "creating guieventhandler, coreeventreceiver and adds listener");
        system = rte;
        frameController = fc;
        debugController = dc;
        
        eventController = new GUIEventController(this);
        eventController.init();
        multiSelectionController = new MultiSelectionController();
        addGUIListener(multiSelectionController);

        // The "viewer" parameter defaults to "invisible" when the runtime does not supply it.
        String viewer = rte.getParameter("viewer", "invisible");
        measurementController = new VisualMeasurementController(viewer);




        imageCache = rte.getImageCache();
        locator = rte.getResourceLocator();
    }
    
    public void fireSensorEvent(String sensorId) {
        eventController.fireSensorEvent(sensorId);
    }

    public void addSensorListener(SensorListener listener) {
        eventController.addSensorListener(listener);
    }

    public void removeSensorListener(SensorListener listener) {
        eventController.removeSensorListener(listener);
    }

    /**
     * Call this method to fire an GUIEVent to all registered listeners
     * @param type		Type of the event
     * @param obj		The event argument
     */
    public void fireGUIEvent(final int type, Object obj) {
        eventController.fireGUIEvent(type, obj);
    }

    
    /**
     * This methods executes the process in a background worker and fires user action start and stop
     * events around it.
     * @param run			The action to be executed
     * @param useractiontype The type of action to be performed
     * @param sender		The sender of the event
     * @param source 		The source of the event
     */
    public void performUserProcess(final Runnable run, final int useractiontype, final Object sender, final Object source) {
        // Runs the action off the event dispatch thread, with start (1) and stop (2) user action
        // events fired around it. If run throws, the stop event is never fired.
        SimpleSwingWorker doit = new SimpleSwingWorker() {

            @Override
            protected Void doInBackground() {
                // 21 = user action event, 1 = start, 2 = stop
                UserAction uaStart = new UserAction(useractiontype, UserAction.STATE_START, sender, source);
                fireGUIEvent(DFGUI.DFGUI_USERACTION, uaStart);
                run.run();
                UserAction uaStop = new UserAction(useractiontype, UserAction.STATE_STOP, sender, source);
                fireGUIEvent(DFGUI.DFGUI_USERACTION, uaStop);
                return null;
            }
        };
        doit.execute();
    }
    
    public void addGUIListener(DFGUI listener){
        eventController.addGUIListener(listener);
    }

    public void removeGUIListener(DFGUI listener){
        eventController.removeGUIListener(listener);
    }
    
    /**
     * Call this method to vacuum cleane GUIController - should be done before removing the
     * runtimeenvironment.
     */
    public void cleanUp(){
        // After cleanUp, eventController is null, so any later fire, add or remove call throws
        // until init is run again.
        eventController.cleanUp();
        eventController = null;
        guidata = null;

        if (null != ioController) {
            ioController.cleanUp();
            ioController = null;
        }
        StyleHolder.cleanupStatic();
    }

    /**
     * Fire GUI event to lock the specified screenunit
     * @param id	The id of the screenunit to lock
     */
    public void lock( String id){
        fireGUIEvent( DFGUI.DFGUI_LOCK, id);
    }

    /**
     * Fire GUI event to unlock the specified screenunit
     * @param id	The id of the screenunit to unlock
     */
    public void unlock( String id){
        fireGUIEvent( DFGUI.DFGUI_UNLOCK, id);
    }


    /**
     * Returns the image with the path/name argument.
     * @param imgName	The image url
     * @return			The image with the path/name, or null
     */
    public BufferedImage getImage( String imgName) {
        // The cast assumes the runtime's image cache returns BufferedImage instances; a missing
        // image is logged and returned as null.
        BufferedImage image = (BufferedImage) imageCache.getImage(imgName);

        if (image == null) {
            logger.error( "Could not find file : {}", imgName);
        }
        return image;
    }

    public List<? extends Image> getImages(String name) {
        // Only the ".ico" suffix, matched case-sensitively, goes to the icon parser. Every other
        // name gives a one-element list, and that element is null when the image is missing.
        if (name.endsWith(".ico")) {
            return getIcos(name);
        }
        return Arrays.asList(getImage(name));
    }

    private List<? extends Image> getIcos(String name) {
        try {
            URL url = getRuntimeEnvironment().getURL(name);
            IcoParser ir = new IcoParser(url);
            return ir.getImages();
        }

        catch (IOException e) {
            logger.error("Something went wrong while trying to load ico {}", name, e);
            // A failed ico load gives an empty list, so callers get no image instead of an
            // exception.
            return Collections.emptyList();
        }
    }

    /**
     * Returns the image with the path/name argument.
     * @param imgName	The image url
     * @return			The ImageIcon with the path/name, or null
     */
    public ImageIcon getImageIcon( String imgName) {
        // Assumes the runtime's image cache is a BufferedImageCache; any other cache type throws
        // ClassCastException.
        ImageIcon image = ((BufferedImageCache)imageCache).getImageIcon(imgName);

        if (image == null) {
            logger.error( "Could not find file : {}", imgName);
        }
        return image;
    }

    /**
     * Returns the url to the resource with the argument path/name , or null if not found
     * @param name		The path and name of the resource
     * @return			URL, or null
     */
    public URL getResourceUrl( String name){
        return locator.getResource(name);
    }



    /**
     * get the guiunitdata with the specified id
     * @param guiid	The id
     * @return		GUIUnitData
     */
    public final GUIUnitData getUnitData( String guiid){

        if ( guiid == null) {
            logger.error( "called with null : {}", this);
            return null;
        }

        // getGUIData can still return null if no "gui" dataset exists, and then this line throws
        // NullPointerException.
        GUIUnitData data = getGUIData().getGUIUnit( guiid);

        if (data == null) {
            logger.error( "guiunit not found : {}", guiid);
            return null;
        }

        // Resolves the unit's style every time its data is fetched, which also replaces the static
        // StyleHolder style.
        initGUIUnitData(data);

        return data;
    }

    private final void initGUIUnitData(GUIUnitData gData) {
        if (gData == null) {
            logger.error(DebugController.DEV, "Missing guiUnitData");
            return;
        }

        // A missing style reference or an unknown style is only logged. The null style is still
        // stored in StyleHolder and passed to resolveStyle.
        String styleRef = gData.getStyleReference();

        if (styleRef == null) {
            logger.error("Missing Style reference on the GUIUnit {}", gData.getID());
        }

        // If styleRef is null, no style is looked up and sd stays null.
        StyleData sd = styleRef == null ? null : (StyleData) getGUIDataObject(styleRef);
        if (sd == null) {
            logger.error("Not able to locate the style {} on the GUIUnit {}. This means that the gui can not be set up properly", styleRef, gData.getID());
        }

        StyleHolder.setStyleData(sd);
        gData.resolveStyle(sd);
    }

    private void initGUIData(String guiid) {
        // Blocks until setManager has been called, because getManager waits on the manager latch.
        Dataset guidataset = getManager().getDatamgr().getGuiData(guiid);

        if (guidataset == null) {
            logger.error("defining dataset for gui not found : {}", guiid);
            return;
        }

        guidata = (GUIData)guidataset;
    }

    public GUIData getGUIData() {
        if (guidata == null) {
            // When loading fails, guidata stays null and each later call tries the load again.
            initGUIData("gui");
        }
        return guidata;
    }

    /**
     * Get the GUI dataobject with the specified id
     * @param id	The id
     * @return		Proto
     */
    public final GUIProto getGUIDataObject( String id){
        if (guidata == null) {
            initGUIData("gui");
            //Is the guidata valid now?
            if (guidata == null) {
                logger.error("SYSTEM ERROR - No 'gui' definition available in this productmodel. Exiting GUI!");

                return null;
            }
        }

        // Strips a redundant "gui." prefix, so "gui.lockholder" and "lockholder" both find the
        // same proto. The id must not be null.
        if ( id.startsWith("gui.")){
            logger.warn("gui-prefix not necessary : {}", id);
            id = id.substring(4);
        }

        if ( guidata.existGUIProto(id))
            return guidata.getGUIProto( id);
        
        return null;
    }

    /**
     * Returns the gui dataset
     * @return The gui dataset
     */
    public final Dataset getGUIDataset(){
        return getGUIData();
    }

    public RuntimeEnvironment getRuntimeEnvironment(){
        return system;
    }



    public void dataParsed() {
    }

    public UnitConverter getUnitConverter(String unit, boolean asInteger) {
        return getUnitConversionCache(asInteger).getUnitConverter(unit);
    }

    private UnitConversionCache getUnitConversionCache(boolean asInteger) {
        // Integer and non-integer converters are cached separately. Each cache is built once from
        // the unit conversions of the StyleHolder style current at that moment, and needs a style
        // to be set already.
        if (asInteger && unitconversioncache_integer == null) {
            unitconversioncache_integer = new UnitConversionCache(StyleHolder.getStyleData().getUnitConversions(), asInteger);
        }
        else if(!asInteger && unitconversioncache == null) {
            unitconversioncache = new UnitConversionCache(StyleHolder.getStyleData().getUnitConversions(), asInteger);
        }

        return asInteger ? unitconversioncache_integer : unitconversioncache;
    }
    
    /**
     * Order matters: IO controllers must exist before loadOnStart, which uses ioController. Lock
     * creation and core event listening follow the load, and GUI events are enabled only at the
     * end. The GUI-ready event (27) is fired and the init latch released last; setInitGuiLatch
     * must have been called first.
     */
    public void managerIsReadyToDoIt() {
        initIOControllers();

        eventController.initVbisEventHandling();
    	
        loadOnStart();
        eventController.initCoreEventHandling();
        initLockSystem();
        eventController.listenForCoreEvents();
        eventController.enableGUIEvents(true);
        // 27 = GUI ready event
        fireGUIEvent(DFGUI.SYSTEM_STARTED, new Object());
        initGuiLatch.countDown();
    }

    private void initLockSystem() {
        logger.trace( DebugController.MARK, "createLockSystem called");

        Proto p = getGUIDataObject("lockholder");

        // A missing lockholder proto, or one of another type, leaves the lock system empty without
        // logging anything.
        if(p != null && p instanceof LockHolder){
            LockHolder holder = (LockHolder)p;
            for( LockData lockdata : holder.getGroupLocks()) {
                GUILock.createLock(lockdata);
            }
            return;
        }

    }


    /**
     * In the case of startup from html, if the HTML-parameters' loadonstartremote and loadonstart holds values
     * the configuration will be loaded either locally or from the VBIS
     */
    private void loadOnStart() {
        String configId = system.getParameter( PARAM_LOADONSTARTREMOTE, null);
        String localFilename = system.getParameter( PARAM_LOADONSTARTLOCAL, null);

        // Only runs when at least one load parameter is given. If both are given, the remote id
        // wins.
        if (configId == null && localFilename == null)
            return;

        String versionStamp = system.getParameter( PARAM_VERSIONSTAMP, null);
        String configurationtype = system.getParameter( PARAM_CONFIGURATIONTYPE, DEFAULT_CONFIGURATIONTYPE);
        logger.trace( DebugController.MARK, "configid      = {}", configId);
        logger.trace( DebugController.MARK, "versionStamp  = {}", versionStamp);
        logger.trace( DebugController.MARK, "localfilename = {}", localFilename);
        logger.trace( DebugController.MARK, "loadtype = {}", configurationtype);

        // An unknown load type falls back to "normal", compared case-insensitively. For example,
        // "Template" is accepted and "draft" becomes "normal".
        if ( !configurationtype.equalsIgnoreCase( LOAD_TYPE_COPY_OF)
                && !configurationtype.equalsIgnoreCase( LOAD_TYPE_NORMAL)
                && !configurationtype.equalsIgnoreCase( LOAD_TYPE_TEMPLATE)
                && !configurationtype.equalsIgnoreCase( LOAD_TYPE_NEWTEMPLATE)){
            configurationtype = DEFAULT_CONFIGURATIONTYPE;
            logger.error( "Illegal loadType - loadType set to " + DEFAULT_CONFIGURATIONTYPE);
        }

        URL localurl = null;
        if( localFilename != null) {
            localurl = system.getURL(localFilename);
            if( localurl == null) {
                logger.error( "Error loading on start - not able to create url from filename : {}", localFilename);
            }
        }

        if (configId != null) {
            loadOnStartRemote(configId, versionStamp, configurationtype.equalsIgnoreCase(LOAD_TYPE_COPY_OF));
        }
        else if(localurl != null){
            // 4 = open configuration, 21 = user action event, 1 = start, 2 = stop
            UserAction ua = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_START, this, "loadonstart");
            fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
            boolean isTemplate = configurationtype.equalsIgnoreCase(LOAD_TYPE_COPY_OF)
                || configurationtype.equalsIgnoreCase(LOAD_TYPE_TEMPLATE);
            ioController.loadConfiguration(localurl, isTemplate);
            UserAction usa = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_STOP, this, "loadonstart");
            fireGUIEvent( DFGUI.DFGUI_USERACTION, usa);
        }
        else {

            // announce the current component to the gui units
            fireGUIEvent( DFGUI.DFGUI_NEW_CURRENT, getCurrentComponent());
        }

    }



    private void loadOnStartRemote(final String configId, final String versionStamp, final boolean loadTypeCopyOf) {
        CountDownLatch loadLatch = new CountDownLatch(1);
        // A new single-thread executor is created for each call and never shut down.
        Executor exec = Executors.newSingleThreadExecutor();

        final LoadOnStartWaiter loader = new LoadOnStartWaiter(loadLatch, manager.getVbisController());

        Runnable runnable = new Runnable() {
            public void run() {
                loader.load(configId, versionStamp, loadTypeCopyOf);
            }
        };

        exec.execute(runnable);

        try {
            // Blocks the caller until LoadOnStartWaiter counts down the latch. If interrupted, it
            // stops waiting and restores the interrupt flag.
            loadLatch.await();
        }
        catch (InterruptedException e) {
            logger.error("latch unexpectedly interrupted", e);
            Thread.currentThread().interrupt();
        }
    }

    public void initIOControllers() {
    	// Load errors are shown unless the parameter says otherwise. Boolean.parseBoolean treats
    	// anything but a case-insensitive "true" as false, so "yes" turns them off.
    	String showLoadErrorsString = system.getParameter(PARAM_SHOW_LOADERRORS, DEFAULT_SHOW_LOADERRORS);
    	boolean showLoadErrors = Boolean.parseBoolean(showLoadErrorsString);
    	String ignoreValueStatusLoadErrorsString = system.getParameter("ignore_valuestatus_loaderrors", "false");
    	boolean ignoreValueStatusLoadErrors = Boolean.parseBoolean(ignoreValueStatusLoadErrorsString);

    	ioController = new IOController(showLoadErrors, ignoreValueStatusLoadErrors);
	}

    public IOController getIOController() {
    	return ioController;
    }

    public RemoteIO getVbisController() {
        return getManager().getVbisController();
    }

    
    /**
     * This should reset all hidden fields, aka customfields.
     */
    public void resetCustomFields(){
        getManager().getCustomDataHandler().reset();
    }
    
    
    /**
     * Get the current component in this configuration
     * @return		The current component
     */
    public BaseComponent getCurrentComponent() {
        // Before core event handling has set up its receiver, the current component is read
        // directly from the manager's world.
        if (eventController.coreEventReceiver == null) {
            return getManager().getWorld().getCurrentComponent();
        }
        else {
            return eventController.coreEventReceiver.getCurrentComponent();
        }
            
    }

    /**
     * Call this methods to open the aboutbox that contains productmodel-specific information.
     */
    @Deprecated
    public void openAboutBoxSecure() {
        ModelDescriptionData modelData = (ModelDescriptionData)getManager().getDatamgr().getProto("modeldescription");
        new AboutBox( frameController.getFrame(), modelData); 
    }

    /** 
     * Open a generueric about-box (not specific to a certain product model)
     */
    public void openAboutBox() {
    	BuildInfoProvider bi = BuildInfoProvider.instance("configuratorAssembly-version");

    	ClassLoader cl = system.getResourceLocator().getClassLoader();
        new About(
        		frameController.getFrame(), cl, "Configurator", bi.getVersion(), "TRIAL");
    }
    
    public void setTitle(String s) {
        if (frameController == null) {
            return;
        }

    	// Both null and the empty string become "Untitled". The frame update runs on the GUI
    	// executor, not on the caller's thread.
    	final String title = s == null ? "Untitled" : (s.equals("") ? "Untitled" : s);
    	Runnable doit = new Runnable() {
    		public void run() {
    			frameController.setTitle(title);
    		}
    	};
    	GuiExecutor.getInstance().execute(doit);

    }

    /**
     * Register a StatusListener.
     * Each time the status of the application changes, the listener is notified
     * with the status as parameter.
     * @param listener	The StatusListener to register
     */
    public final void addStatusListener( StatusListener listener) {
        StatusHandler sh = getStatusHandler();
        // Passes whether errors have already been counted, so a new listener can start from the
        // right status.
        boolean hasErrors = debugController.getErrorCounter() > 0;
        sh.addListener( listener, hasErrors);
    }

    private StatusHandler getStatusHandler(){
        if (statusHandler == null) {
            statusHandler = new StatusHandler();
            // Created once and registered with the debug controller, so error changes reach the
            // status listeners.
            debugController.addDebugListener( statusHandler);
        }

        return statusHandler;
    }
    /**
     * For every call to this method, the status of the application is updated to WORKING,
     * and all status listeners are notified about this change.
     */
    public final void setWorking(){
        // Runs later on the event dispatch thread. Visual events stay disabled until setReady
        // runs, and setReady undoes the steps in reverse order.
        Runnable doGUIevent = new Runnable() {
            public void run() {
                frameController.setWaiting();
                setStatus( StatusIndicatorData.StatusType.WORKING);
                getManager().disableVisualEvents();
            }
        };
        SwingUtilities.invokeLater( doGUIevent);
    }

    /**
     * For every call to this method, the status of the application is updated to READY,
     * and all status listeners are notified about this change.
     */
    public final void setReady(){
        Runnable doGUIevent = new Runnable() {
            public void run() {
                getManager().enableVisualEvents();
                setStatus( StatusIndicatorData.StatusType.READY);
                frameController.stopWaiting();
            }
        };

        SwingUtilities.invokeLater( doGUIevent);
    }



    private final void setStatus( StatusIndicatorData.StatusType status){
        // Status changes before any listener has registered are dropped, because the handler is
        // only created by addStatusListener.
        if (statusHandler != null) {
            statusHandler.statusChanged( status);
        }
    }

    public Manager getManager() {
        // Only logs the early access with the caller's stack trace; it still blocks on the latch
        // below until setManager runs.
        if (manager == null) {
            logger.error(DebugController.DEV, "Tried to use manager before it is available!", new Throwable("The sinner is"));
        }

        try {
            managerLatch.await();
        }
        catch (InterruptedException e) {
            logger.error(DebugController.DEV, "latch unexpectedly interrupted", e);
            Thread.currentThread().interrupt();
        }

        return manager;
    }

    /**
     * Use this method to get access to configuration. 
     * @return	The interface controll configuration data 
     */
    public Configuration getConfigurationAPI(){
        return getManager().getConfiguration();
	}

    /**
     * Get the frame controller
     * @return The frame controller
     */
	public GUIFrameController getGUIFrameController(){
    	return frameController;
	}

	private ActionManager actionmanager = null;

    /**
     * Fetch the manager with all of the actions fixed in this application
     * @return	The action manager
     */
	public ActionManager getGUIActionManager(){
        // Created lazily on first use, without synchronization.
        if ( actionmanager == null) {
            actionmanager = new ActionManager();
        }
        return actionmanager;
    }

	public void setInitGuiLatch(CountDownLatch initGuiLatch) {
        this.initGuiLatch = initGuiLatch;
    }

    /**
     * init must run first, because measurementController is created there. The latch is released
     * last, so waiting threads see the manager already passed on.
     */
    public void setManager(Manager manager) {
        this.manager = manager;
        measurementController.setManager(manager);
        managerLatch.countDown();
    }

    public void reset() {
        debugController.resetErrors();
        // Uses the field directly, without waiting on the latch; calling reset before setManager
        // throws NullPointerException.
        manager.reset();
    }

    public MultiSelectionController getMultiSelectionController() {
        return multiSelectionController;
    }

    public boolean isInMultiSelectionMode() {
        return multiSelectionController.isInMultiSelectionMode();
    }

    public IVisualMeasurementController getMeasurementController() {
        return measurementController;
    }
}
