/*
 * Wraps a cortonaj3d scene-graph Node so the visual layer can set geometry, appearance, material,
 * texture and text through the ShapeNode interface. The node's type is parsed from its type name
 * at construction, and most setters check it first, logging an error and returning on a mismatch.
 * Shape and Appearance nodes reach their children through getAppearance, getMaterial and
 * getGeometry, which wrap the current field value in a new VrmlShapeNode with the same controller.
 * getField, setField and setFeature all lead into setAppearance.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.core.api.NodeField;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.nodes.Appearance;
import com.syrofen.cortonaj3d.vrml.nodes.ImageTexture;
import com.milaren.visual.AbstractShapeNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** VrmlNode for Material and Appearance Nodes */
public class VrmlShapeNode extends AbstractShapeNode {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.visual.cortonaj3d.VrmlShapeNode");

    private final Node node;
    private final VrmlController controller;


    /**
     * Every wrapped node, whatever its type, becomes a VrmlShapeNode.
     */
    static VisualNode newVrmlNodeOfType(Node data, VrmlController controller) {
        return new VrmlShapeNode(data, controller);
    }

    protected VrmlShapeNode(Node data, VrmlController controller) {
        // Every type check below relies on this value parsed from the wrapped node's type name.
        super(VrmlNodeType.parse(data.getTypeName()));
        this.node = data;
        this.controller = controller;
    }

    /**
     * Because this does nothing, the temporary wrappers that setText and setAppearance release
     * hold nothing that needs freeing.
     */
    public final void release() {
        // no resources to remove
    }

    public Object getNode() {
        return node;
    }

    public void setGeometry(ShapeNode geometry) {
        // The cast runs before the type check, so an argument that is not a VrmlShapeNode throws
        // even on a non-Shape node.
        VrmlShapeNode geometryNode = (VrmlShapeNode) geometry;
        if (type != VrmlNodeType.Shape) {
            logger.error("Can only be invoked on a shape");
            return;
        }
        ((NodeField) node.getField("geometry")).setValue(geometryNode.node);
    }

    public void setTexture(ShapeNode texture) {
        if (type != VrmlNodeType.Appearance && type != VrmlNodeType.Shape) {
            logger.error("called on a non-texture node: {}", nodeInfo());
            return;
        }

        // we assume that an ImageTexture has been applied to the appearance already
        Appearance app = (Appearance) (type == VrmlNodeType.Appearance ? node : getAppearance().getNode());

        // The appearance keeps its existing ImageTexture instance: only url, repeatS and repeatT
        // are copied into it from the given texture node.
        ImageTexture imTexture = (ImageTexture) app.texture.getValue();

        ImageTexture t = (ImageTexture) texture.getNode();
        imTexture.url.assign(t.url);
        imTexture.repeatS.assign(t.repeatS);
        imTexture.repeatT.assign(t.repeatT);
    }

    public void setText(String text) {
        if (type != VrmlNodeType.Text && type != VrmlNodeType.Shape) {
            logger.error("called on a non-text node : {}", nodeInfo());
            return;
        }

        // For a Shape, the text goes to its geometry node, which logs an error and returns unless
        // it is itself a Text node.
        if (type == VrmlNodeType.Shape) {
            ShapeNode geo = getGeometry();
            geo.setText(text);
            geo.release();
            return;
        }

        // The string field is replaced by a one-element array, so any earlier lines are discarded.
        MFString s = (MFString) node.getField("string");
        s.setValue(new String[]{text});
    }

    public void setAppearance(ShapeNode app) {
        if (type != VrmlNodeType.Shape && type != VrmlNodeType.Appearance) {
            logger.error("can not be invoked on {}", type);
            return;
        }

        VrmlShapeNode shape = (VrmlShapeNode) app;

        if (type == VrmlNodeType.Shape) {

            ((SFNode) node.getField("appearance")).setValue(shape.node);

        } else if (type == VrmlNodeType.Appearance) {
            // On an Appearance target only the material is taken: from an Appearance source its
            // material child, from a Material source the node itself; any other source is logged
            // and ignored.
            switch ((VrmlNodeType) shape.type) {
                case Appearance:
                    // we get the material and set it to the Appearance
                    // thus we dont get into troubles with accidentily setting an ImageTexture wrong
                    VrmlShapeNode mat = (VrmlShapeNode) shape.getMaterial();
                    ((SFNode) node.getField("material")).setValue(mat.node);
                    mat.release();
                    break;

                case Material:
                    ((SFNode) node.getField("material")).setValue(shape.node);
                    break;

                default:
                    logger.error("on appearance node with: {}", shape.nodeInfo());
                    return;
            }
        }
    }

    public ShapeNode getAppearance() {
        // With no browser present this returns null, which setTexture on a Shape then
        // dereferences.
        if (controller.browserPresent() == false) return null;
        SFNode sfnode =  (SFNode) node.getField("appearance");
        return new VrmlShapeNode(sfnode.getValue(), controller);
    }

    private ShapeNode getMaterial() {
        // setAppearance calls this only on a source already known to be an Appearance, so the null
        // branch is not reached from there.
        if (type != VrmlNodeType.Appearance) {
            logger.error("called on a non-appearance node");
            return null;
        }
        SFNode sfnode =  (SFNode) node.getField("material");
        return new VrmlShapeNode(sfnode.getValue(), controller);
    }

    /**
     * Unlike getMaterial, this checks no type and reads the geometry field of whatever node is
     * wrapped.
     */
    private ShapeNode getGeometry() {
        SFNode sfnode =  (SFNode) node.getField("geometry");
        return new VrmlShapeNode(sfnode.getValue(), controller);
    }

    public String nodeInfo() {
        return "type: " + type.toString();
    }

    public VisualField getField(String fieldName, String fieldType) {
        // A null field name falls back to the appearance-setting field.
        String name = fieldName == null ? VrmlTypes.SET_APPEARANCE : fieldName;
        return new VrmlField(this, name, fieldType, controller);
    }

    /**
     * Any node passed here is treated as an appearance or material source.
     */
    public void setField(VisualNode value) {
        setAppearance((ShapeNode) value);
    }

    @Override
    public void setFeature(VisualFeature feature) {
        // The feature must be a VrmlFeature; its node is applied through setAppearance.
        setField(((VrmlFeature) feature).getNode());
    }
}
