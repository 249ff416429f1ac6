/*
 * Wraps a native Cortona grouping or Switch node as a visual node whose children are read and
 * changed through one multi-node field: choice for a Switch, children for any other grouping node.
 * The static factory newVrmlNodeOfType picks the wrapper class for any native node, and the class
 * calls it whenever it hands out children, so each child returned is a fresh wrapper. getField
 * builds a new VrmlField per request, and setField and setFeature push one value down to every
 * current child.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.MField;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.nodes.Switch;
import com.milaren.util.VarargHelper;
import com.milaren.visual.AbstractGroupingNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualNodeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VrmlGroupingNode extends AbstractGroupingNode {

    private static final Logger logger = LoggerFactory.getLogger(VrmlGroupingNode.class.getName());

    /**
     * The checks run in order, so a light or sensor is classified before the Viewpoint, Transform
     * and Switch tests; only a remaining type that has children becomes a plain grouping node, and
     * everything else is wrapped as a shape. Any Throwable from a constructor is logged and the
     * factory returns null.
     */
    static VisualNode newVrmlNodeOfType(Node data, VrmlController controller) {
        VisualNodeType vType = VrmlNodeType.parse(data.getTypeName());
        VisualNode vn = null;
        try {
            if (vType.isLight()) {
                vn = new VrmlLightNode(data, controller);
            } else if (vType.isSensor()) {
                vn = new VrmlSensorNode(data, controller);
            } else if (vType == VrmlNodeType.Viewpoint) {
                vn = new VrmlViewpointNode(data, controller);
            } else if (vType == VrmlNodeType.Transform) {
                vn = new VrmlTransformNode(data, controller);
            } else if (vType == VrmlNodeType.Switch) {
                vn = new VrmlSwitchNode(data, controller);
            } else if (vType.hasChildren()) {
                vn = new VrmlGroupingNode(data, controller);
            } else {
                vn = new VrmlShapeNode(data, controller);
            }
        } catch (Throwable ee) {
            logger.error("Communicating error with Browser ", ee);
        }
        return vn;
    }

    protected final Node node;
    protected final VrmlController controller;

    protected VrmlGroupingNode(Node data, VrmlController controller) {
        // The node type comes from the native type name via valueOf; when this runs inside the
        // factory, a failure here is caught there and yields null.
        super(VrmlNodeType.valueOf(data.getTypeName()));
        this.node = data;
        this.controller = controller;
    }

    /**
     * This wrapper frees nothing, though setField below still calls release on every child wrapper
     * it creates.
     */
    @Override
    public final void release() {}

    @Override
    public Object getNode() {
        return node;
    }

    @Override
    protected void removeVisualChild(VisualNode child) {
        // Works on the native Node inside the wrapper, so any wrapper around the same Node can be
        // used to remove it.
        MFNode mfnode = getMFNode();

        mfnode.removeItem((Node) child.getNode());
    }

    @Override
    protected void addVisualChild(VisualNode child) {
        MFNode mfnode = getMFNode();
        // a child already there stays once, as in the other viewers' grouping nodes
        if (!mfnode.containsItem((Node) child.getNode()))
            mfnode.addItem((Node) child.getNode());
    }

    @Override
    public VisualNode getChild(int nr) {
        // Each call wraps the native child anew, so two calls with the same index give different
        // wrapper objects around one Node, and the result is null if the factory fails.
        MFNode mfnode = getMFNode();
        Node result = mfnode.getItem(nr);
        return newVrmlNodeOfType(result, controller);
    }

    private MFNode getMFNode() {
        MFNode mfnode;
        if (node instanceof Switch) {
            Switch sw = (Switch) node;
            mfnode = sw.choice;
        } else {// just assume any Grouping node
            // A node that is neither a Switch nor a GroupingNode fails this cast with
            // ClassCastException.
            GroupingNode gn = (GroupingNode) node;
            mfnode = gn.children;
        }
        return mfnode;
    }

    /**
     * Returns the total number of children for this node, counted over all fields whose name
     * matches the child field name of the node type. Multi-value fields contribute their item
     * count, any other matching field counts as one.
     */
    @Override
    public int numberOfChildren() {
        int value = 0;

        // The field name comes from the node type, so the count covers whichever field that type
        // names as its child field.
        String childrenString = type.childName();
        Field[] fields = node.getFields();

        for (Field f : fields) {
            String fieldName = f.getName();
            if (fieldName.equals(childrenString)) {
                // Well at the moment, this MUST be an MField, otherwise wouldn't have been listed
                // as a child-field
                if (f instanceof MField) {
                    value += ((MField) f).getItemCount();
                } else {
                    value++;
                }// end-else
            }// end-if
        }// end-for

        logger.trace("Found {} children in field {} on node of type {}", VarargHelper.va(value,
                childrenString, type));
        return value;
    }

    @Override
    public String nodeInfo() {
        return type.toString();
    }

    private VisualNode[] getChildren() {
        MFNode mfnode = getMFNode();
        // A wrapper is created for every item up front; an entry stays null wherever the factory
        // failed for that item.
        VisualNode[] vnodes = new VisualNode[mfnode.getCount()];

        for (int i = 0; i < mfnode.getCount(); i++) {
            vnodes[i] = newVrmlNodeOfType(mfnode.getItem(i), controller);
        }
        return vnodes;
    }

    @Override
    public VisualField getField(String fieldName, String fieldType) {
        // fieldType may be null; VrmlField then starts from SFNode and switches to the native type
        // when the field exists.
        return new VrmlField(this, fieldName, fieldType, controller);
    }

    @Override
    public void setField(VisualNode value) {
        // The same value goes to every current child, and each child wrapper, created by
        // getChildren for this call alone, is released right after its setField.
        VisualNode[] nodes = getChildren();

        final int length = nodes.length;
        for (int i = 0; i < length; i++) {
            nodes[i].setField(value);
            nodes[i].release();
        }
    }

    @Override
    public void setFeature(VisualFeature feature) {
        // Only VrmlFeature is accepted; any other VisualFeature implementation throws
        // ClassCastException here.
        setField(((VrmlFeature) feature).getNode());
    }
}
