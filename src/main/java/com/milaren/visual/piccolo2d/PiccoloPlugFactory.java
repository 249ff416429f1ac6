/*
 * Builds the visual for a connection plug as an assembly of two handles. The first is a Transform
 * handle named offset that shifts by -10 on the two visible axes. The second is an SVG handle,
 * chosen by the plug's gender, that is placed relative to offset. The offset coordinate system is
 * computed once in the constructor and shared by every plug this factory creates.
 */
package com.milaren.visual.piccolo2d;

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

public class PiccoloPlugFactory implements VisualPlugFactory {
    private final PiccoloController visualController;
    private final VBCoordSys offset;

    public PiccoloPlugFactory(PiccoloController controller) {
        visualController = controller;
        offset = initOffset();
    }
    
    private VBCoordSys initOffset() {
    	// In xz mode the y axis is not on screen, so the shift goes onto x and z; otherwise it
    	// goes onto x and y.
    	Vector3f offsetVector = 
    			visualController.xzHack() ? new Vector3f(-10, 0, -10) :
    						new Vector3f(-10, -10, 0);
		VBCoordSys coord = new VBCoordSys();
		coord.initPosition(offsetVector);
		return coord;
    }
    
    @Override
    public VisualPlug create(Plug plug) {
    	VisualData visualData = new VisualData();
    	visualData.setVisualType(VisualDataType.ASSEMBLY);
    	
    	// The file name comes from the gender's string form; for example, a gender that prints as
    	// MALE gives /svg/MALEplug.svg.
    	String svgFile = "/svg/" + plug.getGender().toString() + "plug.svg";

    	visualData.addHandle(createOffsetHandle());
        visualData.addHandle(createSvgHandle(svgFile));
        // The owner label embeds the plug ID.
        String owner = "Plug(" + plug.getID() + ")";
        VisualComponent visualComponent = 
        		VisualComponent.createVisualComponent(visualController, visualData, owner, 
        				plug.getCoordinates(), plug.getGeoUnitHandle());

        return new VisualPlug(visualComponent);
    }
    
    private HandleData createSvgHandle(String svgFile) {
    	HandleData result = new HandleData("Svg");
        result.setFindbyType("create");
        result.setHandleType(HandleData.handleType("create"));
        result.setAutoCreate(true);
        result.setVisualId("Svg");
        result.setNodeType("Svg");
        result.setFieldName("file");
        result.setField(true);
        // The file field is fixed at creation through the static field table, under the same key
        // that is set as the field name.
        result.setStaticFields(ImmutableMap.<String, String>of("file", svgFile));
        // This name must match the visual id of the offset handle for the SVG to follow that
        // transform.
        result.setRelativeHandle("offset");
        return result;
    }

    private HandleData createOffsetHandle() {
    	HandleData result = new HandleData("offset");
        result.setFindbyType("create");
        result.setHandleType(HandleData.handleType("create"));
        result.setAutoCreate(true);
        result.setVisualId("offset");
        result.setNodeType("Transform");
        result.setCoordSys(offset);
        return result;    	
    }
}
