package com.milaren.visual.cortonaj3d;

import com.milaren.visual.VisualNodeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All types supported by VRML97 version 2. <p> Types are organised in the logical categories defined in the standard document.
 */
public enum VrmlNodeType implements VisualNodeType{

    // Grouping nodes
    Anchor,
    Billboard,
    Collision,
    Group,
    Transform,

    // Special group nodes
    Inline,
    LOD, // Level of detail
    Switch,

    // Common node
    AudioClip,
    DirectionalLight,
    PointLight,
    Script,
    Shape,
    Sound,
    SpotLight,
    WorldInfo,

    // Sensor nodes
    CylinderSensor,
    PlaneSensor,
    ProximitySensor,
    SphereSensor,
    TimeSensor,
    TouchSensor,
    VisibilitySensor,

    // Geometry nodes
    Box,
    Cone,
    Cylinder,
    ElevationGrid,
    Extrusion,
    IndexedFaceSet,
    IndexedLineSet,
    PointSet,
    Sphere,
    Text,

    // Geometry property nodes
    Color,
    Coordinate,
    Normal,
    TextureCoordinate,

    // Appearance nodes
    Appearance,
    FontStyle,
    ImageTexture,
    Material,
    MovieTexture,
    PixelTexture,
    TextureTransform,

    // Interpolator nodes
    ColorInterpolator,
    CoordinateInterpolator,
    NormalInterpolator,
    OrientationInterpolator,
    PositionInterpolator,
    ScalarInterpolator,

    // Special nodes only for the top level
    Background,
    Fog,
    NavigationInfo,
    Viewpoint,

    // Prototypes
    Proto,
    ExternProto,

    // not a type - used for unknown node types
    Custom;


    /**
     * The logger name is a fixed string rather than the class, so log configuration must target
     * that name.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.visual.vrml.VrmlNodeType");

    /**
     * Matching is exact and case-sensitive; any name that is not a constant here, a PROTO instance
     * included, maps to Custom.
     */
    public static VrmlNodeType parse(String value) {
        try {
            // A null value makes valueOf throw NullPointerException, which is not caught here.
            return valueOf(value);
        } catch (IllegalArgumentException e) {
            logger.debug("Unknown NodeType: {}. Assuming it is a PROTO.", value);
            return Custom;
        }
    }

    /**
     * Every constant not listed falls through to false, Custom included.
     */
    public boolean isLight() {
        switch (this) {
            case DirectionalLight:
            case SpotLight:
            case PointLight:
                return true;
        }

        return false;
    }

    public boolean isSensor() {

        switch (this) {
            case CylinderSensor:
            case PlaneSensor:
            case TouchSensor:
            case ProximitySensor:
            case SphereSensor:
            case TimeSensor:
            case VisibilitySensor:
                return true;
        }
        return false;
    }

    /**
     * Must list the same types that childName handles, or childName throws for a type reported as
     * having children.
     */
    public boolean hasChildren() {
        switch (this) {
            case Anchor:
            case Billboard:
            case Collision:
            case Group:
            case Transform:
            case Switch:
            case LOD:
                return true;
        }
        return false;
    }

    private static final String CHILDREN_GROUP = "children";
    /**
     * Switch keeps its children in the "choice" field and LOD in "level", the VRML97 names, not in
     * "children".
     */
    private static final String CHILDREN_SWITCH = "choice";
    private static final String CHILDREN_LOD = "level";

    /**
     * name of the child field for this type; throws if
     * it can not have children.
     */
    public String childName() {
        switch (this) {
            case Anchor:
            case Billboard:
            case Collision:
            case Group:
            case Transform:
                return CHILDREN_GROUP;
            case Switch:
                return CHILDREN_SWITCH;
            case LOD:
                return CHILDREN_LOD;
        }
        // Reached for every type without a child field; call hasChildren first.
        throw new UnsupportedOperationException();
    }

}
