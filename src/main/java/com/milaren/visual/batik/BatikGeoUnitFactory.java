/*
 * Builds the on-screen visual for a geometry unit: an assembly VisualData with two handles, a
 * created "offset" Transform node and an SVG import placed relative to it. The SVG file depends on
 * whether the transform is the root. The offset coordinate system is computed once, in the
 * constructor, and every unit this factory creates shares that same instance. Each component is
 * attached under the transform's own handle and wrapped in a VisualGeoUnit.
 */
package com.milaren.visual.batik;

import com.milaren.core.geometry.Transform;
import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.util.geometry.VBCoordSys;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.debug.VisualGeoUnit;
import com.milaren.visual.debug.VisualGeoUnitFactory;

public class BatikGeoUnitFactory implements VisualGeoUnitFactory {
    private final BatikController visualController;
    private final VBCoordSys offset;

    public BatikGeoUnitFactory(BatikController controller) {
        this.visualController = controller;
        // initOffset reads visualController, so the controller must be assigned on the line
        // before.
        this.offset = initOffset();
    }

    private VBCoordSys initOffset() {
        // With xzHack on, the shift goes to x and z, giving (-5, 0, -5); otherwise it goes to x
        // and y, giving (-5, -5, 0).
        Vector3f offsetVector = this.visualController.xzHack() ? new Vector3f(-5, 0, -5) : new Vector3f(-5, -5, 0);
        VBCoordSys coord = new VBCoordSys();
        coord.initPosition(offsetVector);
        return coord;
    }

    private String retrieveSvgFilename(Transform transform) {
        if (transform.isRoot()) {
            return "/svg/geoUnitRoot.svg"; // root
        }
        return "/svg/geoUnit.svg"; // non-root
    }

    @Override
    public VisualGeoUnit create(Transform transform) {
        VisualData visualData = new VisualData();
        visualData.setVisualType(VisualDataType.ASSEMBLY);

        String svgFile = retrieveSvgFilename(transform);

        // The Svg handle names this one as its parent through setRelativeHandle("offset"), so the
        // SVG is drawn shifted by the offset coordinate system.
        visualData.addHandle(createOffsetHandle());
        visualData.addHandle(createSvgHandle(svgFile));

        String owner = "GeoUnit(" + transform.getID() + ")";
        // No coordinates are passed, so placement comes only from the parent transform handle and
        // the offset node.
        VisualComponent visualComponent = VisualComponent.createVisualComponent(visualController, visualData, owner, null, transform.getHandle());
        return new VisualGeoUnit(visualComponent);
    }

    private HandleData createSvgHandle(String svgFile) {
        HandleData importFile = new HandleData("Svg");
        importFile.setFindbyType(HandleData.FINDBY_CREATE);
        importFile.setHandleType(4);
        importFile.setAutoCreate(true);
        importFile.setNodeType("importfile");
        importFile.setFile(svgFile);
        importFile.setRelativeHandle("offset");
        return importFile;
    }

    private HandleData createOffsetHandle() {
        HandleData result = new HandleData("offset");
        result.setFindbyType("create");
        result.setHandleType(HandleData.handleType("create"));
        result.setAutoCreate(true);
        result.setVisualId("offset");
        result.setNodeType("Transform");
        result.setCoordSys(this.offset);
        return result;
    }
}
