/*
 * Builds the visual form of a connection plug. The data is an assembly with two auto-created
 * handles: an "offset" transform placed at a fixed offset, and an "Svg" node drawn relative to
 * that offset, whose file field holds a gender-specific SVG path. The offset coordinate system is
 * computed once in the constructor and reused for every plug. The assembled data, the plug's
 * coordinates and its geo unit handle become a `VisualComponent` wrapped in a `VisualPlug`.
 */
package com.milaren.visual.batik;

import com.google.common.collect.ImmutableMap;
import com.milaren.core.connection.plug.Plug;
import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.util.geometry.VBCoordSys;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.debug.VisualPlug;
import com.milaren.visual.debug.VisualPlugFactory;

public class BatikPlugFactory implements VisualPlugFactory {

    private final BatikController visualController;
    private final VBCoordSys offset;

    public BatikPlugFactory(BatikController controller) {
        visualController = controller;
        offset = initOffset();
    }

    private VBCoordSys initOffset() {
        //Flip the axes if we should use x-z plane
        Vector3f offsetVector = visualController.xzHack() ? new Vector3f(-10, 0, -10) : new Vector3f(-10, -10, 0);

        VBCoordSys coord = new VBCoordSys();
        coord.initPosition(offsetVector);
        return coord;
    }

    @Override
    public VisualPlug create(Plug plug) {
        VisualData visualData = new VisualData();
        visualData.setVisualType(VisualDataType.ASSEMBLY);

        // A gender whose string form is X gives the resource path "/svg/Xplug.svg".
        String svgFile = "/svg/" + plug.getGender().toString() + "plug.svg";
        visualData.addHandle(createOffsetHandle());
        // This handle names "offset" as its relative handle, which is the visual id of the handle
        // added just before it.
        visualData.addHandle(createSvgHandle(svgFile));

        String owner = "Plug(" + plug.getID() + ")";
        VisualComponent visualComponent = VisualComponent.createVisualComponent(visualController, visualData, owner,
                plug.getCoordinates(), plug.getGeoUnitHandle());

        return new VisualPlug(visualComponent);
    }

    private HandleData createSvgHandle(String svgFile) {
        HandleData result = new HandleData("Svg");
        result.setFindbyType("create");
        result.setHandleType(HandleData.handleType("create"));
        result.setAutoCreate(true);
        result.setVisualId("Svg");
        // `NodeType.parse` lowercases this, so "Svg" maps to `SVG`. The static "file" field
        // supplies the path built in `create`.
        result.setNodeType("Svg");
        result.setFieldName("file");

        result.setField(true);
        result.setStaticFields(ImmutableMap.<String, String>of("file", svgFile));
        result.setRelativeHandle("offset");
        return result;
    }

    private HandleData createOffsetHandle() {
        HandleData result = new HandleData("offset");
        result.setFindbyType("create");
        result.setHandleType(HandleData.handleType("create"));
        result.setAutoCreate(true);
        result.setVisualId("offset");
        // "Transform" maps to `TRANSFORM`, which the node factory builds from the coordinate
        // system set next rather than from a file.
        result.setNodeType("Transform");
        result.setCoordSys(offset);

        return result;
    }
}
