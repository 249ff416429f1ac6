/*
 * Builds and runs the configurator's main window: a JFrame whose content pane is swapped for a
 * scrollable inner panel that places units by rectangle constraints. The constructor ties the
 * frame to the shared GUIController and creates a latch with a count of one. init hands over the
 * manager, waits on that latch, then queues initGui on the event dispatch thread. initGui reads
 * the controller's GUIData to set size, background, icon, title, glass pane, GUI units, an
 * optional debug GUI and close handling. Units are kept in a map by ID, which the public show,
 * hide and layout methods use to find them later. The viewer unit must be created by
 * startVisualBrowser before initGui runs, or a 3D viewer unit in the GUI data is skipped.
 */
package com.milaren.clientgui;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.ext.CustomUnit;
import com.milaren.clientgui.items.inserter.old.InserterUnit;
import com.milaren.clientgui.panels.PanelHolder;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.FrameData;
import com.milaren.clientgui.reader.GUIData;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.GUIUnitData.UnitLayoutData;
import com.milaren.clientgui.reader.ProgressIndicatorData;
import com.milaren.clientgui.units.CommonPanelUnit;
import com.milaren.clientgui.units.GUIUnit;
import com.milaren.clientgui.units.ImageLayoutUnit;
import com.milaren.clientgui.units.MenuBarUnit;
import com.milaren.clientgui.units.PanelUnit;
import com.milaren.clientgui.units.SelectedUnit;
import com.milaren.clientgui.units.StatusIndicatorUnit;
import com.milaren.clientgui.units.TabPaneUnit;
import com.milaren.clientgui.units.ToolBarUnit;
import com.milaren.clientgui.units.ViewerUnit;
import com.milaren.core.Manager;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.core.system.io.DynamicPatternResolver;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.util.gui.WaitingCursorGlasspane;
import com.milaren.utils.browse.BrowserLauncher;
import com.milaren.visual.VisualProvider;
import com.milaren.visual.VisualRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager2;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The basic and default guiframe for the configurator
 * 
 */
public class ConfiguratorGUI extends JFrame implements GUIFrameController {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.ConfiguratorGUI");

	private static final String PARAM_DEBUGGUI = "debuggui";
	private static final String DEFAULT_DEBUGGUI = "true";

	 /* Parameters specific to the DEBUG-GUI */
    static final String PARAM_DEBUGGUI_MENU = "debuggui_menu";
    static final String DEFAULT_DEBUGGUI_MENU = "true";
    
    static final String PARAM_DEBUGGUI_ON = "debuggui_on";
    static final String DEFAULT_DEBUGGUI_ON = "false";

    static final String PARAM_DEBUGGUI_FRAMED = "debuggui_framed";
    static final String DEFAULT_DEBUGGUI_FRAMED = "true";
	
	/**
	 * Name of the runtime parameter holding a URI that handleExitReturnValues opens in a browser
	 * when the application exits; if the parameter is absent, nothing is opened.
	 */
	private static final String PARAM_RETURNURI = "returnuri";

	

	private static final Color DEFAULT_BACKGROUNDCOLOR = java.awt.Color.WHITE;

	/**
	 * Frame size used only when the GUI data has no frame section at all; a frame section without
	 * a size makes initFrame pack the frame instead.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(1040, 800);

	private static final String DEFAULT_FRAMEICON = "com/milaren/customization/configurator.ico";

	private static final String DEFAULT_FRAMETITLE = "Configurator - Enterprise Edition";

	/**
	 * Prefix that the overridden setTitle puts before every title; initGui replaces it with the
	 * resolved frame title from the GUI data when one is given.
	 */
	private String frametitleprefix = DEFAULT_FRAMETITLE;

	private Color background = DEFAULT_BACKGROUNDCOLOR;

	private GUIController controller = null;

	/**
	 * Units keyed by their ID from the GUI data, filled in setupGUIUnit and read by the show,
	 * hide, layout and panel-holder methods. Menu bar and toolbar units are never put here, so
	 * those methods cannot find them.
	 */
	private final Map<String, GUIUnit> guiunits = new HashMap<String, GUIUnit>();

	/**
	 * Created in initGui, so setWaiting and stopWaiting need initGui to have run first.
	 */
	private WaitingCursorGlasspane glasspane;

	private final DebugController debugController;

	/**
	 * Set only by visualizeCortonaOnEDT; it stays null when no visual provider exists, and a 3D
	 * viewer unit in the GUI data is then skipped with a warning.
	 */
	private ViewerUnit cortonaUnit = null;

	/**
	 * One-count barrier shared with the controller: init waits on it, so the UI is not built until
	 * it has been counted down once.
	 */
	private final CountDownLatch initGuiLatch;

	/**
	 * Owns the inner content pane and its layout manager.
	 */
	private UnitLayouter unitLayouter;

	/**
	 * Stays null unless the debuggui parameter was true when initGui ran; isDebugGUIEnabled and
	 * showDebugGUI both test it.
	 */
	private DebugGUIHandler debugguihandler;

	/**
	 * Initializes a new instance of the ConfiguratorGUI class.
	 * 
	 */
	public ConfiguratorGUI(RuntimeEnvironment rte, DebugController debugController) {
		super("Configit BUILD Standard Client");
		this.debugController = debugController;

		
		// Must come before any call to getContentPane, because the override reads unitLayouter and
		// would throw a NullPointerException while it is null.
		unitLayouter = new UnitLayouter();
		
		// Create the scrollable contentPane
		JPanel panel = unitLayouter.myContentPane;
		initScrollableContentPane(panel);

		// Initializes the controller
		this.controller = GUIController.getInstance();
		this.controller.init(rte, this, debugController);

		// Setup barrier to keep the UI from being initialized before
		// the controller releases it
		initGuiLatch = new CountDownLatch(1);
		// Handing the latch to the controller is what lets init continue; a count of one means a
		// single countDown releases it.
		this.controller.setInitGuiLatch(initGuiLatch);

		String copyright = BuildInfoProvider.instance("configurator").getShortBanner();
		logger.info(copyright);
	}

	/*
	 * Wraps the ContentPane into a ScrollPane
	 */
	private void initScrollableContentPane(JPanel panel) {
		// The inner panel goes into a scroll pane added to the frame's real content pane through
		// super, so a window smaller than the units' layout shows scroll bars instead of clipping.
		final JScrollPane scroller = new JScrollPane(panel);
		super.getContentPane().add(scroller, BorderLayout.CENTER);
	}
	
	@Override
	public Container getContentPane() {
		// Every caller, including JFrame add calls that route through this method, gets the inner
		// scrollable panel; only initScrollableContentPane reaches the frame's own pane, through
		// super.
		return unitLayouter.myContentPane;
	}

	/**
	 * Hands the manager to the controller, waits until the controller releases
	 * the UI initialization and then initializes the UI on the EDT.
	 */
	public void init(Manager manager) {
		try {
			this.controller.setManager(manager);
			// Blocks the calling thread until the latch is counted down; the manager is handed to
			// the controller first.
			this.initGuiLatch.await();
		} catch (InterruptedException e) {
			logger.error(DebugController.DEV, "latch unexpectedly interrupted", e);
			// The interrupt flag is restored and setup carries on, so an interrupted wait still
			// builds the UI, possibly before the controller has released it.
			Thread.currentThread().interrupt();
		}

		// Invoke UI initialization on EDT
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// Any Throwable during UI setup, including errors, ends the process with
					// status 1.
					initGui();
				} catch (Throwable e) {
					logger.error(DebugController.DEV, "FATAL - Could not initialize UI. Exiting Configurator.", e);
					System.exit(1);
				}
			}
		});
	}

	/**
	 * Sets up the frame and the gui units from the gui data
	 */
	private void initGui() {
		logger.info(DebugController.KEYIN, "Starting to initialize UI");
		
		GUIData data = this.controller.getGUIData();
		if (data == null) {
			// Without GUI data the frame is never sized or shown, no exit handler is installed and
			// no guiVisible events are fired.
			logger.error("no 'gui' dataset found. Aborting setup");
			return;
		}

		// Initialize values with defaulting
		Dimension size = DEFAULT_SIZE;
		background = DEFAULT_BACKGROUNDCOLOR;
		String frameicon = DEFAULT_FRAMEICON;

		if (data.getFrameData() != null) {

			
			// Frame data with a size uses it; frame data without one sets size to null, so
			// initFrame packs the frame to the units' preferred extent instead of using 1040 by
			// 800.
			if (data.getFrameData().getSize() != null) {
				size = data.getFrameData().getSize();
			} else {
				// Defer calculation of size to default mechanisms
				size = null;
			}

			if (data.getFrameData().getBackgroundColor() != null) {
				background = data.getFrameData().getBackgroundColor();
			} else {
				background = DEFAULT_BACKGROUNDCOLOR;
			}

			if (data.getFrameData().getIcon() != null) {
				frameicon = data.getFrameData().getIcon();
			}

			if (data.getFrameData().getFrameTitle() != null) {
			    // The frame title from the GUI data may contain dynamic patterns. They are
			    // resolved once, against the runtime environment and the configuration's world
			    // component, so the prefix stays fixed afterwards.
			    this.frametitleprefix = data.getFrameData().getFrameTitle();
			    //resolves dynamic information from the frametitle if present
		        RuntimeEnvironment runtimeEnvironment = GUIController.getInstance().getRuntimeEnvironment();
		        DynamicPatternResolver patternresolver = new DynamicPatternResolver(runtimeEnvironment, this.frametitleprefix);
               	patternresolver.resolve(GUIController.getInstance().getConfigurationAPI().getWorldComponent());
                this.frametitleprefix = patternresolver.getResolved();
			}
		}

		
		
		// Goes through the overridden setTitle, which for an empty title shows only the prefix.
		setTitle("");

		// Set the background and title etc.
		if (background != null) {
			getContentPane().setBackground(background);
		}

		if (frameicon != null) {
			// The controller loads the icon path into a list of images, and setIconImages lets the
			// platform choose the best-fitting size.
			List<? extends Image> icon = this.controller.getImages(frameicon);
			setIconImages(icon);
		}

		// Initialize waiting-mouse cursor capability
		if (data.getFrameData() != null) {
			// The glass pane takes its progress settings from the frame data, or from
			// ProgressIndicatorData defaults when there is no frame section.
			glasspane = WaitingCursorGlasspane.createGlassPane(data
					.getFrameData().getProgressData());
		} else {
			glasspane = WaitingCursorGlasspane.createGlassPane(ProgressIndicatorData.getDefault());
		}
		setGlassPane(glasspane);

		// The GUI Units are setup here
		try {
			// A failure here is logged and setup continues, so the frame is still sized and shown
			// with whatever units were added before the failure.
			setupGUIUnits(data);
		} catch (Exception ex) {
			logger.error("caught an error in setupGUIUnits", ex);
		}
		// With a size, the frame is fixed to it as both current and minimum size; with null, it is
		// packed.
		unitLayouter.initFrame(size);

		// Show the debugging gui
		String debugguion = this.controller.getRuntimeEnvironment().getParameter(PARAM_DEBUGGUI, DEFAULT_DEBUGGUI);
		// Boolean.valueOf gives true only for "true", ignoring case. Any other value, such as
		// "yes", leaves the debug GUI off; the default turns it on.
		boolean debuggui = Boolean.valueOf(debugguion).booleanValue();
		if (debuggui) {
			debugguihandler = new DebugGUIHandler(this, this.controller.getRuntimeEnvironment(), debugController);
			debugguihandler.setup();
		}

		// Lastly setup position and size and show
		unitLayouter.initFrame(size);

		setVisible(true);

		logger.info(DebugController.KEYOUT, "Done initializing UI");

		// Signal visibility of configurator
		controller.fireGUIEvent(DFGUI.DFGUI_USERACTION, new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_START, this, "guiVisible"));
		controller.fireGUIEvent(DFGUI.DFGUI_USERACTION, new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_STOP, this, "guiVisible"));
		
		// Installed last, so closing the window before this point falls back to JFrame's default
		// close operation, which hides the window.
		setupExitHandler(data.getFrameData());
	}

	/**
	 * Class that is used to implement and control the layout of the defined GUIUnits
	 */
	private class UnitLayouter {

	    private final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.ConfiguratorGUI");
	    
	    /**
	     * Selects SpringLayout or DFXYLayout when the class is compiled. The Spring-specific
	     * methods below cast layoutmanager to SpringLayout, so they need this to be true.
	     */
	    private static final boolean LAYOUT_SPRING = false;
	    
	    private final LayoutManager2 layoutmanager;
    
	    private final ConfiguratorGUI frame;
	    /**
	     * The panel returned by the frame's getContentPane override; every unit is placed in it.
	     */
	    private final JPanel myContentPane = new JPanel();
	    
	    private UnitLayouter() {
	        this.frame = ConfiguratorGUI.this;
	        
            this.layoutmanager = LAYOUT_SPRING ? new SpringLayout() : new DFXYLayout();
            myContentPane.setLayout(layoutmanager);
	    }

	    public void initFrame(Dimension size) {
            if (LAYOUT_SPRING) {
                calculateFrameSize_Spring(size);
            } else {
                calculateFrameSize_XY(size);
            }
	    }
	    
        /**
         * With a size, the frame's minimum and current sizes are both set to it, so the window
         * cannot be shrunk below the configured size, and the inner panel gets the same size.
         * Without one, pack sizes the frame from the panel's preferred layout size.
         */
        private void calculateFrameSize_XY(Dimension size) {
            if (size != null) {
                // Set the size and lock in the minimum size
                this.frame.setMinimumSize(size);
                this.frame.setSize(size);
                ConfiguratorGUI.this.getContentPane().setSize(size);
            } else {
                // Pack the GUI (ensuring all units is visible)
                ConfiguratorGUI.this.pack();
            }
        }
	    
        /**
         * This calculates the total layout-constraints for the Configurator-frame at the top level
         */
        private void calculateFrameSize_Spring(Dimension size) {

            // With a size, only the minimum is fixed. Without one, the panel's width and height
            // come from the furthest east and south edges over all units, and then the frame is
            // packed. For example, units ending at east 400 and 700 and south 300 and 250 give a
            // panel of 700 by 300.
            if (size != null) {
                // Lock in the minimum size
                this.frame.setMinimumSize(size);
                
                

            } else {

                // Calculate the minimum size based on layout constraints

                SpringLayout springlayout = (SpringLayout) layoutmanager;

                
                // Starting at zero means a panel with no units gets zero width and height before
                // pack.
                int maxeast=0;
                int maxsouth=0;
                
                for (GUIUnit unit : guiunits.values()) {
                    Spring uniteast = springlayout.getConstraint(SpringLayout.EAST, unit);
                    Spring unitsouth = springlayout.getConstraint(SpringLayout.SOUTH, unit);
                    
                    if (maxeast < uniteast.getPreferredValue()) {
                        maxeast = uniteast.getPreferredValue();
                    }
                    if (maxsouth < unitsouth.getPreferredValue()) {
                        maxsouth = unitsouth.getPreferredValue();
                        
                    }
                    
                    
                   
                }
                
                Spring east = Spring.constant(maxeast);
                Spring south = Spring.constant(maxsouth);
                logSpring("contentpane","east",east);
                logSpring("contentpane","south",south);
                
                // pack then takes the panel's extent from these container constraints set on the
                // SpringLayout.
                springlayout.getConstraints(this.myContentPane).setWidth(east);
                springlayout.getConstraints(this.myContentPane).setHeight(south);
                
                logSpring("contentpane - result","east",springlayout.getConstraint(SpringLayout.EAST, this.myContentPane));
                logSpring("contentpane - result","south",springlayout.getConstraint(SpringLayout.SOUTH, this.myContentPane));
                
                
                // Pack the GUI (ensuring all units is visible)
                ConfiguratorGUI.this.pack();

                
                logger.error("AFTER PACK:");
                for (GUIUnit unit : guiunits.values()) {
                    logUnitSizeSpring(unit);
                }
                
                
            }
        }
        /**
         * Diagnostic only: logs a unit's minimum, preferred, maximum and current sizes, plus its
         * four Spring constraints.
         */
        private void logUnitSizeSpring(GUIUnit unit) {
            SpringLayout springlayout = (SpringLayout) layoutmanager;
            
            String unitname = unit.getName();
            logger.warn("Unit = '{}'. '{}'",
                    unitname, "=<" + unit.getMinimumSize() + "-" + unit.getPreferredSize() + "-" + unit.getMaximumSize() + ">=" + unit.getSize()
                    );
            
            
            Spring uniteast = springlayout.getConstraint(SpringLayout.EAST, unit);
            Spring unitsouth = springlayout.getConstraint(SpringLayout.SOUTH, unit);
            Spring unitwidth = springlayout.getConstraint(SpringLayout.WIDTH, unit);
            Spring unitheight = springlayout.getConstraint(SpringLayout.HEIGHT, unit);
            
            logSpring(unit.getName(),"uniteast", uniteast);
            logSpring(unit.getName(),"unitsouth", unitsouth);
            logSpring(unit.getName(),"unitwidth", unitwidth);
            logSpring(unit.getName(),"unitheight", unitheight);
        }
        /**
         * Formats a spring as minimum-preferred-maximum followed by its current value, for example
         * =<0-120-32767>=120.
         */
        private void logSpring(String unitname, String dir, Spring uniteast) {
            logger.warn("Unit = '{}'. '{}'", unitname,
                    dir + "=<" + uniteast.getMinimumValue() + "-" + uniteast.getPreferredValue() + "-" + uniteast.getMaximumValue() + ">="
                            + uniteast.getValue());
        }        
        
        /**
         * Method that ensures relayout of frame-level and updates components
         * 
         * @param unit The unit to set new constraints on
         * @param xyconstraint The new constraints
         */
        private void reLayout(JComponent unit, DFXYConstraints xyconstraint) {

            
            // Order matters: the new constraint is set first so that preferredLayoutSize includes
            // the unit's new rectangle. The panel is then resized to that extent and the frame
            // packed around it.
            Container contentPane = ConfiguratorGUI.this.getContentPane();
            
            // Setup the contraint on the unit
            setLayoutContraints(unit, xyconstraint);
            
            Dimension preferredSize = layoutmanager.preferredLayoutSize(contentPane);

            // Update size
            contentPane.setSize(preferredSize);
            
            // Relayout
            ConfiguratorGUI.this.pack();
        }
        
        /**
         * Dispatches on LAYOUT_SPRING so callers need not know which layout manager is active.
         */
        private void setLayoutContraints(JComponent unit, DFXYConstraints xyconstraint) {
            if (LAYOUT_SPRING) {
                setLayoutConstraintsSpring(unit, xyconstraint);
            } else {
                setLayoutConstraintsXY(unit, xyconstraint);
            }
        }

        /**
         * Fixes the unit's minimum and maximum sizes to the rectangle's size, then anchors its
         * top-left corner to the panel's west and north edges, using the rectangle's x and y as
         * offsets.
         */
        private void setLayoutConstraintsSpring(JComponent unit, DFXYConstraints xyconstraint) {
            SpringLayout springlayout = (SpringLayout) layoutmanager;
            unit.setMinimumSize(xyconstraint.getSize());
            unit.setMaximumSize(xyconstraint.getSize());
            Container contentPane = ConfiguratorGUI.this.getContentPane();
            springlayout.putConstraint(SpringLayout.WEST, unit, xyconstraint.getLocation().x, SpringLayout.WEST, contentPane);
            springlayout.putConstraint(SpringLayout.NORTH, unit, xyconstraint.getLocation().y, SpringLayout.NORTH, contentPane);
        }

        private void setLayoutConstraintsXY(JComponent unit, DFXYConstraints xyconstraint) {
            // Removing first drops the layout manager's old constraint for the unit. The component
            // itself stays in the panel, so only its rectangle changes.
            layoutmanager.removeLayoutComponent(unit);
            layoutmanager.addLayoutComponent(unit, xyconstraint);
        }
	    
	}
	
	private void setupExitHandler(FrameData framedata) {

		// Without frame data, a default close dialog is used. An enabled dialog sets
		// DO_NOTHING_ON_CLOSE so the listener alone decides. A disabled one sets EXIT_ON_CLOSE,
		// but the listener still runs first and exits after handling the return URI.
		FrameData.SystemDialogData dialogdata = framedata == null? FrameData.createDefaultCloseDialog() : framedata.getCloseDialog();
		setDefaultCloseOperation(dialogdata.isDialogEnabled()? WindowConstants.DO_NOTHING_ON_CLOSE : WindowConstants.EXIT_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {

				boolean exit = true;

				
				if (dialogdata.isDialogEnabled()) {
					exit = false;
					
					// With buttons, exit stays false here, and the outcome depends only on the
					// action bound to the chosen button.
					if (dialogdata.hasButtons()) {
						showExitDialog(dialogdata);
					} else {
					
						// Show default exit Dialog
						
						int ret = JOptionPane.showConfirmDialog(
								ConfiguratorGUI.this,
								dialogdata.getText(),
								dialogdata.getTitle(),
								JOptionPane.OK_CANCEL_OPTION
						);
						
						
						// Only OK exits; Cancel, or closing the confirm dialog, leaves the window
						// open.
						if (ret == JOptionPane.OK_OPTION) {
							logger.trace(DebugController.TEST, "exit-operation confirmed - exiting!");
							exit = true;
						} else {
							logger.trace(DebugController.TEST, "exit-operation cancelled");
						}
					}
				}
				
				if (exit) {
					// Opens the return URI, if one is set, before the process ends with status 0.
					ConfiguratorGUI.handleExitReturnValues(controller.getRuntimeEnvironment());
					System.exit(0);
				}
			}

			public void windowClosed(WindowEvent e) {
				logger.trace(DebugController.TEST, "windowClosed : {}", e);
			}
		});
	}
	
	private void showExitDialog(FrameData.SystemDialogData dialogdata) {
		// Button texts are collected in list order, so the index returned by showOptionDialog maps
		// straight back to the button at that position. For example, choosing the second text
		// returns 1, which selects getButtons().get(1).
		Object[] buttons = new Object[dialogdata.getButtons().size()];
		for (int i = 0;i <  dialogdata.getButtons().size(); i++) {
			FrameData.DialogButton button = dialogdata.getButtons().get(i);
			buttons[i] = button.getText();
		}
		
		int option = JOptionPane.showOptionDialog(this, dialogdata.getText(), dialogdata.getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
        // CLOSED_OPTION means the dialog was dismissed without a choice; then no action runs and
        // the window stays open.
        if (option != JOptionPane.CLOSED_OPTION) {
			FrameData.DialogButton selectedButton = dialogdata.getButtons().get(option);
			ActionData actionData = selectedButton.getActionData();
			if (actionData == null){
				logger.info("No action defined for the button: " + selectedButton);
			} else {
				logger.info("Executing action: " + actionData);
				// The button's action is looked up through the controller's action manager and run
				// on the calling thread, which is the event dispatch thread when called from
				// windowClosing.
				GUIAction guiAction = GUIController.getInstance().getGUIActionManager().getAction(actionData);
				guiAction.execute();
			}
        }
	}


    public static void handleExitReturnValues(RuntimeEnvironment rte) {
		
		// Returns without effect when the parameter is absent, so exit simply proceeds.
		String returnUri = rte.getParameter(PARAM_RETURNURI, null);
		
		logger.debug("handleExitReturnValues - returnuri='{}'", returnUri);
		
		if (returnUri == null) return;
		BrowserLauncher browser = new BrowserLauncher();
		browser.browse(returnUri);
	}

	public void startVisualBrowser() {
		// The viewer parameter selects a registered visual connector, with "invisible" as the
		// default; a connector without a provider means no viewer unit is created.
		String viewer = this.controller.getRuntimeEnvironment().getParameter("viewer", "invisible");
		final VisualProvider cortonaProvider = VisualRegistry.getVisualConnector(viewer).getVisualProvider();

		if (cortonaProvider == null) {
			return;
		}

		try {
			// invokeAndWait blocks until the unit has been added on the event dispatch thread, so
			// cortonaUnit is set when this returns normally; failures are logged and not rethrown.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					visualizeCortonaOnEDT(cortonaProvider);
				}
			});
		} catch (Exception e) {
			logger.error("Fatal error while trying to initialize Cortona", e);
		}
	}

	/**
	 * Creates the 3D viewer unit and adds it hidden to the content pane
	 */
	public void visualizeCortonaOnEDT(VisualProvider cortonaProvider) {
		// The unit is registered as a status listener and placed at a fixed starting rectangle,
		// which setupGUIUnit later replaces with the 3D viewer unit's layout data.
		cortonaUnit = new ViewerUnit(cortonaProvider);
		this.controller.addStatusListener(cortonaUnit);
		DFXYConstraints con = new DFXYConstraints(200, 100, 300, 200);
		cortonaUnit.setBackground(this.background);
		addUnit(cortonaUnit, con);

		// Kept hidden until setupGUIUnit applies the visibility flag from the GUI data.
		cortonaUnit.setVisible(false);
		this.pack();
	}

	private GUIUnit createGUIUnit(GUIUnitData unitdata) {

		// Returns null for types it does not build, including picture, 3D viewer, menu bar and any
		// unrecognised type; setupGUIUnit treats null as "skip this unit".
		int unittype = unitdata.getUnitType();

		/*
		 * Create the unit depending on its type
		 */
		switch (unittype) {

		case GUIUnitData.UNITTYPE_TABPANEL:
			return new TabPaneUnit(unitdata);

		case GUIUnitData.UNITTYPE_PICTURE:
			logger.error("unhandled unittype : {}", GUIUnitData.UNITTYPE(unittype));
			return null;

		case GUIUnitData.UNITTYPE_CUSTOM:
			// The custom instance comes already created from the unit data. Here it is given that
			// data and subscribed to GUI events before being returned.
			CustomUnit cunit = (CustomUnit) unitdata.getCustomInstance();

			if (cunit == null) {
				logger.error("not able to instantiate the custom guiunit : {}", unitdata.getCustomClassName());
				return null;
			}

			cunit.setUnitData(unitdata);

			this.controller.addGUIListener(cunit);
			return cunit;

		case GUIUnitData.UNITTYPE_SINGLEPANEL: {
			// A single panel that declares tabs is still built as a TabPaneUnit, with false passed
			// to its constructor; otherwise it becomes a plain PanelUnit.
			if (unitdata.getTabs() != null) {
				return new TabPaneUnit(unitdata, false);
			}

			return new PanelUnit(unitdata);
		}

		case GUIUnitData.UNITTYPE_ROLLMENU:
			logger.warn(DebugController.DEPRECATED,
					"The guiunit 'inserter' has been deprecated. Instead use a PanelUnit together with the item 'inserterbar'");
			return new InserterUnit(unitdata);

		case GUIUnitData.UNITTYPE_3DVIEWER:
			logger.error("3DViewer not supported within the standard guiunit handler.");
			return null;

		case GUIUnitData.UNITTYPE_MENUBAR:
			logger.error("TextMenu not supported within the standard guiunit handler.");
			return null;

		// Picked panels and mouse-over panels both build a SelectedUnit from their unit data.
		case GUIUnitData.UNITTYPE_PICKEDPANEL:
			return new SelectedUnit(unitdata);

		case GUIUnitData.UNITTYPE_MOUSEOVERPANEL:
			return new SelectedUnit(unitdata);

		case GUIUnitData.UNITTYPE_STATUSINDICATOR:
			return new StatusIndicatorUnit(unitdata);

		case GUIUnitData.UNITTYPE_IMAGELAYOUT:
			return new ImageLayoutUnit(unitdata);
		}

		logger.error("unrecognized unittype : {}", GUIUnitData.UNITTYPE(unittype));
		return null;
	}

	/**
	 * @param unitdata The unit to handle the layoutdata for.
	 */
	private DFXYConstraints createLayoutConstraint(GUIUnitData unitdata) {
		// Returns null when the unit has no layout, and callers then leave the unit unplaced.
		UnitLayoutData rec = unitdata.getLayoutData();

		if (rec == null) {
			logger.error("no layout attached to GUIUnit : {}", unitdata);
			return null;
		}

		return createLayoutConstraint(rec);
	}

    private DFXYConstraints createLayoutConstraint(UnitLayoutData rec) {
        // Turns the layout rectangle into constraints usable by either layout path.
        return new DFXYConstraints(rec.getRectangle());
    }

	/**
	 * Sets up the guiunits defined in the gui data
	 */
	private void setupGUIUnits(GUIData data) {
		/*
		 * Iterate through all the guiunit elements and process them into guiunit rendering elements.
		 */
		for (Iterator<String> iterator = data.getGUIUnits(); iterator.hasNext();) {
			String id = iterator.next();
			// Each unit is set up in its own try block, in the order the GUI data's iterator
			// yields the IDs, so one failing unit is logged and the rest are still built.
			try {
				GUIUnitData unitdata = GUIController.getInstance().getUnitData(id);
				this.setupGUIUnit(unitdata);
			} catch (Exception ex) {
				logger.error("Unexpected problem occured while setting up guiunit " + id, ex);
			}
		}
	}



	/*
	 * 3DViewer, menubar and toolbar units are set up separately; all other
	 * types are created and added to the content pane.
	 */

	private void setupGUIUnit(GUIUnitData unitdata) {

		// The viewer unit was already added to the panel by visualizeCortonaOnEDT. Here only its
		// rectangle, visibility and measurement settings change, and it is registered under this
		// unit's ID.
		if (unitdata.getUnitType() == GUIUnitData.UNITTYPE_3DVIEWER) {

			if (cortonaUnit == null) {
				logger.warn("found a 3DViewer-unit, but the 3D Visualprovider has not been setup. Probably set to 'viewer=invisible'");
			} else {

				//Check if guiunit has Layout defined
				DFXYConstraints constraint = null;
				constraint = createLayoutConstraint(unitdata);
				if (null != cortonaUnit && constraint != null) {
					this.unitLayouter.setLayoutContraints(cortonaUnit, constraint);
				}

				this.guiunits.put(unitdata.getID(), cortonaUnit);
				cortonaUnit.setVisible(unitdata.getLayoutVisibility());

				cortonaUnit.setMeasurementSettings(unitdata.getMeasurementSettings());

				cortonaUnit.init();

			}

			return;
		}

		if (unitdata.getUnitType() == GUIUnitData.UNITTYPE_MENUBAR) {
			setupMenuBar(unitdata);
			return;
		}

		if (unitdata.getUnitType() == GUIUnitData.UNITTYPE_TOOLBAR) {
			setupToolBar(unitdata);
			return;
		}

		GUIUnit guiunit = createGUIUnit(unitdata);
		if (null == guiunit)
			return;

		// Registered before init, so the unit stays reachable by ID even if init throws. Its
		// background is copied from the panel colour set in initGui.
		this.guiunits.put(unitdata.getID(), guiunit);
		guiunit.init();
		guiunit.setBackground(getContentPane().getBackground());

		DFXYConstraints constraint = createLayoutConstraint(unitdata);
		// A unit without layout data is still initialised and registered, but it is never added to
		// the panel, so it is not displayed.
		if (constraint != null) {
            addUnit(guiunit, constraint);
		}

		guiunit.setVisible(unitdata.getLayoutVisibility());
	}

    private void setupMenuBar(GUIUnitData unitdata) {
		// Switches every popup menu created afterwards to heavyweight popups. This is a global
		// Swing setting, not limited to this menu bar.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		MenuBarUnit textmenu = new MenuBarUnit(unitdata);

		// The menu bar goes into the frame's own menu bar slot, outside the scrollable panel and
		// outside guiunits.
		setJMenuBar(textmenu.getMenuBar());
		return;
	}

	private void setupToolBar(GUIUnitData unitdata) {
		logger.trace(DebugController.TEST, "encountered a toolbar-unit");
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		ToolBarUnit toolbarunit = new ToolBarUnit(unitdata);

		JToolBar toolbar = toolbarunit.getToolBar();
		
		DFXYConstraints constraint = createLayoutConstraint(unitdata);
		// Unlike other units, a toolbar without layout data is still added to the panel, just with
		// no constraint.
		if (constraint != null) {
			getContentPane().add(toolbar, constraint);
			logger.trace(DebugController.TEST, "found constraints : {}", constraint);
		} else {
			getContentPane().add(toolbar);
		}

		toolbar.setVisible(unitdata.getLayoutVisibility());
	}

	public boolean isDebugGUIEnabled() {
		return this.debugguihandler != null;
	}

	public void showDebugGUI() {

		// The handler is null when initGui found debuggui to be anything other than "true", or
		// when initGui has not yet run.
		if (this.debugguihandler == null) {
			logger.error("Debuggui has been disabled. Please set startup parameter '{}' to true.", PARAM_DEBUGGUI);
			return;
		}

		// Change to the EDT before showing the debug GUI
		if (!SwingUtilities.isEventDispatchThread()) {
			// Off the event dispatch thread, a runnable that calls this method again is handed to
			// GuiExecutor and the call returns at once; the repeated call redoes both checks
			// before showing.
			Runnable doit = new Runnable() {
				public void run() {
					showDebugGUI();
				}
			};
			GuiExecutor.getInstance().execute(doit);
			return;
		}

		this.debugguihandler.showDebugGUI(true);
	}

	public void showUnit(String unitid) {
		showUnit(unitid, true);
	}

	public void hideUnit(String unitid) {
		showUnit(unitid, false);
	}

	private void showUnit(String unitid, boolean show) {
		GUIUnit unit = getGUIUnit(unitid, "showUnit");
		if (unit == null)
			return;
		// Hiding only changes visibility; the unit keeps its place in the panel and in guiunits.
		unit.setVisible(show);
	}

	public void addUnit(GUIUnit unit, DFXYConstraints con) {
		getContentPane().add(unit, con);
	}


	/**
	 * Expands a unit to fill out the full ContentPane
	 */
	public void setFullScreen(String unitid) {
		JComponent unit = getGUIUnit(unitid, "setFullScreen");
		if (unit == null)
			return;
		// Setup the contraints to effectively fill out the entire pane
		DFXYConstraints constraint = new DFXYConstraints(0, 0, getWidth(), getHeight());

		unitLayouter.setLayoutContraints(unit, constraint);
		
		pack();
		repaint();
	}

	public void resetUnitLayout(String unitid) {
		JComponent unit = getGUIUnit(unitid, "resetUnitLayout");
		if (unit == null)
			return;

		// Restores a unit's rectangle from its layout data in the controller; nothing changes if
		// the unit, its data or its layout is missing.
		GUIUnitData unitdata = this.controller.getUnitData(unitid);
		if (unitdata == null)
			return;

		DFXYConstraints constraint = createLayoutConstraint(unitdata);
		if (constraint != null) {
			unitLayouter.reLayout(unit, constraint);
		}
	}

	public void setUnitLayout(String unitid, UnitLayoutData layout) {
		if (layout == null) {
			logger.error("invalid data. Called with {}/null", unitid);
			return;
		}

		// Find the component
		JComponent unit = getGUIUnit(unitid, "setUnitLayout");
		if (unit == null)
			return;

		// Applies a rectangle supplied by the caller in place of the one from the GUI data; this
		// method leaves the controller's stored unit data untouched.
		DFXYConstraints constraint = createLayoutConstraint(layout);
		unitLayouter.reLayout(unit, constraint);

	}

	/**
	 * Shared lookup for the ID-based methods. On a miss it logs the caller's name and the
	 * available units, and it returns null for a null or unknown ID.
	 */
	private GUIUnit getGUIUnit(String unitid, String callermethod) {
		if (unitid == null) {
			logger.error("invalid data. Called with unitid=null from {}", callermethod);
			return null;
		}

		GUIUnit unit = this.guiunits.get(unitid);
		if (unit == null) {
			logger.error("From {}: unit not found : {}. Available units : {}", callermethod, unitid, this.guiunits);
			return null;
		}
		return unit;
	}

	public void showUnits(Collection<String> unitids, boolean exactly) {
		if (unitids == null)
			return;
		// Show the given units and hide all others
		for (String key : this.guiunits.keySet()) {
			if (unitids.contains(key)) {
				showUnit(key, true);
			} else {
				showUnit(key, false);
			}
		}
		repaint();
	}

	@Override
	public void setTitle(String title) {
	    String modifiedTitle = null;
		if (this.frametitleprefix != null) {
    		// For example, the prefix "Configurator" with the title "Order 7" gives "Configurator
    		// - Order 7", while a null or empty title gives the prefix alone. A null prefix passes
    		// null to JFrame.
    		if (title != null && !title.equalsIgnoreCase("")) {
    			modifiedTitle = this.frametitleprefix + " - " + title;
    		} else {
    			modifiedTitle = this.frametitleprefix;
    		}
		}
		super.setTitle(modifiedTitle);
	}

	public void setWaiting() {
		// Needs initGui to have created the glass pane.
		this.glasspane.start();
	}

	public void stopWaiting() {
		this.glasspane.stop();
	}

	public JFrame getFrame() {
		return this;
	}

	public PanelHolder getPanelHolder(String unitid) {
		GUIUnit unit = this.guiunits.get(unitid);
		// Only CommonPanelUnit units have a panel holder; any other unit or unknown ID returns
		// null without logging.
		if (unit instanceof CommonPanelUnit) {
			return ((CommonPanelUnit) unit).getPanelHolder();
		}
		return null;
	}

}
