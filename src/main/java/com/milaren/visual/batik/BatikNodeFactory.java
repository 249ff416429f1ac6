/*
 * Builds visual nodes over an SVG document by asking GraphicFactory for a GraphicElement and
 * wrapping it in a BatikNode tied to the controller and an owner string. Type strings from handle
 * data are resolved through NodeType's lowercase lookup table. Transforms then go through the
 * inherited coordinate-system createTransform, and other types go through createNode with the
 * handle's file, after which the handle's order and field table are copied onto the node. Elements
 * that already exist in the document are found by id or passed in directly, and are cached so each
 * element keeps one BatikNode for the factory's lifetime.
 */
package com.milaren.visual.batik;

import com.milaren.core.proto.HandleData;
import com.milaren.util.VarargHelper;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.CommonVisualNodeFactory;
import com.milaren.visual.LightNode;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualNode;
import com.milaren.visual.batik.graphic.GraphicElement;
import com.milaren.visual.batik.graphic.GraphicFactory;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BatikNodeFactory extends CommonVisualNodeFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatikNodeFactory.class);
    private final BatikController controller;
    private final Document doc;
    private final GraphicFactory graphicFactory;

    // map 'named nodes (elements)' to a BatikNode -- all 'named nodes' are resolved to this if requested, so at any time,
    // there is only one BatikNode associated to a 'named element'.
    private final Map<Element, BatikNode> nodeCache = new HashMap<Element, BatikNode>();

    BatikNodeFactory(BatikController controller, Document doc) {
        this.controller = controller;
        this.doc = doc;
        this.graphicFactory = new GraphicFactory(doc, controller);
    }

    @Override
    public TransformNode createTransform(Vector3f pos, Vector3f center, Rotation rotation, String owner) {
        LOGGER.trace("Creating transform with pos={} and rot={} for owner: {}", VarargHelper.va(pos, rotation, owner));
        // The file argument is null because a transform has no external content to load.
        BatikNode newnode = createNode(NodeType.TRANSFORM, owner, null);
        // Each of pos, center and rotation is applied only when non-null, so passing null keeps
        // whatever default the wrapped element starts with.
        if(pos != null)
            newnode.setTranslation(pos);
        if(center != null) {
            newnode.setCenter(center);
        }

        if(rotation != null) {
            newnode.setRotation(rotation);
        }
        return newnode;
    }

    @Override
    public SensorNode createSensor(String owner) {
        LOGGER.trace("newSensor");
        return createNode(NodeType.TRANSFORM, owner, null);
    }

    @Override
    public SensorNode createDragSensor() {
        LOGGER.error("Unimplemented method");
        return null;
    }

    @Override
    public LightNode createLight() {
        LOGGER.error("Unimplemented method");
        return null;
    }

    @Override
    public LightNode createLight(float intensity, Vector3f color, Vector3f direction, String owner) {
        LOGGER.error("Unimplemented method");
        return null;
    }

    @Override
    public ShapeNode createImage(String path, String owner) {
        LOGGER.error("Unimplemented method");
        return null;
    }

    @Override
    public ShapeNode createSphere(float radius, Vector3f color, float transparency) {
        LOGGER.error("Unimplemented method");
        return null;
    }

    @Override
    public ShapeNode createBox(Vector3f size, Vector3f rgb, float transparency) {
        LOGGER.error("Unimplemented method");
        return null;
    }

    private final Color color(Vector3f color, float transparency) {
        return new Color(color.x, color.y, color.z, transparency);
    }

    public enum NodeType {
        TRANSFORM("transform"),
        SWITCH("switch"),
        TEXT("text"),
        IMAGE("image"),
        SVG("svg"),
        LINE("line"),
        POLYLINE("polyline"),
        ELLIPSE("ellipse"),
        BOX("box"),
        IMPORTFILE("importfile");

        /**
         * Keyed by each constant's lowercase name field, not by the enum's own name(), so
         * "importfile" matches IMPORTFILE.
         */
        private static Map<String, NodeType> typeMapping = new HashMap<String, NodeType>();
        String name;
        static {
            for(NodeType nt : NodeType.values()) {
                typeMapping.put(nt.name, nt);
            }
        }

        NodeType(String name) {
            this.name = name;
        }

        /**
         * Lowercases the input first, so "Transform" and "TRANSFORM" both resolve to TRANSFORM; an
         * unknown value is logged and returns null, and a null value throws a NullPointerException
         * from toLowerCase.
         */
        static NodeType parse(String value) {
            NodeType nt = typeMapping.get(value.toLowerCase());
            if (nt == null)
                LOGGER.error("Unknown NodeType {}", value);
            return nt;
        }
    }

    @Override
    public VisualNode createNodeType(String type, HandleData handleData, String owner) {
        LOGGER.trace("creating node for owner = " + owner);

        NodeType nType = NodeType.parse(type);
        if (nType == null) {
            LOGGER.error("Could not create node type '" + type + "'");
            return null;
        }

        BatikNode node = null;
        if(nType == NodeType.TRANSFORM) {
            // The result of the two-argument createTransform is cast to BatikNode, so this branch
            // relies on that overload returning a BatikNode or it throws a ClassCastException.
            node = (BatikNode) createTransform(handleData.getCoordSys(), owner);
        } else {
            node = createNode(nType, owner, handleData.getFile());
        }
        // order and fields table are taken over from the handle data
        node.setOrder(handleData.getOrder());
        node.setFieldsTable(handleData.getFieldTable());

        return node;
    }

    /**
     * Every node made here is a new wrapper and is not entered in nodeCache, unlike named nodes.
     */
    public BatikNode createNode(NodeType nType, String owner, String file) {
        GraphicElement elm = graphicFactory.createFromType(nType, file);
        return BatikNode.wrapNode(elm, controller, owner);
    }

    BatikNode getNamedNode(String name) {
        // Per the DOM, getElementById returns null when no element carries that id, which then
        // takes the error branch below.
        Element elm = doc.getElementById(name);
        return getOrCreateGraphicElement(elm);
    }

    BatikNode getNamedNodeFromElm(Element e)  {
        return getOrCreateGraphicElement(e);
    }

    /**
     * A cache hit returns the existing wrapper; a miss on a non-null element creates, wraps and
     * caches one, with an owner label built from the element's toString; a null element is logged
     * and null is returned.
     */
    private BatikNode getOrCreateGraphicElement(Element elm) {
        BatikNode node = nodeCache.get(elm);
        if (node == null) {
            if (elm != null) {
                GraphicElement newElm = graphicFactory.createFromElement(elm);
                node = BatikNode.wrapNode(newElm, controller, "namednode: "+elm);
                nodeCache.put(elm, node);
            } else {
                LOGGER.error("Cannot create a visual node for non-existing SVG element.");
            }
        }
        return node;
    }
}
