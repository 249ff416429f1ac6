/*
 * Builds VRML source text for transforms, sensors, lights, images and simple shapes, and hands
 * each string to the controller. The controller's createNode0 turns the text into a node, which is
 * then cast to the matching node interface. Shapes are built by nesting strings: a Material goes
 * inside an Appearance, which goes inside a Shape with a Box or Sphere geometry. Transform and
 * light text comes from helpers of the parent factory, and image text comes from the VisualReader
 * given at construction. Most calls pass an empty second argument to createNode0; createImage
 * passes the caller's owner.
 */
package com.milaren.visual.cortonaj3d;

import com.milaren.core.proto.HandleData;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.LightNode;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualReader;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VrmlNodeFactory extends CommonVrmlNodeFactory {

    static final Logger logger = LoggerFactory.getLogger(VrmlNodeFactory.class);

    final VrmlController controller;

    private final VisualReader visualReader;

    public VrmlNodeFactory(VrmlController controller, VisualReader reader) {
        this.controller = controller;
        visualReader = reader;
    }

    public TransformNode createTransform(Vector3f pos, Vector3f center, Rotation rotation, String owner) {
        String s = makeTransform(pos, center, rotation);
        return (TransformNode) controller.createNode0(s, "");
    }

    public SensorNode createSensor(String owner) {
        String s = "TouchSensor{}";
        return (SensorNode) controller.createNode0(s, "");
    }

    public SensorNode createDragSensor() {
        String s = "PlaneSensor{}";
        return (SensorNode) controller.createNode0(s, "");
    }

    /** creates a simple Light, with defaults */
    public LightNode createLight() {
        String s = makeLight();
        return (LightNode) controller.createNode0(s, "");
    }

    /** creates a LightNode with intensity, color and direction */
    public LightNode createLight(float intensity, Vector3f color, Vector3f direction, String owner) {
        String s = makeLight(intensity, color, direction);
        return (LightNode) controller.createNode0(s, "");
    }

    /** creates an ImageTextureNode from filename. */
    public ShapeNode createImage(String path, String owner) {
        String texture = visualReader.imageTextureLocalCopy(path);
        return (ShapeNode) controller.createNode0(texture, owner);
    }

    public ShapeNode createBox(Vector3f size, Vector3f color, float transparency) {
        // The size vector is turned into text by the parent's n2str and placed in the Box's size
        // field.
        String strGeo = "Box {size " + n2str(size) + "}";
        return createShape(strGeo, color, transparency);
    }

    public ShapeNode createSphere(float radius, Vector3f color, float transparency) {
        String strGeo = "Sphere { radius " + radius + "}";
        return createShape(strGeo, color, transparency);
    }

    /**
     * private helper method to create a shape out of a geometry,
     * color and transparency
     */
    private ShapeNode createShape(String strGeo, Vector3f color, float transparency) {
        // The text is built from the inside out. With transparency -1 the result is Shape
        // {geometry <geo> appearance Appearance {material Material {diffuseColor <color>}}}, with
        // the color text coming from n2str.
        String strMaterial = material(color,transparency);
        String  strAppearance = appearance(strMaterial);
        String  strShape = shape(strGeo,strAppearance);
        return (ShapeNode)controller.createNode0(strShape, "");
    }

    private String material(Vector3f color, float trans) {
        StringBuilder s = new StringBuilder();
        s.append("Material {diffuseColor ");
        s.append(n2str(color));
        // A transparency outside 0..1, such as -1, leaves the field out so the VRML default
        // applies; 0.5 appends " transparency 0.5".
        if(trans >= 0 && trans <= 1.0) {
            s.append(" transparency ").append(trans);
        }
        s.append("}");
        return s.toString();
    }

    private String appearance(String material) {
        StringBuilder s = new StringBuilder();
        s.append("Appearance {material ").append(material).append("}");
        return s.toString();
    }

    private String shape(String geometry, String app) {
        StringBuilder s = new StringBuilder();
        s.append("Shape {geometry ").append(geometry).append(" appearance ").append(app).append("}");
        return s.toString();
    }

    public VisualNode createNodeType(String type, HandleData handleData, String owner) {
        VisualNode node;
        // Only Transform, matched without regard to case, gets a node built from the handle's
        // coordinate system. Any other name, e.g. "Group", becomes the text "Group{}" with the
        // label "createNodeType" as the second argument.
        if (type.equalsIgnoreCase("Transform")) {
            node = createTransform(handleData.getCoordSys(), owner);
        } else {
            logger.warn("Unimplemented method. Looking for: {}", type);
            node = controller.createNode0(type + "{}", "createNodeType");
        }
        return node;
    }

    public ShapeNode createColor(Color clr) {
        float[] fclr = new float[4];
        // getRGBComponents fills red, green, blue and alpha as floats in 0..1.
        clr.getRGBComponents(fclr);
        Vector3f color = new Vector3f(fclr[0], fclr[1], fclr[2]);
        // Alpha is inverted, so alpha 0.25 gives transparency 0.75; the result always lies within
        // 0..1, so material always writes it.
        float transparency = 1.0f - fclr[3];
        String strMaterial = material(color, transparency);
        String strAppearance = appearance(strMaterial);
        // Only the Appearance text is built here, with no Shape or geometry around it.
        return (ShapeNode) controller.createNode0(strAppearance, "");
    }
}
