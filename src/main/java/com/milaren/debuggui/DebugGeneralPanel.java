/*
 * Builds a debug panel that stacks four titled sub-panels in one column: debug level, UI
 * boundaries, geometry visualization and GUI actions. initGUI creates them and keeps the geometry,
 * UI and debug ones in a list, so that updateState and shutDown can pass each call on to those
 * three. The geometry sub-panel remembers the component last passed to updateState and creates its
 * plug, motion sensor and GeoUnit visualizers on first use. Three radio-button groups pick each
 * visualizer's Visibility, and clicks hand the resulting work to a SimpleSwingWorker. The actions
 * sub-panel lists the configured GUI actions and offers local save and load.
 */
package com.milaren.debuggui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.IOController;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Manager;
import com.milaren.util.debug.DebugController;
import com.milaren.util.debug.DebugController.Level;
import com.milaren.utils.swingworker.SimpleSwingWorker;
import com.milaren.visual.debug.GeoUnitVisualizer;
import com.milaren.visual.debug.GeometryVisualizer;
import com.milaren.visual.debug.GeometryVisualizer.Visibility;
import com.milaren.visual.debug.MotionSensorVisualizer;
import com.milaren.visual.debug.PlugVisualizer;
import com.milaren.visual.debug.VisualGeoUnitFactory;
import com.milaren.visual.debug.VisualMotionSensorFactory;
import com.milaren.visual.debug.VisualPlugFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugGeneralPanel extends DebugPanel {

	private static Logger logger = LoggerFactory.getLogger(DebugGeneralPanel.class);

	private List<DebugSubPanel> subPanels;

	/**
	 * Handed to the debug sub-panel, which reads its level to preselect the combo box and writes
	 * the user's choice back.
	 */
	private final DebugController debugController;

	/**
	 * Not used by this panel itself; passed on unchanged to the UI sub-panel's button.
	 */
	private final ActionListener showComponentBoundariesAction;
	
	public DebugGeneralPanel(DebugUnit du, DebugController debugController,
			ActionListener showComponentBoundariesAction) {
		super(du);
		this.debugController = debugController;
		this.showComponentBoundariesAction = showComponentBoundariesAction;
	}

	/**
	 * Initiate and populate all GUI elements in this panel.
	 */
	@Override
	protected void initGUI() {
		// The layout is set before any sub-panel is added. Sub-panels go in by row: debug 0, UI 1,
		// geometry 2, actions 3.
		setLayout(panelLayout());
		DebugSubPanel geometry = new GeometrySubPanel();
		DebugSubPanel gui = new GuiSubPanel(showComponentBoundariesAction);
		DebugSubPanel debug = new DebuggingSubPanel(debugController);
		DebugSubPanel actions = new ActionsSubPanel();
		// Only geometry, UI and debug are in this list, so only they receive updateState and
		// shutDown; the actions sub-panel is laid out but gets neither call.
		subPanels = Arrays.asList(new DebugSubPanel[] { geometry, gui, debug });
		add(debug, panelConstraints(0, 0));
		add(gui, panelConstraints(0, 1));
		add(geometry, panelConstraints(0, 2));
		add(actions, panelConstraints(0, 3));
	}

	/**
	 * One column with a minimum width of 350 and weight 1.0, so it takes any extra width. The
	 * trailing zero-width entry with Double.MIN_VALUE weight is an extra slot; rows have no weight
	 * and keep their preferred heights.
	 */
	private GridBagLayout panelLayout() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] { 350, 0 };
		layout.rowHeights = new int[] { 0, 0, 0, 0 };
		layout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		layout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		return layout;
	}

	/**
	 * Update GUI according to changes in passed component.
	 * 
	 * @param c
	 *            The changed component.
	 */
	@Override
	void updateState(BaseComponent c) {
		// subPanels is assigned in initGUI, so this loop needs initGUI to have run first.
		for (DebugSubPanel sub : subPanels) {
			sub.updateState(c);
		}
	}

	@Override
	void shutDown() {
		for (DebugSubPanel sub : subPanels) {
			sub.shutDown();
		}
	}

	/**
	 * Inner (non-static) class, because flashListener calls the outer getDebugComponent.
	 */
	class GeometrySubPanel extends DebugSubPanel {
		
		private static final String TITLE = "Geometry";
		private final JPanel geometryVisualization;
		
		// state visibility buttons
		private final JRadioButton hidePlugs;
		private final JRadioButton showAllPlugs;
		private final JRadioButton showPlug;
		private final ButtonGroup plugs;
		
		private final JRadioButton hideSensors;
		private final JRadioButton showAllSensors;
		private final JRadioButton showSensor;
		private final ButtonGroup motionSensors;
		
		private final JRadioButton hideGeoUnits;
		private final JRadioButton showAllGeoUnits;
		private final JRadioButton showGeoUnits;
		private final ButtonGroup geoUnits;
		
		// global
		private final JCheckBox visualGeometry;
		private final JCheckBox staticVisualGeometry;
		private final JCheckBox safetyZones;
		private final JButton flash;
		
		// visualizers
		private PlugVisualizer plugVisualizer;
		private MotionSensorVisualizer sensorVisualizer;
		private GeoUnitVisualizer geoUnitVisualizer;
		
		/**
		 * Component last passed to updateState. Each visualizer's setState receives it, and
		 * shutDown sets it back to null.
		 */
		private BaseComponent current;

		
		public GeometrySubPanel() {
			super(TITLE);
			
			geometryVisualization = new JPanel();
			
			// Each radio button carries a Visibility constant's string as its action command,
			// which getGroupVisibilityState and the listeners turn back into the enum with
			// valueOf. The HIDE button of each group is created with true as its third argument.
			hidePlugs 		= newRadioButton("", Visibility.HIDE.toString(), true);
			showAllPlugs 	= newRadioButton("", Visibility.SHOW.toString());
			showPlug 		= newRadioButton("", Visibility.SHOWCURRENT.toString());
			plugs = groupButtons(showAllPlugs, showPlug, hidePlugs);
			
			hideSensors = newRadioButton("", Visibility.HIDE.toString(), true);
			showAllSensors = newRadioButton("", Visibility.SHOW.toString());
			showSensor = newRadioButton("", Visibility.SHOWCURRENT.toString());
			motionSensors = groupButtons(showAllSensors, showSensor, hideSensors);
			
			hideGeoUnits = newRadioButton("", Visibility.HIDE.toString(), true);
			showAllGeoUnits = newRadioButton("", Visibility.SHOW.toString());
			showGeoUnits = newRadioButton("", Visibility.SHOWCURRENT.toString());
			geoUnits = groupButtons(showAllGeoUnits, showGeoUnits, hideGeoUnits);

			visualGeometry 		= new JCheckBox("Show visual geometry");
			staticVisualGeometry = new JCheckBox("Show static visual geometry");
			safetyZones 		= new JCheckBox("Show safety zones");
			flash = new JButton("Flash current component");
			
			setLayout(getGeometryLayout());
			geometryVisualization.setLayout(getGeometryVisualizationLayout());
			
			// Inner grid: row 0 is a header (blank, All, Current, Hide) and rows 1 to 3 are
			// GeoUnits, Plugs and Motion Sensors. Column 1 holds SHOW, column 2 SHOWCURRENT and
			// column 3 HIDE, so a button's column matches its header.
			geometryVisualization.add(new JLabel(""),	labelConstraints(0, 0));
			geometryVisualization.add(new JLabel("GeoUnits"),		labelConstraints(0, 1));
			geometryVisualization.add(new JLabel("Plugs"), 		labelConstraints(0, 2));
			geometryVisualization.add(new JLabel("Motion Sensors"), labelConstraints(0, 3));
			
			geometryVisualization.add(new JLabel("All"), 	centerComponentConstraints(1, 0));
			geometryVisualization.add(new JLabel("Current"),	centerComponentConstraints(2, 0));
			geometryVisualization.add(new JLabel("Hide"),	centerComponentConstraints(3, 0));
			geometryVisualization.add(showAllGeoUnits,		centerComponentConstraints(1, 1));
			geometryVisualization.add(showGeoUnits,		centerComponentConstraints(2, 1));
			geometryVisualization.add(hideGeoUnits,		centerComponentConstraints(3, 1));
			geometryVisualization.add(showAllPlugs,		centerComponentConstraints(1, 2));
			geometryVisualization.add(showPlug,				centerComponentConstraints(2, 2));
			geometryVisualization.add(hidePlugs,			centerComponentConstraints(3, 2));
			geometryVisualization.add(showAllSensors,				centerComponentConstraints(1, 3));
			geometryVisualization.add(showSensor,					centerComponentConstraints(2, 3));
			geometryVisualization.add(hideSensors,					centerComponentConstraints(3, 3));
			
			add(geometryVisualization, componentConstraints(0, 0));
			GridBagConstraints constraints = componentConstraints(0, 1);
			// The 10-pixel top inset separates the checkbox block from the radio-button grid above
			// it.
			constraints.insets = new Insets(10, 0, 0, 0);
			add(visualGeometry, 		    constraints);
			add(staticVisualGeometry, 		componentConstraints(0, 2));
			add(safetyZones, 				componentConstraints(0, 3));
			add(flash, 				    componentConstraints(0, 4));
			// The listener fields are instance initializers, which Java runs before this
			// constructor body, so they are already non-null here.
			addListeners();
		}

		/**
		 * Each listener below is shared by the three buttons of one group, and it tells them apart
		 * only by their action command.
		 */
		private void addListeners() {
			// radiobuttons, change the visibility state for the three visualizers
			hidePlugs.addActionListener(plugListener);
			showAllPlugs.addActionListener(plugListener);
			showPlug.addActionListener(plugListener);
			hideSensors.addActionListener(sensorListener);
			showAllSensors.addActionListener(sensorListener);
			showSensor.addActionListener(sensorListener);
			hideGeoUnits.addActionListener(geoUnitListener);
			showAllGeoUnits.addActionListener(geoUnitListener);
			showGeoUnits.addActionListener(geoUnitListener);
			
			// checkboxes, adding or removing of meshes from world
			visualGeometry.addActionListener(visualGeometryListener);
			staticVisualGeometry.addActionListener(staticVisualGeometryListener);
			safetyZones.addActionListener(safetyListener);
			flash.addActionListener(flashListener);
		}

		private LayoutManager getGeometryVisualizationLayout() {
			GridBagLayout layout = new GridBagLayout();
			// Column 0 fits the row labels; columns 1 to 3 are at least 50 wide so the three radio
			// columns line up under their headers.
			layout.columnWidths = new int[] { 0, 50, 50, 50};
			layout.rowHeights = new int[] { 0, 0, 0 , 0, 0, 0, 0};
			layout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0};
			layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
			return layout;
		}
		
		private LayoutManager getGeometryLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 100, 0, 0 };
			layout.rowHeights = new int[] { 0, 0, 0, 0 ,0};
			layout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
			return layout;
		}
		
		/**
		 * Looked up on every call rather than cached, so each action uses whatever manager
		 * GUIController holds at that moment.
		 */
		private Manager getManager() {
			return GUIController.getInstance().getManager();
		}

		/**
		 * @see DebugSubPanel#updateState(BaseComponent)
		 */
		@Override
		public void updateState(BaseComponent c) {
			// current is assigned before the three update calls, so every visualizer is given the
			// new component. Each group's selected state is then reapplied, which lets SHOWCURRENT
			// follow the selection.
			current = c;
			updateSensorVisibility(getGroupVisibilityState(motionSensors));
			updatePlugVisibility(getGroupVisibilityState(plugs));
			updateGeoUnitVisibility(getGroupVisibilityState(geoUnits));
		}
		
		/**
		 * @see DebugSubPanel#shutDown()
		 */
		@Override
		public void shutDown() {
			current = null;
			// All three visualizers are forced to HIDE whatever their buttons show. A visualizer
			// that was never used is created here first, because each update method creates it
			// when it is still null.
			updateSensorVisibility(Visibility.HIDE);
			updatePlugVisibility(Visibility.HIDE);
			updateGeoUnitVisibility(Visibility.HIDE);
		}

		private Visibility getGroupVisibilityState(ButtonGroup group) {
			// The selected button's action command, such as the one set from Visibility.SHOW, is
			// parsed back into the enum.
			String command = group.getSelection().getActionCommand();
			return Visibility.valueOf(command);
		}
		
		private void updateGeoUnitVisibility(Visibility state) {
			// The visualizer is created the first time it is needed, whether from updateState,
			// shutDown or a button click.
			if (geoUnitVisualizer == null)
				initGeoUnitVisualizer();
			updateGeometryVisualizerVisibility(state, geoUnitVisualizer);
		}

		private void initGeoUnitVisualizer() {
			VisualGeoUnitFactory factory = getManager().getVisualController().getVisualGeoUnitFactory();
			// With no GeoUnit factory, the whole row of radio buttons is disabled, but a
			// visualizer is still built and assigned so this branch runs only once.
			if (factory == null)
				disableGeoUnitsRadioButton();
			geoUnitVisualizer = new GeoUnitVisualizer(factory, getManager().getConfiguration());
		}

		private void disableGeoUnitsRadioButton() {
			showAllGeoUnits.setEnabled(false);
			showGeoUnits.setEnabled(false);
			hideGeoUnits.setEnabled(false);
		}
		/**
		 * Same lazy pattern as updateGeoUnitVisibility, applied to the motion sensor visualizer.
		 */
		private void updateSensorVisibility(Visibility state) {
			if (sensorVisualizer == null)
				initSensorVisualizer();
			updateGeometryVisualizerVisibility(state, sensorVisualizer);
		}
		
		private void initSensorVisualizer() {
			VisualMotionSensorFactory factory = getManager().getVisualController().getVisualMotionSensorFactory();
			// A missing motion sensor factory disables that row's buttons; the visualizer is still
			// created with it.
			if (factory == null)
				disableMotionSensorRadioButtons();
			sensorVisualizer = new MotionSensorVisualizer(factory, getManager().getConfiguration());
		}
		
		private void disableMotionSensorRadioButtons() {
			showAllSensors.setEnabled(false);
			showSensor.setEnabled(false);
			hideSensors.setEnabled(false);
		}

		/**
		 * Same lazy pattern, applied to the plug visualizer.
		 */
		private void updatePlugVisibility(Visibility state) {
			if (plugVisualizer == null)
				initPlugVisualizer();
			updateGeometryVisualizerVisibility(state, plugVisualizer);
		}
		
		private void updateGeometryVisualizerVisibility(Visibility state, GeometryVisualizer visualizer) {
			// Visual events are switched off on the manager while the visualizer changes its
			// state, and switched back on once setState returns.
			getManager().disableVisualEvents();
			visualizer.setState(state, current);
			getManager().enableVisualEvents();
		}

		private void initPlugVisualizer() {
			VisualPlugFactory factory = getManager().getVisualController().getVisualPlugFactory();
			// A missing plug factory disables the plug row's buttons; the visualizer is still
			// created with it.
			if (factory == null)
				disablePlugRadioButtons();
			plugVisualizer = new PlugVisualizer(factory, getManager().getConfiguration());
		}
		
		private void disablePlugRadioButtons() {
			showAllPlugs.setEnabled(false);
			showPlug.setEnabled(false);
			hidePlugs.setEnabled(false);
		}
		private final ActionListener plugListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The state is read from the event while still inside actionPerformed; the worker
				// then applies it in doInBackground.
				final Visibility state = Visibility.valueOf(e.getActionCommand());
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						updatePlugVisibility(state);
						return null;
					}
				};
				doit.execute();
			}
		};
		
		private final ActionListener sensorListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same pattern as plugListener, applied to the motion sensor visualizer.
				final Visibility state = Visibility.valueOf(e.getActionCommand());
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						updateSensorVisibility(state);
						return null;
					}
				};
				doit.execute();
			}
		};
		
		private final ActionListener geoUnitListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same pattern as plugListener, applied to the GeoUnit visualizer.
				final Visibility state = Visibility.valueOf(e.getActionCommand());
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						updateGeoUnitVisibility(state);
						return null;
					}
				};
				doit.execute();
			}
		};		
		
		private final ActionListener visualGeometryListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The checkbox state is read when the click happens, so the worker uses that value
				// even if the box is toggled again before it runs.
				final boolean show = visualGeometry.isSelected();
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						getManager().getWorld().showGeometry(show);
						return null;
					}
				};
				doit.execute();
			}
		};
		
		private final ActionListener staticVisualGeometryListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same pattern as visualGeometryListener, but it toggles the world's static
				// geometry.
				final boolean show = staticVisualGeometry.isSelected();
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						getManager().getWorld().showStaticGeometry(show);
						return null;
					}
				};
				doit.execute();
			}
		};
		
		private final ActionListener safetyListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The checkbox state is captured, then the world group's zone named "zone" is
				// shown or hidden.
				final boolean show = safetyZones.isSelected();
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						getManager().getConfiguration().getWorldGroup().showZone("zone", show);
						return null;
					}
				};
				doit.execute();
			}
		};
		
		private final ActionListener flashListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button does nothing when there is no debug component, or when isComponent
				// reports it is not one. Only then is the cast to ComponentState reached.
				BaseComponent comp = getDebugComponent();
				if (comp == null || !comp.isComponent())
					return;
				SimpleSwingWorker doit = new SimpleSwingWorker() {
					@Override
					protected Void doInBackground() {
						((ComponentState) comp).flash();
						return null;
					}
				};
				doit.execute();
			}
		};

		
	}

	/**
	 * Static nested class: it needs nothing from the outer panel except the listener passed to its
	 * constructor.
	 */
	private static class GuiSubPanel extends DebugSubPanel {

		private static final String TITLE = "UI";
		private final JButton componentBoundaries;

		public GuiSubPanel(ActionListener showComponentBoundariesAction) {
			super(TITLE);
			componentBoundaries = new JButton("Show UI boundaries");
			setLayout(myLayout());
			// The click is forwarded to the listener supplied through the outer constructor; this
			// class adds no behaviour of its own.
			componentBoundaries.addActionListener(showComponentBoundariesAction);
			add(componentBoundaries, componentConstraints(0, 0));
		}
		
		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 100, 0, 0 };
			layout.rowHeights = new int[] { 0, 0, 0 };
			layout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
			layout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			return layout;
		}
		
		
		/**
		 * @see DebugSubPanel#updateState(BaseComponent)
		 */
		@Override
		public void updateState(BaseComponent c) {
		}
		
	}
	
	private static class DebuggingSubPanel extends DebugSubPanel {
		
		private static final String TITLE = "Debug";
		private final JComboBox<Level> debug;
		private final DebugController dc;

		public DebuggingSubPanel(DebugController debugController) {
			super(TITLE);
			// The combo box lists every value of DebugController.Level, in the enum's declared
			// order.
			debug = new JComboBox<DebugController.Level>(DebugController.Level.values());
			dc = debugController;

			setLayout(myLayout());
			add(new JLabel("Debug Level"), labelConstraints(0, 0));
			add(debug, componentConstraints(1, 0));
			// The current level is preselected before addListeners runs, so this setSelectedItem
			// cannot trigger a setDebugLevel call back into the controller.
			debug.setSelectedItem(debugController.getDebugLevel());
			addListeners();
		}
		
		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 100, 0, 0 };
			layout.rowHeights = new int[] { 0, 0, 0 };
			layout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			layout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			return layout;
		}
		
		
		private void addListeners() {
			debug.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Every selection change writes straight through to the controller; no state
					// is kept in this panel.
					dc.setDebugLevel((Level) debug.getSelectedItem());
				}
			});
		}
		
		
		/**
		 * @see DebugSubPanel#updateState(BaseComponent)
		 */
		@Override
		public void updateState(BaseComponent c) {
		}
		
	}
	
	private static class ActionsSubPanel extends DebugSubPanel {

		private static final String TITLE = "Actions";
		/**
		 * Stays null when the check below fails. The execute button is created only in that same
		 * branch, so its listener can rely on this field being set.
		 */
		private JComboBox actions;

		public ActionsSubPanel() {
			super(TITLE);
			setLayout(myLayout());

			// Without GUI data or an actions collection, the label, combo box and execute button
			// are all left out; the save and load buttons are added in either case.
			if (GUIController.getInstance().getGUIData() != null && GUIController.getInstance().getGUIData().getActions() != null) {
				add(new JLabel("Action"), labelConstraints(0, 0));

				Map<String, ActionData> actionMap = GUIController.getInstance().getGUIData().getActions().getAll();
				// Action ids are added in the map's iteration order, so the combo box order
				// depends on the map returned by getAll.
				List<String> actionIds = new ArrayList<>();
				for (Map.Entry<String, ActionData> entry : actionMap.entrySet()) {
					actionIds.add(entry.getKey());
				}

				actions = new JComboBox(actionIds.toArray());
				add(actions, componentConstraints(1, 0));

				JButton executeButton = createExecuteButton();
				add(executeButton, componentConstraints(2, 0));
			}

			GridBagConstraints gbcSave = componentConstraints(1, 1);
			// gridwidth 2 stretches the button across columns 1 and 2, under the combo box and
			// execute button.
			gbcSave.gridwidth = 2;
			JButton saveButton = createSaveButton();
			add(saveButton, gbcSave);

			GridBagConstraints gbcLoad = componentConstraints(1, 2);
			gbcLoad.gridwidth = 2;
			JButton loadButton = createLoadButton();
			add(loadButton, gbcLoad);
		}

		private JButton createSaveButton() {
			JButton saveButton = new JButton("Save local");
			saveButton.addActionListener(event -> {
				final IOController controller = GUIController.getInstance().getIOController();
				// saveConfiguration(false) is wrapped in a Runnable and run by performUserProcess,
				// not called directly in the listener.
				final Runnable saveConfiguration = () -> controller.saveConfiguration(false);
				GUIController.getInstance().performUserProcess(saveConfiguration, UserAction.TYPE_NOTDEFINED, null, null);
			});
			return saveButton;
		}

		private JButton createExecuteButton() {
			JButton executeButton = new JButton("Execute");
			executeButton.addActionListener(event -> {
				// The map is fetched again at click time, so the selected id is resolved against
				// the current action data.
				Map<String, ActionData> actionMap = GUIController.getInstance().getGUIData().getActions().getAll();
				Object actionId = actions.getSelectedItem();
				ActionData data = actionMap.get(actionId);
				GUIAction action = GUIController.getInstance().getGUIActionManager().getAction(data);
				// The wrapped Swing action is invoked with the button's own event only if the
				// action reports ready; otherwise a warning is logged and nothing runs.
				if (action.isReady()) {
					logger.info("Executing action '" + actionId + "'");
					action.getSwingActionWrapper().actionPerformed(event);
				} else {
					logger.warn("Prevented execution of action '" + actionId + "' because it was not ready.");
				}
			});
			return executeButton;
		}

		private JButton createLoadButton() {
			JButton loadButton = new JButton("Load local");
			loadButton.addActionListener(event -> {
				final IOController controller = GUIController.getInstance().getIOController();
				// Same pattern as the save button, but it runs loadConfigurationWithDialog(false).
				final Runnable loadConfiguration = () -> controller.loadConfigurationWithDialog(false);
				GUIController.getInstance().performUserProcess(loadConfiguration, UserAction.TYPE_NOTDEFINED, null, null);
			});
			return loadButton;
		}

		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 100, 0, 0 };
			layout.rowHeights = new int[] { 0, 0, 0, 0 };
			layout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
			// Only the last row has weight 1.0, so it absorbs extra height and keeps the rows
			// above it at the top.
			layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0 };
			return layout;
		}


		/**
		 * @see DebugSubPanel#updateState(BaseComponent)
		 */
		@Override
		public void updateState(BaseComponent c) {
		}

	}

}
