/*
 * Creates, stores and draws measurements between selected points, and shows or hides them by
 * group. setManager must come first: it runs init, which builds the calculator and point and plane
 * helpers from the manager's configuration, registers this controller with the visual controller,
 * injects SVG marker definitions for the batik viewer, and builds the visual factory. Measurements
 * themselves live in the configuration, while visualMeasurements holds only those currently drawn.
 * updateVisualization walks every measurement and shows or hides it according to groupVisibility
 * and the initAll flag. getState and setState copy that visibility map in and out.
 */
package com.milaren.clientgui;

import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.clientgui.measurement.DefaultMeasurementUnitConverter;
import com.milaren.core.IVisualMeasurementController;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Manager;
import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementCalculator;
import com.milaren.core.state.measurement.MeasurementPointHelper;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.VisualMeasurement;
import com.milaren.core.state.measurement.VisualMeasurementFactory;
import com.milaren.core.state.measurement.plane.MeasurementPlaneHelper;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualNode;
import com.milaren.visual.component.VisualComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller responsible for measurement and visualisation of measures.
 *
 * A measurement is calculated by the {@link MeasurementCalculator}.
 *
 * The generated measurements are visually represented using {@link VisualMeasurement}s.
 *
 * Measurements are stored in the {@link Configuration}.
 *
 * An instance is also used to provide information needed to decide which points
 * which can make up a measurement by a {@link MeasurementPointHelper}.
 *
 * Measurements are shown or hidden by the visibility of their groups; the
 * group 'all' given at initialisation makes every group visible by default.
 *
 */
public class VisualMeasurementController implements IVisualMeasurementController {

    private static final Logger logger = LoggerFactory.getLogger(VisualMeasurementController.class);

    /**
     * Static description of an assembly that imports svg/markers.svg under the relative handle
     * 'node' and exposes its element 'measurementmarkerdefs' as the sub handle 'measurementdefs'.
     * initMarkers looks it up by the joined path 'measurementmarkers.measurementdefs'.
     */
    private static final VisualData MARKERS_DATA;

    static {
        MARKERS_DATA = new VisualData();
        MARKERS_DATA.setVisualType(VisualDataType.ASSEMBLY);

        // Add top svg filereference node
        HandleData importfile = new HandleData("measurementmarkers");
        importfile.setHandleType(4);
        importfile.setFindbyType((byte) 4);
        importfile.setNodeType("importfile");
        importfile.setFile("svg/markers.svg");
        importfile.setRelativeHandle("node");
        importfile.setAutoCreate(true);
        MARKERS_DATA.addHandle(importfile);

        // add svgdefs
        HandleData from = new HandleData("measurementdefs");
        from.setVisualId("measurementmarkerdefs");
        from.setFindbyType((byte) 0);
        from.setField(false);
        importfile.addSubHandle(from);
    }

    /**
     * Viewer name given at construction; only the exact value "batik" enables markers and SVG
     * output.
     */
    private final String viewer;
    private Manager manager;
    private UnitConverter unitConverter;
    private UnitConverter unitConverterAlternative;
    /**
     * Last resort in getUnitConverter when neither converter has been set.
     */
    private UnitConverter unitConverterDefault = new DefaultMeasurementUnitConverter();
    private MeasurementPlaneHelper planeHelper;
    private MeasurementPointHelper pointHelper;
    private MeasurementCalculator calculator;
    private VisualMeasurementFactory visualFactory;
    private Configuration configuration;
    /**
     * Holds only measurements currently drawn; show replaces an entry and hide removes it.
     */
    private Map<Measurement, VisualMeasurement> visualMeasurements = new HashMap<>();
    /**
     * Explicit per-group visibility. Groups missing from this map fall back to initAll in
     * shouldBeVisible.
     */
    private Map<String, Boolean> groupVisibility = new HashMap<>();
    private boolean initAll = false;
    private boolean isBatikViewer;

    /**
     * The batik flag is fixed here by a case-sensitive comparison that also tolerates a null
     * viewer.
     */
    public VisualMeasurementController(String viewer) {
        this.viewer = viewer;
        isBatikViewer = "batik".equals(viewer);
    }

    /**
     * Runs only from setManager. Each call rebuilds the calculator, helpers and factory from the
     * manager's configuration and registers again with the visual controller. For batik it also
     * injects the markers again.
     */
    private void init() {
        configuration = getManager().getConfiguration();
        calculator = new MeasurementCalculator(configuration);

        planeHelper = new MeasurementPlaneHelper(configuration);
        pointHelper = new MeasurementPointHelper(configuration);

        VisualController visualController = getManager().getWorld().getVisualController();
        visualController.injectMeasurementController(this);

        if (isBatikViewer) {
            initMarkers(visualController);
        }

        ModelData model = getManager().getDatamgr().getModel();
        // Built after the calculator because the factory receives it; the create flag for SVG
        // output mirrors the viewer check.
        visualFactory = new VisualMeasurementFactory(visualController, model, calculator);

        visualFactory.setCreateSvg(isBatikViewer);
    }

    // Injects markers svg nodes
    private void initMarkers(VisualController visualController) {
        // The owner name is combined into the main node id, here "root:mainnode".
        String owner = "root";
        VisualNode main = visualController.getVisualNode(MARKERS_DATA, owner + ":mainnode");
        VisualComponent markerComponent = new VisualComponent(main, visualController, MARKERS_DATA, owner, null);

        // Takes the defs node from the imported marker file and attaches it under the world's top
        // 'node' handle. That node must be a TransformNode or the cast throws.
        VisualNode markersNode = markerComponent.getHandle("measurementmarkers.measurementdefs", true).getNode();

        VisualNode root = getManager().getWorld().getVisual().getHandle("node", true).getNode();

        ((TransformNode) root).addChild(markersNode);
    }

    /**
     * Must precede every other call, because configuration, calculator, helpers and visualFactory
     * stay null until init runs.
     */
    void setManager(Manager manager) {
        this.manager = manager;

        init();
    }

    public void setUnitConverter(UnitConverter unitConverter) {
        this.unitConverter = unitConverter;
    }

    @Deprecated
    public void setUnitConverterAlternative(UnitConverter unitConversion) {
        unitConverterAlternative = unitConversion;
    }

    /**
     * The converters are tried in order: the primary one if set, then the alternative, then the
     * default. For example, with only the alternative set, the alternative is returned.
     */
    public UnitConverter getUnitConverter() {
        if (unitConverter != null) {
            return unitConverter;
        } else if (unitConverterAlternative != null) {
            return unitConverterAlternative;
        } else {
            return unitConverterDefault;
        }
    }

    /**
     * Logs when the manager is missing but still returns null, so callers fail later at the first
     * use.
     */
    private Manager getManager() {
        if (manager == null) {
            logger.error(DebugController.DEV, "Manager was not set!");
        }
        return manager;
    }

    @Override
    public MeasurementPointHelper getPointHelper() {
        return pointHelper;
    }

    @Override
    public MeasurementPlaneHelper getPlaneHelper() {
        return planeHelper;
    }

    /**
     * Adds the measurement to the configuration but does not draw it; show or updateVisualization
     * must follow.
     */
    @Override
    public Measurement create(MeasurementPointSelection from, MeasurementPointSelection to, MeasurementPlaneSelection plane) {
        Measurement m = new Measurement(from, to, plane);
        configuration.addMeasurement(m);
        return m;
    }

    @Override
    public Double calculateDist(Measurement measurement) {
        return calculator.calculateDist(measurement);
    }

    @Override
    public List<OrientationElement> getOrientations() {
        // Returns a fresh fixed-size list with the two orientations on each call.
        return Arrays.asList(OrientationElement.HORIZONTAL, OrientationElement.VERTICAL);
    }

    /**
     * Will remove measurement from {@link #visualMeasurements} list and {@link #configuration} list.
     */
    @Override
    public void delete(Measurement measurement) {
        // The visual is removed before the configuration entry, so nothing drawn is left behind
        // for a deleted measurement.
        hide(measurement);
        configuration.deleteMeasurement(measurement);
    }

    @Override
    public List<Measurement> getMeasurements() {
        return configuration.getMeasurements();
    }

    /**
     * Union of the group names over all stored measurements; a group shared by several
     * measurements appears once.
     */
    private Collection<String> getGroups() {
        Collection<String> measurements = new HashSet<>();

        for (Measurement m : getMeasurements()) {
            measurements.addAll(m.getGroups());
        }

        return measurements;
    }

    @Override
    public void hideAllGroups() {
        hideGroups(getGroups());
    }

    @Override
    public void showAllGroups() {
        showGroups(getGroups());
    }

    @Override
    public void showGroups(Collection<String> groups) {
        // Only logs when a group has no measurement; its visibility is still recorded and applies
        // to measurements added later.
        if (!getGroups().containsAll(groups)) {
            logger.info("Trying to show groups " + groups + ", one of which no existing measurements are in.");
        }

        for (String group : groups) {
            groupVisibility.put(group, Boolean.TRUE);
        }

        updateVisualization();
    }

    @Override
    public void hideGroups(Collection<String> groups) {
        if (!getGroups().containsAll(groups)) {
            logger.info("Trying to hide groups " + groups + ", one of which no existing measurements are in.");
        }

        for (String group : groups) {
            groupVisibility.put(group, Boolean.FALSE);
        }

        updateVisualization();
    }

    @Override
    public void show(Measurement measurement) {
        show(measurement, true);
    }

    /**
     * Passing false as required skips the membership check, so measurements outside the
     * configuration can be drawn. Even when the check fails, the measurement is still drawn after
     * the error is logged.
     */
    public void show(Measurement measurement, boolean required) {
        if (required) {
            if (!getMeasurements().contains(measurement)) {
                logger.error("Measurement does not exist in configuration: " + measurement);
            }
        }

        // The signed distance goes to the visual, while the label uses its absolute value. For
        // example, -12.5 becomes the text "12.5" passed through the unit converter.
        double dist = calculateDist(measurement);

        Double length = Math.abs(dist);

        String text = getUnitConverter().applyUnitConversion(length.toString());

        MeasurementPointSelection from = measurement.getFromSelection();
        MeasurementPointSelection to = measurement.getToSelection();

        // Any earlier visual for this measurement is hidden and dropped first, so repeated calls
        // leave a single drawn visual.
        hide(measurement);
        VisualMeasurement visualMeasurement = visualFactory.create(measurement);

        visualMeasurements.put(measurement, visualMeasurement);

        visualMeasurement.show(measurement, dist, pointHelper.getCoord(from), pointHelper.getCoord(to), text);

    }

    @Override
    public void hide(Measurement measurement) {
        // Does nothing for a measurement that is not currently drawn.
        VisualMeasurement meas = visualMeasurements.get(measurement);
        if (meas != null) {
            meas.hide();
            visualMeasurements.remove(measurement);
        }
    }

    @Override
    public void updateVisualization() {
        logVisibilityStatus();

        for (Measurement m : getMeasurements()) {
            if (shouldBeVisible(m)) {
                show(m);
            } else {
                hide(m);
            }
        }
    }

    /**
     * A measurement is visible if any of its groups is explicitly true, or if any group has no
     * entry while initAll is set. Example: groups a and b, with a false and b missing, are visible
     * only under initAll. A measurement with no groups is never visible.
     */
    private boolean shouldBeVisible(Measurement m) {
        for (String g : m.getGroups()) {
            Boolean visible = groupVisibility.get(g);
            if (visible == null && initAll) {
                // First "show all"
                return true;
            }
            if (visible != null && visible) {
                return true;
            }
        }
        return false;
    }

    /**
     * "all" only sets initAll and ignores the other names in the collection; otherwise each named
     * group is marked visible. Neither path redraws anything until updateVisualization runs.
     */
    @Override
    public void setInitGroupVisibility(Collection<String> groups) {
        if (groups.contains("all")) {
            initAll = true;
            return;
        }

        for (String group : groups) {
            groupVisibility.put(group, Boolean.TRUE);
        }
    }

    private void logVisibilityStatus() {
        Collection<String> visible = new ArrayList<>();
        Collection<String> hidden = new ArrayList<>();

        for (Map.Entry<String, Boolean> e : groupVisibility.entrySet()) {
            boolean isVisible = e.getValue();
            String group = e.getKey();

            if (isVisible) {
                visible.add(group);

            } else {
                hidden.add(group);
            }
        }

        // Lists only groups with an explicit entry; groups covered only by initAll appear in
        // neither list.
        logger.info("Showing measurement groups " + visible + " and hiding " + hidden + ".");

    }

    /**
     * The snapshot copies the visibility map only, not initAll or the drawn visuals.
     */
    @Override
    public Object getState() {
        MeasurementState s = new MeasurementState();
        s.visibility = new HashMap<>(groupVisibility);
        return s;
    }

    @Override
    public void setState(Object state) {
        // Expects an object produced by getState, or the cast throws. It replaces the map with a
        // copy and redraws nothing until updateVisualization runs.
        groupVisibility = new HashMap<>(((MeasurementState) state).visibility);
    }

    /**
     * Private holder, so callers can only pass a state back to setState and cannot read or change
     * it.
     */
    private class MeasurementState {

        private Map<String, Boolean> visibility;

        public MeasurementState() {
        }
    }
}
