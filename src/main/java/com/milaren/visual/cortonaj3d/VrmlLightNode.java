/*
 * Wraps a native light node and writes its on, color, direction and intensity fields directly by
 * name. Each setter looks its field up and casts it to the expected native field class, so a field
 * of another class makes that setter throw ClassCastException. getField returns null and setField
 * does nothing, so setFeature has no effect. nodeInfo builds its description once and caches it.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.FloatTupleField;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.LightNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VrmlLightNode implements LightNode {

    private static final Logger logger = LoggerFactory.getLogger(VrmlLightNode.class.getName());

    /**
     * Names of the native fields that the setters look up on the node.
     */
    private static final String ON = "on";
    private static final String COLOR = "color";
    private static final String DIRECTION = "direction";
    private static final String INTENSITY = "intensity";

    private final Node node;
    private final VrmlController controller;
    private String nodeInfoString;

    public VrmlLightNode(Node data, VrmlController controller) {
        this.node = data;
        this.controller = controller;
    }

    @Override
    public void setOn(boolean flag) {
        SFBool value = (SFBool) node.getField(ON);
        value.setValue(flag);
    }

    @Override
    public void setColor(Vector3f color) {
        SFColor value = (SFColor) node.getField(COLOR);
        // The color is written as the float array that toFloatArray returns.
        value.setValue(color.toFloatArray());
    }

    @Override
    public void setDirection(Vector3f direction) {
        ((FloatTupleField) node.getField(DIRECTION)).setValue(direction.toFloatArray());
    }

    @Override
    public void setIntensity(float intensity) {
        SFFloat value = (SFFloat) node.getField(INTENSITY);
        value.setValue(intensity);
    }

    @Override
    public VisualField getField(String fieldName, String fieldType) {
        return null;
    }

    @Override
    public Object getNode() {
        return node;
    }

    @Override
    public String nodeInfo() {
        // Built lazily and cached; if reading the type name throws, the cached text is "NULL" and
        // the read is never tried again.
        if (nodeInfoString == null) {
            StringBuffer sb = new StringBuffer();
            try {
                sb.append("type : ");
                sb.append(node.getTypeName());
                nodeInfoString = sb.toString();
            } catch (Throwable e) {
                nodeInfoString = "NULL";
                logger.error("Communicating error with Browser ", e);
            }
        }
        return nodeInfoString;
    }

    @Override
    public final void release() {
        // nothing to do, will be garbage collected
    }

    @Override
    public void setField(VisualNode value) {

    }

    @Override
    public void setFeature(VisualFeature feature) {
        setField(((VrmlFeature) feature).getNode());
    }
}
