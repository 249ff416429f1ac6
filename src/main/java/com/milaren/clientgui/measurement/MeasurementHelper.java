/*
 * Adapts a Configuration's component tree and stored measurements for a measurement UI. Components
 * are offered only when they or any descendant carry measurement points. For a chosen component,
 * its own points appear as the path "me", and each descendant with points appears as its role path
 * relative to that component. Creating and deleting measurements go straight to the configuration,
 * while distance calculation, visual creation and unit conversion are delegated to the injected
 * collaborators. Components are cast to ComponentState and ComponentBase, so the configuration
 * must hold objects of those types.
 */
package com.milaren.clientgui.measurement;

import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementCalculator;
import com.milaren.core.state.measurement.MeasurementElement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.MeasurementPoints;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.VisualMeasurement;
import com.milaren.core.state.measurement.VisualMeasurementFactory;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MeasurementHelper {

    private final Configuration configuration;
    private final MeasurementCalculator calculator;
    private final VisualMeasurementFactory visualFactory;
    private final UnitConverter unitConverter;

    public MeasurementHelper(
            Configuration configuration,
            MeasurementCalculator calculator, 
            VisualMeasurementFactory visualFactory,
            UnitConverter unitConverter) {
        this.configuration = configuration;
        this.calculator = calculator;
        this.visualFactory = visualFactory;
        this.unitConverter = unitConverter;
    }

    /**
     * Wraps every component of the configuration and keeps only those for which
     * hasMeasurementPoints holds, in the order the configuration returns them.
     */
    public List<MeasurementElement> getComponents() {
        List<Component> components = configuration.getAllComponents();
        List<MeasurementElement> ids = new ArrayList<>();
        for (Component component: components) {
            ComponentElement ce = new ComponentElement(component);
            if (hasMeasurementPoints(ce)) {
                ids.add(ce);
            }
        }
        return ids;
    }

    /**
     * Uses getDescendants, so points anywhere below the component count, not only on direct
     * children; with no descendants it returns false.
     */
    private boolean childrenHasMeasurementPoints(Component component) {
        List<Component> children = ((ComponentState) component).getDescendants();
        for (Component child : children) {
            if (componentHasMeasurementPoints(child)) {
                return true;
            }
        }
        return false;
    }

    private boolean componentHasMeasurementPoints(Component component) {
        MeasurementPoints measurementPoints = ((ComponentState) component).getMeasurementPoints();
        return !measurementPoints.isEmpty();
    }
    
 
    /**
     * A null selection gives an empty list. Otherwise "me" comes first when the component itself
     * has points, followed by the relative paths of its descendants.
     */
    public List<MeasurementElement> getPaths(MeasurementElement componentElement) {
        if (componentElement == null) {
            return Collections.emptyList();
        }
        
        List<MeasurementElement> result = new ArrayList<>();
        Component component = configuration.getComponent(componentElement.getId());
        
        if (componentHasMeasurementPoints(component)) {
            result.add(new PathElement("me"));
        }
        result.addAll(getChildrenPaths(component));
            
        return result;
    }
    
    private List<MeasurementElement> getChildrenPaths(Component component) {
        List<MeasurementElement> result = new ArrayList<>();
        String parentRolePath = getRolePath(component);
        List<Component> children = ((ComponentState) component).getDescendants();
        for (Component child: children) {
            if (componentHasMeasurementPoints(child)) {
                String rolePath = getRolePath(child);
                // drop the parent's role path and the separator after it
                String strippedRolePath = rolePath.substring(parentRolePath.length() + 1);
                result.add(new PathElement(strippedRolePath));
            }
        }
        return result;
    }

    private String getRolePath(Component component) {
        return ((ComponentBase) component).getRolePath();
    }
    
    /**
     * The component's own points are checked first and its descendants only if it has none;
     * getComponents drops a component that fails both checks.
     */
    boolean hasMeasurementPoints(MeasurementElement componentElement) {
        Component component = configuration.getComponent(componentElement.getId());
        
        if (componentHasMeasurementPoints(component)) {
            return true;
        }
        if (childrenHasMeasurementPoints(component)) {
            return true;
        }
        return false;
    }
    
    /**
     * Always returns horizontal then vertical in a fixed-size list.
     */
    List<OrientationElement> getOrientations() {
        return Arrays.asList(OrientationElement.HORIZONTAL, OrientationElement.VERTICAL);
    }

    Double calculateDist(Measurement measurement) {
        return calculator.calculateDist(measurement);
    }

    /**
     * The new measurement is added to the configuration before it is returned, so getMeasurements
     * includes it afterwards.
     */
    Measurement createMeasurement(MeasurementPointSelection from, MeasurementPointSelection to, MeasurementPlaneSelection plane) {
        Measurement m = new Measurement(from, to, plane);
        configuration.addMeasurement(m);
        return m;
    }

    VisualMeasurement createVisualMeasurement(Measurement measurement) {
        return visualFactory.create(measurement);
    }

    List<Measurement> getMeasurements() {
        return configuration.getMeasurements();
    }

    /**
     * Removal is left entirely to the configuration.
     */
    void delete(Measurement measurement) {
        configuration.deleteMeasurement(measurement);
    }

    UnitConverter getUnitConverter() {
        return unitConverter;
    }

}
