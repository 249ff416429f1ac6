/*
 * Wraps a Transform node and writes translation, center, rotation and scale into its named fields.
 * The last rotation array is kept so that the angle alone can be changed later without losing the
 * axis.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.TransformNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A VrmlNode for Transformation data */
public class VrmlTransformNode extends VrmlGroupingNode implements TransformNode {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.visual.cortonaj3d.VrmlTransformNode");

    private final static String TRANSLATION = "translation";
    private final static String CENTER = "center";
    private final static String SCALE = "scale";
    private final static String ROTATION = "rotation";

    /**
     * Starts as axis (0,-1,0) with angle 0.
     */
    private float[] rotation = new float[]{0, -1, 0, 0};


    protected VrmlTransformNode(Node data, VrmlController controller) {
        super(data, controller);        
    }

    public void setTranslation(Vector3f pos) {
        ((SFVec3f) node.getField(TRANSLATION)).setValue(pos.toFloatArray());
    }

    public void setRotation(Rotation r) {
        this.rotation = r.toArray();
        ((SFRotation) node.getField(ROTATION)).setValue(rotation);
    }

    public void setRotation(float r) {
        // Only the angle changes. After a Rotation with axis (1,0,0), setRotation(1.5f) writes
        // {1,0,0,1.5}.
        this.rotation[3] = r;
        ((SFRotation) node.getField(ROTATION)).setValue(rotation);
    }

    public void setCenter(Vector3f center) {
        ((SFVec3f) node.getField(CENTER)).setValue(center.toFloatArray());
    }

    public void setCoordinates(CoordSys coord) {
        // Translation, center and rotation come from the CoordSys and are written in that order.
        setTranslation(coord.getPosition());
        setCenter(coord.getCenter());
        setRotation(coord.getRotation());
    }

    public void setScale(Vector3f scale) {
        // A zero or negative component, e.g. (1,0,1), is logged and the scale field is left
        // unchanged.
        if (scale.x <= 0 || scale.y <= 0 || scale.z <= 0) {
            logger.error("Node: {}, Scales must be > 0: {}", node.getName(), scale.toString());
        } else {
            ((SFVec3f) node.getField(SCALE)).setValue(scale.toFloatArray());
        }
    }
}
