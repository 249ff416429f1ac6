/*
 * Builds a Swing panel for creating and deleting measurements on the selected 3D component: a
 * narrow column holding a create/abort button and a delete button sits beside a scrollable
 * MeasurementTable. The constructor wires a MeasurementCalculator, a VisualMeasurementFactory and
 * the plane and point helpers into a MeasurementLogic, which owns the create and edit mode state.
 * Whenever the logic reports an update, updateGui re-reads that mode and reconfigures the buttons
 * and the table. Selection events from the GUI controller arrive through eventFired and are
 * forwarded to the logic, and dispose detaches both the controller listener and the logic
 * listener.
 */
package com.milaren.clientgui.measurement;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.clientgui.reader.MeasurementEditorData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ModelData;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.MeasurementCalculator;
import com.milaren.core.state.measurement.MeasurementPointHelper;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.VisualMeasurementFactory;
import com.milaren.core.state.measurement.plane.MeasurementPlaneHelper;
import com.milaren.visual.VisualController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementEditor extends JPanel implements DFGUI {

    private static final Logger logger = LoggerFactory.getLogger(MeasurementEditor.class
            .getCanonicalName());

    // text for the tooltips
    private static final String TOOLTIP_CREATE = "Create measurement";
    private static final String TOOLTIP_ABORT = "Cancel";
    private static final String TOOLTIP_DELETE = "Delete";

    private static final String IMAGE_PATH = "images/";
    // Overridable members
    private final String textTooltipCreate;
    private final String textTooltipAbort;
    private final String textTooltipDelete;

    /**
     * Names given to ClassLoader.getResource are resolved from the classpath roots, not relative
     * to this package, so the icons are looked up under a top-level images folder.
     */
    private static final ClassLoader CLASSLOADER = MeasurementEditor.class
            .getClassLoader();
    /**
     * Each action has a normal icon and a rollover icon, and setButtonIcon always installs them as
     * a pair.
     */
    private static final ImageIcon ICON_CREATE = new ImageIcon(
            CLASSLOADER.getResource(IMAGE_PATH + "add.png"));
    private static final ImageIcon ICON_CREATE_OVER = new ImageIcon(
            CLASSLOADER.getResource(IMAGE_PATH + "add_over.png"));

    private static final ImageIcon ICON_ABORT = new ImageIcon(
            CLASSLOADER.getResource(IMAGE_PATH + "abort.png"));
    private static final ImageIcon ICON_ABORT_OVER = new ImageIcon(
            CLASSLOADER.getResource(IMAGE_PATH + "abort_over.png"));

    private static final ImageIcon ICON_DELETE = new ImageIcon(
            CLASSLOADER.getResource(IMAGE_PATH + "delete.png"));
    private static final ImageIcon ICON_DELETE_OVER = new ImageIcon(
            CLASSLOADER.getResource(IMAGE_PATH + "delete_over.png"));

    private final GUIController guiController;
    private final MeasurementHelper mHelper;
    private final MeasurementPlaneHelper planeHelper;
    private final MeasurementPointHelper pointHelper;
    private final MeasurementEditorData itemData;
    private final MeasurementLogic logic;

    /**
     * Registered with the logic in the constructor and removed in dispose; the event is not
     * inspected, so every kind of logic update triggers a full updateGui.
     */
    private final MeasurementLogic.MeasurementLogicListener logicListener = new MeasurementLogic.MeasurementLogicListener() {
        @Override
        public void logicWasUpdated(MeasurementLogic.MeasurementEvent event) {
            updateGui();
        }
    };


    /**
     * One button plays two roles: swapNewToCreate and swapNewToAbort exchange its listener,
     * tooltip and icons instead of adding a second button.
     */
    private JButton buttonCreate;

    private JButton buttonDelete;

    private MeasurementTable table;

    private JScrollPane tableScrollPane;

    private ActionListener listenerButtonCreate;

    private ActionListener listenerButtonDelete;

    /**
     * The listeners are kept in fields so that the exact instances can be removed again when the
     * create button switches roles.
     */
    private ActionListener listenerButtonCreateAbort;

    public MeasurementEditor(GUIController guiController, MeasurementEditorData itemData) {
        // MeasurementEditorFrame casts the result of getUnitConverter to this default converter
        // type.
        this(guiController, itemData, new DefaultMeasurementUnitConverter());
    }

    public MeasurementEditor(GUIController guiController, MeasurementEditorData itemData,
            final UnitConverter formatter) {
        this.guiController = guiController;
        this.itemData = itemData;

        // Overridable members
        textTooltipAbort = itemData.getTooltipAbort() == null ? TOOLTIP_ABORT : itemData
                .getTooltipAbort();

        // Each tooltip uses the item data's text when it is non-null and otherwise the built-in
        // English default; an empty string counts as non-null and is kept as given.
        textTooltipCreate = itemData.getTooltipCreate() == null ? TOOLTIP_CREATE : itemData
                .getTooltipCreate();

        textTooltipDelete = itemData.getTooltipDelete() == null ? TOOLTIP_DELETE : itemData
                .getTooltipDelete();

        // Init helper classes
        Configuration configuration = guiController.getManager().getConfiguration();
        MeasurementCalculator calculator = new MeasurementCalculator(configuration);
        VisualController visualController = guiController.getManager().getWorld()
                .getVisualController();
        ModelData model = guiController.getManager().getDatamgr().getModel();
        VisualMeasurementFactory visualFactory = new VisualMeasurementFactory(visualController,
                model, calculator);
        // The viewer parameter defaults to "invisible", and SVG creation is switched on only when
        // it equals "batik" exactly, case included.
        String viewer = guiController.getRuntimeEnvironment().getParameter("viewer", "invisible");
        visualFactory.setCreateSvg("batik".equals(viewer));

        // Init helper classes
        mHelper = new MeasurementHelper(configuration, calculator, visualFactory, formatter);
        planeHelper = new MeasurementPlaneHelper(configuration);
        pointHelper = new MeasurementPointHelper(configuration);
        // The table built in initGui receives the same logic, mHelper and planeHelper instances,
        // so the table and the logic work on shared helpers.
        logic = new MeasurementLogic(planeHelper, pointHelper, mHelper);

        // Add listeners to the logic
        logic.addListenerUi(logicListener);

        // Init UI
        logger.trace("Initializing GUI listeners");
        // Listeners must exist before initGui, which attaches listenerButtonCreate to the new
        // button, and initGui must run before updateGui, which dereferences table, buttonCreate
        // and buttonDelete.
        initGuiListeners();
        logger.trace("Initializing GUI");
        initGui();
        updateGui();

        // Registering after the panel is built means eventFired can only be reached once the table
        // and logic exist.
        this.guiController.addGUIListener(this);
        logger.trace("Finished initializing MeasurementEditor");
    }

    private void initGuiListeners() {

        // Event listeners
        // Setup button listeners
        listenerButtonCreate = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                logger.debug("Clicked create");
                setInCreateMode();
            }
        };

        listenerButtonCreateAbort = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                logger.debug("Clicked abort");
                table.updateWithAbort();
            }
        };

        listenerButtonDelete = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                logger.debug("Clicked delete");
                logic.deleteSelectedMeasurements();
            }
        };

    }

    /**
     * Removing both listeners before adding one keeps repeated calls from updateGui from stacking
     * duplicates; removing a listener that is not registered has no effect in Swing.
     */
    private void swapNewToCreate() {
        buttonCreate.removeActionListener(listenerButtonCreateAbort);
        buttonCreate.removeActionListener(listenerButtonCreate);
        buttonCreate.setToolTipText(textTooltipCreate);
        setButtonIcon(buttonCreate, ICON_CREATE, ICON_CREATE_OVER);
        buttonCreate.addActionListener(listenerButtonCreate);
    }

    /**
     * Mirror of swapNewToCreate, with the same remove-both-then-add order, so the button always
     * carries exactly one of the two listeners.
     */
    private void swapNewToAbort() {
        buttonCreate.removeActionListener(listenerButtonCreate);
        buttonCreate.removeActionListener(listenerButtonCreateAbort);
        buttonCreate.setToolTipText(textTooltipAbort);
        setButtonIcon(buttonCreate, ICON_ABORT, ICON_ABORT_OVER);
        buttonCreate.addActionListener(listenerButtonCreateAbort);
    }

    private void initGui() {
        setLayout(new GridBagLayout());

        // Set size if it is defined
        int height = itemData.getHeight();
        int length = itemData.getLength();
        // -1 in either dimension means the size is unset, so the layout's own preferred size is
        // kept; DefaultMeasurementEditorData returns -1 for both.
        if (height != -1 && length != -1) {
            setPreferredSize(new Dimension(length, height));
        }

        // Panel holding controls
        {
            JPanel panelControls = new JPanel();
            // The matte border draws the top, left and bottom edges only, leaving the side next to
            // the table without a line.
            panelControls.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, new Color(0x82, 0x87,
                    0x90)));

            GridBagLayout layoutControls = new GridBagLayout();
            panelControls.setLayout(layoutControls);
            GridBagConstraints gbcControls = new GridBagConstraints();
            gbcControls.gridx = 0;
            gbcControls.gridy = 0;
            gbcControls.gridheight = 1;
            gbcControls.fill = GridBagConstraints.BOTH;
            gbcControls.anchor = GridBagConstraints.NORTH;

            add(panelControls, gbcControls);

            // Button create
            buttonCreate = new JButton();
            buttonCreate.addActionListener(listenerButtonCreate);
            setButtonIcon(buttonCreate, ICON_CREATE, ICON_CREATE_OVER);
            buttonCreate.setToolTipText(textTooltipCreate);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weighty = 0;
            panelControls.add(buttonCreate, gbc);

            // Button Delete
            buttonDelete = new JButton();
            buttonDelete.addActionListener(listenerButtonDelete);
            setButtonIcon(buttonDelete, ICON_DELETE, ICON_DELETE_OVER);
            buttonDelete.setToolTipText(textTooltipDelete);

            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.gridx = 0;
            gbc1.gridy = 1;
            // Weight 1 gives the delete button's row all spare vertical height, and the SOUTH
            // anchor pins the button to the bottom while create stays on top with weight 0.
            gbc1.weighty = 1;
            gbc1.anchor = GridBagConstraints.SOUTH;
            panelControls.add(buttonDelete, gbc1);
        }

        // Fill table
        table = new MeasurementTable(logic, itemData, mHelper, planeHelper);

        tableScrollPane = new JScrollPane(table);
        GridBagConstraints gbc2 = new GridBagConstraints();
        // The table goes in column 1 with both weights 1, so it takes all extra width and height
        // while the controls column keeps its preferred width.
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gbc2.gridheight = 1;
        gbc2.weightx = 1;
        gbc2.weighty = 1;
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.BOTH;

        // Add table
        add(tableScrollPane, gbc2);
    }

    /*
     * Sets up buttons to have icons without visible borders.
     */
    private void setButtonIcon(JButton button, Icon icon, Icon rollOverIcon) {
        button.setIcon(icon);
        button.setRolloverIcon(rollOverIcon);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setOpaque(true);

        // Add border around icon
        int margin = 4;
        button.setMargin(new Insets(margin, margin, margin, margin));
    }

    private void componentSelectedIn3D(BaseComponent baseComponent) {
        logger.trace("A component was selected");
        // updateEntries runs before the new selection is set, and a new ComponentElement wraps the
        // component on each call, even when the same component arrives again.
        logic.updateEntries();
        logic.setSelectedComponent(new ComponentElement(baseComponent));
    }

    private void measurementPointSelectedIn3D(MeasurementPointSelection selection) {
        logger.trace("A measurement point was selected");
        logic.setSelectedPoint(selection);
    }

    private void setInCreateMode() {
        table.clearSelection();
        logic.enterCreateMode();
        // Re-sends the controller's current component so create mode starts with a component
        // already selected, without waiting for a new selection event.
        componentSelectedIn3D(guiController.getCurrentComponent());
    }

    /**
     * Action codes other than the two handled are ignored; the payload is cast to the type
     * matching the action, so a payload of another type throws ClassCastException.
     */
    public void eventFired(int action, Object data) {
        switch (action) {
        // new component selected
        case DFGUI.DFGUI_NEW_CURRENT:
            logger.debug("New component selected");
            Component current = (Component) data;
            componentSelectedIn3D(current);
            break;
        // measurement point selected
        case DFGUI.DFGUI_MEASUREMENT_POINT_SELECTED:
            logger.debug("Measurement point selected");
            MeasurementPointSelection selectedPoint = (MeasurementPointSelection) data;
            measurementPointSelectedIn3D(selectedPoint);
            break;
        }
    }

    /**
     * Updates the GUI according to logic
     */
    private void updateGui() {
        logger.debug("Updating GUI...");

        // Create mode disables the table and delete button and shows abort; edit mode only shows
        // abort and leaves the enabled states as they last were; any other state re-enables both
        // and restores the create role.
        if (logic.inCreateMode()) {
            table.setEnabled(false);

            buttonDelete.setEnabled(false);

            swapNewToAbort();

        } else if (logic.inEditMode()) {

            swapNewToAbort();

        } else {
            swapNewToCreate();

            table.setEnabled(true);

            buttonDelete.setEnabled(true);
        }
    }

    /**
     * Leaving the controller first stops selection events from reaching the logic during abort,
     * and the logic listener is removed only after abort, so an update fired by abort still
     * refreshes the buttons.
     */
    public void dispose() {
        guiController.removeGUIListener(this);
        logic.abort();
        logic.removeListener(logicListener);
    }

    public void update() {
        table.update();
    }

    /**
     * Values are handled in meters and shown in the unit chosen through setUnit, which starts as
     * METER.
     */
    static class DefaultMeasurementUnitConverter implements UnitConverter {
        private Unit unit = Unit.METER;

        public DefaultMeasurementUnitConverter() {
        }

        public void setUnit(Unit unit) {
            this.unit = unit;
        }

        public Unit getUnit() {
            return unit;
        }

        @Override
        public String applyUnitConversion(String text) {
            // Converts meter text into the chosen unit and formats it; if formatting throws
            // ParseException, the converted number is returned in Double.toString form instead.
            Double val = unit.fromMeter(text);
            try {
                return unit.format(val);
            } catch (ParseException e) {
                e.printStackTrace();
                return val.toString();
            }
        }

        @Override
        public String removeUnitConversion(String text) {
            // Reverse path of the text applyUnitConversion: parses display text with
            // unit.unformat, converts it back with toMeter and returns it in Double.toString form.
            Double unformatted = unit.unformat(text);
            return unit.toMeter(unformatted).toString();
        }

        @Override
        public StateValue applyUnitConversion(StateValue value) throws RuntimeException {
            throw new RuntimeException("METHOD NOT IMPLEMENTED");
        }

        @Override
        public StateValue removeUnitConversion(StateValue value) throws RuntimeException {
            throw new RuntimeException("METHOD NOT IMPLEMENTED");
        }
        
        
    }

    public UnitConverter getUnitConverter() {
        // Returns the converter held by mHelper; MeasurementEditorFrame uses it to switch the
        // display unit.
        return mHelper.getUnitConverter();
    }
}
