/*
 * Mediates between a MeasurementView and a MeasurementLogic. Each view callback changes the
 * logic's state, and a private update method then reads the resulting state back from the logic
 * and pushes it into the view. It also listens to GUIController events, so a component picked in
 * the 3D view follows the same selection path as one picked in the view. start wires the view,
 * fills it and registers the listener; viewClosed hides all measurements and unregisters.
 */
package com.milaren.clientgui.measurement.old;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.proto.ModelData;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.MeasurementCalculator;
import com.milaren.core.state.measurement.MeasurementElement;
import com.milaren.core.state.measurement.MeasurementPointHelper;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.PlaneElement;
import com.milaren.core.state.measurement.PointElement;
import com.milaren.core.state.measurement.VisualMeasurementFactory;
import com.milaren.core.state.measurement.plane.MeasurementPlaneHelper;
import com.milaren.visual.VisualController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor class for the measurements.
 */
@Deprecated
public class MeasurementEditor implements DFGUI {

    private static final Logger logger = LoggerFactory.getLogger(MeasurementEditor.class);
    private final MeasurementView view;
    private final MeasurementLogic logic;
    private final GUIController guiController;

    /**
     * Takes a view and logic that are already built, skipping the assembly done by the public
     * constructor.
     */
    MeasurementEditor(MeasurementView view, MeasurementLogic logic, GUIController guiController) {
        this.view = view;
        this.logic = logic;
        this.guiController = guiController;
    }

    /**
     * Builds one MeasurementCalculator from the manager's configuration and shares it between the
     * visual factory and the helper that the logic uses. The view is created here but only linked
     * to this editor in startView.
     */
    public MeasurementEditor(GUIController guiController) {
        this.guiController = guiController;

        final Configuration configuration = guiController.getManager().getConfiguration();
        MeasurementCalculator calculator = new MeasurementCalculator(configuration);
        final VisualController visualController = guiController.getManager().getWorld().getVisualController();
        final ModelData model = guiController.getManager().getDatamgr().getModel();
        VisualMeasurementFactory visualFactory = new VisualMeasurementFactory(visualController, model, calculator);
        MeasurementHelper helper = new MeasurementHelper(configuration, calculator, visualFactory);
        final MeasurementPlaneHelper planeHelper = new MeasurementPlaneHelper(configuration);
        final MeasurementPointHelper pointHelper = new MeasurementPointHelper(configuration);
        logic = new MeasurementLogic(helper, planeHelper, pointHelper);
        view = new MeasurementView();
    }

    /**
     * The view is started before it receives any data. The given component is selected only if the
     * logic lists it, plane data is loaded before the measurements, and the GUI listener is
     * registered last, so 3D picks arrive only after the view is filled.
     */
    public void start(BaseComponent baseComponent) {
        ComponentElement component = new ComponentElement(baseComponent);
        startView();
        final boolean select = initComponents(component);
        updateSelectionIfCurrentComponenthasPoints(component, select);
        initPlaneSelection();
        initMeasurements();
        attachMeAsGuiListener();
    }

    protected void startView() {
        view.setEditor(this);
        view.start();
    }

    /**
     * Returns whether the given element is among the logic's components, which start uses to
     * decide whether to select it.
     */
    protected boolean initComponents(MeasurementElement componentId) {
        final List<MeasurementElement> componentIds = logic.getComponents();
        view.setComponents(componentIds);
        return componentIds.contains(componentId);
    }

    protected void updateSelectionIfCurrentComponenthasPoints(ComponentElement component,
                                                              boolean select) {
        if (select) {
            updateComponentSelection(component);
        }
    }

    private void initMeasurements() {
        logic.initMeasurements();
        updateMeasurements();
    }

    protected void initPlaneSelection() {
        List<PlaneElement> planes = logic.getPlanes();
        List<OrientationElement> orientations = logic.getOrientations();
        Unit unit = logic.getUnit();
        initViewWithPlaneData(planes, orientations, unit);
        updatePlaneSelection();
    }

    private void initViewWithPlaneData(List<PlaneElement> planes,
                                              List<OrientationElement> orientations, Unit unit) {
        view.setPlanes(planes);
        view.setOrientations(orientations);
        view.setUnit(unit);
    }

    protected void attachMeAsGuiListener() {
        guiController.addGUIListener(this);
    }

    @Override
    public void eventFired(int event, Object data) {
        // event 0: a component was picked in the 3D view
        if (event == DFGUI.DFGUI_NEW_CURRENT) {
            // The event data is expected to be a Component and is wrapped as a ComponentElement
            // for the logic.
            Component current = (Component)data;
            ComponentElement componentId = new ComponentElement(current);
            componentSelectedIn3D(componentId);
        }

    }

    /**
     * A picked component with no measurement points clears the selection instead of selecting it.
     */
    protected void componentSelectedIn3D(ComponentElement component) {
        if (!logic.hasMeasurementPoints(component)) {
            clearSelection();
            return;
        }
        updateComponentSelection(component);
    }

    private void clearSelection() {
        logic.clearSelection();
        updateComponentSelection();
    }

    /**
     * Switches the logic to the From end, then disables the To controls and enables the From
     * controls; toSelected mirrors this for the To end.
     */
    public void fromSelected() {
        logic.setFrom();
        view.disableTo();
        view.enableFrom();
    }

    public void toSelected() {
        logic.setTo();
        view.disableFrom();
        view.enableTo();
    }

    public void componentSelected(ComponentElement component) {
        updateComponentSelection(component);
    }

    public void pathSelected(PathElement path) {
        logic.setPath(path);
        updatePathSelection();
    }

    public void pointSelected(PointElement point) {
        logic.setPoint(point);
    }

    public void planeSelected(MeasurementElement plane) {
        logic.setPlane(plane);
        updatePlaneSelection();
    }

    public void orientationSelected(OrientationElement orientation) {
        logic.setOrientation(orientation);
        updatePlaneSelection();
    }

    /**
     * Converts the text to meters through the given unit. If parsing fails, the error is logged
     * and the offset is left unchanged, but the plane selection is still pushed back so the view
     * shows the logic's value.
     */
    public void offsetEdited(String offsetText, Unit unit) {
        try {
            final Double offset = unit.toMeter(offsetText);
            logic.setOffset(offset);
        } catch (NumberFormatException e) {
            logger.error("Could not parse as double: " + offsetText, e);
        }
        updatePlaneSelection();
    }

    /**
     * Passes the selected row indices and the lead row to the logic, then refreshes every part of
     * the view from the chosen measurement.
     */
    public void measurementSelected(int[] selected, int lead) {
        logic.setMeasurement(selected, lead);
        updateMeasurementSelection();
    }

    private void updateComponentSelection(ComponentElement component) {
        logic.setComponent(component);
        updateComponentSelection();
    }

    private void updateComponentSelection() {
        view.setComponent(logic.getComponent());
        view.setPaths(logic.getPaths());
        view.setPoints(logic.getPoints());
    }

    private void updatePathSelection() {
        view.setPath(logic.getPath());
        view.setPoints(logic.getPoints());
    }

    private void updatePlaneSelection() {
        view.setPlaneSelection(logic.getPlaneSelection());
    }

    private void updateMeasurements() {
        List<MeasurementEntry> entries = logic.getMeasurementEntries();
        MeasurementEntry entry = logic.getMeasurementEntry();
        view.setMeasurementEntries(entries);
        view.setMeasurementEntry(entry);
    }

    /**
     * The same five view setters run once after toSelected and once after fromSelected, so the
     * view gets the logic's component, paths and point while each end is active; since
     * fromSelected runs last, the From controls stay enabled.
     */
    private void updateMeasurementSelection() {
        updatePlaneSelection();
        toSelected();
        view.setComponent(logic.getComponent());
        view.setPaths(logic.getPaths());
        view.setPath(logic.getPath());
        view.setPoints(logic.getPoints());
        view.setPoint(logic.getPoint());
        fromSelected();
        view.setComponent(logic.getComponent());
        view.setPaths(logic.getPaths());
        view.setPath(logic.getPath());
        view.setPoints(logic.getPoints());
        view.setPoint(logic.getPoint());
    }

    public void create() {
        logic.createMeasurement();
        updateMeasurements();
    }

    public void delete() {
        logic.deleteMeasurement();
        updateMeasurements();
    }

    /**
     * Applies changes by deleting the current measurement and creating a new one from the logic's
     * current selection, then refreshing the list.
     */
    public void apply() {
        logic.deleteMeasurement();
        logic.createMeasurement();
        updateMeasurements();
    }

    /**
     * Undoes the registration made in attachMeAsGuiListener, so events are no longer delivered
     * after the view closes.
     */
    public void viewClosed() {
        logic.hideAll();
        guiController.removeGUIListener(this);
    }

    /**
     * Only the plane selection is sent to the view again when the unit changes.
     */
    public void unitChanged() {
        updatePlaneSelection();
    }
}
