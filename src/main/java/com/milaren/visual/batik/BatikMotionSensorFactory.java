/*
 * Builds the visual for a motion sensor: an assembly VisualData with one SVG import handle, which
 * has a sub-handle "radius" bound to visual id "sensor". The component is placed with coordinates
 * from getCoordinatesFor, under the handle of the geo unit that getGeoUnitHandleFor returns. Once
 * the component is shown, the circle's r attribute is set from sensor.radius.
 */
package com.milaren.visual.batik;

import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.motion.datatypes.MotionSensor;
import com.milaren.util.geometry.CoordSys;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.debug.AbstractVisualMotionSensorFactory;
import com.milaren.visual.debug.VisualMotionSensor;

public class BatikMotionSensorFactory extends AbstractVisualMotionSensorFactory {
    private final BatikController visualController;

    public BatikMotionSensorFactory(BatikController visualController) {
        this.visualController = visualController;
    }

    @Override
    public VisualMotionSensor create(MotionSensor sensor) {
        VisualData visualData = new VisualData();
        visualData.setVisualType(VisualDataType.ASSEMBLY);

        String svgFile = "/svg/motionSensor.svg";

        HandleData svgHandle = createSvgHandle(svgFile);
        visualData.addHandle(svgHandle);

        String owner = "Sensor(" + sensor.getId() + ")";
        CoordSys coordinates = getCoordinatesFor(sensor);

        VisualHandle geoUnitHandle = getGeoUnitHandleFor(sensor);
        // When no geo unit handle is found, nothing is built and callers get null instead of a
        // VisualMotionSensor.
        if (geoUnitHandle == null) {
            return null;
        }
        VisualComponent visualComponent = VisualComponent.createVisualComponent(visualController, visualData, owner, coordinates, geoUnitHandle);

        visualComponent.show();

        modifySvgCircleRadius(sensor, visualComponent);

        return new VisualMotionSensor(visualComponent);
    }

    private void modifySvgCircleRadius(MotionSensor sensor, VisualComponent visualComponent) {
        // The path "Svg.radius" joins the handle name from createSvgHandle with the sub-handle
        // name from createSvgHandleRadius.
        VisualHandle visualHandleRadius = visualComponent.getHandle("Svg.radius", true);
        VisualNode node = visualHandleRadius.getNode();
        // The radius is written straight into the SVG attribute r, replacing whatever value the
        // imported file held.
        node.getField("xml:r", null).setValue(sensor.radius);
    }

    private HandleData createSvgHandle(String svgFile) {
        HandleData importFile = new HandleData("Svg");
        importFile.setFindbyType(HandleData.FINDBY_CREATE);
        importFile.setHandleType(4);
        importFile.setAutoCreate(true);
        importFile.setNodeType("importfile");
        importFile.setFile(svgFile);
        importFile.addSubHandle(createSvgHandleRadius());
        return importFile;
    }

    private HandleData createSvgHandleRadius() {
        HandleData radius = new HandleData("radius");
        radius.setVisualId("sensor");
        return radius;
    }

}
