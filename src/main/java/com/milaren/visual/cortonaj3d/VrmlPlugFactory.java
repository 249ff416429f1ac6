/*
 * Builds the visual for a Plug from a VRML template file chosen by the plug's gender, then writes
 * the plug's ID into a text node of that template. The template text goes into a DIRECT VisualData
 * together with a handle named "text", and VisualComponent creates the component at the plug's
 * coordinates. The text can only be set after that step, since the handle is looked up on the
 * finished component.
 */
package com.milaren.visual.cortonaj3d;

import com.milaren.core.connection.plug.Plug;
import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.debug.VisualPlug;
import com.milaren.visual.debug.VisualPlugFactory;

/**
 * Generates visual representation of a Plug using a VRML file as graphics template.
 */
public class VrmlPlugFactory implements VisualPlugFactory {

    private static final String TEXT_NAME = "text";
    /**
     * Child-index path from the template's root to the text node; the handle also marks its target
     * as a field.
     */
    private static final int[] TEXT_PATH = new int[] {0, 0, 0, 0};

    private final VisualController visualController;

    public VrmlPlugFactory(VisualController visualController) {
        this.visualController = visualController;
    }

    public VisualPlug create(Plug plug) {
        VisualData visualData = new VisualData();
        visualData.setVisualType(VisualDataType.DIRECT);
        // The file name joins the gender's toString with "plug.wrl", so a gender that prints as
        // "male" reads "/vrml/maleplug.wrl".
        String file = "/vrml/" + plug.getGender().toString() + "plug.wrl";
        String vrml = visualController.readStringFromFile(file);
        visualData.setVrmlCode(vrml);
        visualData.addHandle(createTextHandle());
        String owner = "Plug(" + plug.getID() + ")";
        VisualComponent visualComponent = VisualComponent.createVisualComponent(
                visualController,
                visualData,
                owner,
                plug.getCoordinates(),
                plug.getGeoUnitHandle());
        setText(visualComponent, plug.getID());
        return new VisualPlug(visualComponent);
    }

    private HandleData createTextHandle() {
        HandleData result = new HandleData(TEXT_NAME);
        result.setVisualId(TEXT_NAME);
        result.setFieldName(TEXT_NAME);
        result.setNodeType(TEXT_NAME);
        result.setPath(TEXT_PATH);
        result.setField(true);
        return result;
    }

    private void setText(VisualComponent visualComponent, String id) {
        // The handle's node is cast to ShapeNode. When it is a VrmlShapeNode of type Shape,
        // setText passes the text on to its geometry.
        VisualHandle textNode = visualComponent.getHandle(TEXT_NAME, false);
        ((ShapeNode) textNode.getNode()).setText(id);
    }
}
