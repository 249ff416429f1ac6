/*
 * Binds one named field of a node in the Cortona scene graph to the generic VisualField interface,
 * converting between the model's Java values and native Cortona field objects. The constructor
 * finds the node that actually holds the field, optionally by following a ':'-separated path of
 * SFNode fields. It then settles the field type, preferring the native field's type over the one
 * the model names. setValue and getValueNative both switch on that type: writes build a fresh
 * native field of the matching kind through the Cortona wrapper and hand it to the live field,
 * while reads cast the live field and return its value. listenForChange and removeListening attach
 * and detach a FieldListenerCallback on that same live field.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.core.api.BooleanField;
import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.FloatField;
import com.syrofen.cortonaj3d.core.api.FloatTupleField;
import com.syrofen.cortonaj3d.core.api.IntegerField;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.core.api.NodeField;
import com.syrofen.cortonaj3d.core.api.NodeMField;
import com.syrofen.cortonaj3d.core.api.StringField;
import com.syrofen.cortonaj3d.core.api.StringMField;
import com.syrofen.cortonaj3d.vrml.fields.MFColor;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFString;
import com.milaren.reader.ParserUtil;
import com.milaren.util.debug.DebugUtils;
import com.milaren.visual.VisualChangeListener;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VrmlField extends VisualField {

    private static final Logger logger = LoggerFactory.getLogger(VrmlField.class.getName());

    private final Cortona wrapper;
    private final VrmlController controller;
    private final Node ownerNode;
    /**
     * Node that really holds the field: the owner itself when there is no path, otherwise the node
     * reached by following the path, or null when the path could not be resolved.
     */
    private final Node setNode;
    /**
     * Type settled in the constructor; every read and write switches on it, so it decides which
     * native field class is created and which cast is tried.
     */
    private final VrmlFieldType type;

    VrmlField(VisualNode owner, String name, String typeName, VrmlController vrmlController) {
        super(owner, name);

        ownerNode = (Node) owner.getNode();
        setNode = getSetNode(ownerNode);
        // The error is only logged; construction goes on with setNode null, and later reads and
        // writes then log a NullPointerException instead of touching any field.
        if (setNode == null) logger.error("The specified node path is invalid : '{}'", name);

        controller = vrmlController;
        wrapper = vrmlController.getCortona();

        // A missing model type defaults to SFNode, and an unknown type string also ends up as
        // SFNode through parse.
        VrmlFieldType oldtype = (typeName == null ? VrmlFieldType.SFNode : VrmlFieldType.parse(typeName));
        VrmlFieldType newtype = oldtype;

        if (name != null) {
            try {
                // When a name is given, the native field's own type wins, e.g. a model type of
                // SFString on a field Cortona reports as SFFloat gives SFFloat; a missing field or
                // a null setNode lands in the NullPointerException handler and keeps the model's
                // type.
                Field field = setNode.getField(getName());
                newtype = VrmlFieldType.fromNativeType(field.getType());
            } catch (NullPointerException npe) {
                logger.error("Field '" + name + "' not found on node : " + owner.nodeInfo(), npe);
                newtype = oldtype;
            }
        }
        this.type = newtype;

        // Only a mismatch against an explicit non-SFNode model type is logged, so a native type
        // replacing SFNode passes without any message.
        if (this.type != oldtype
                && // Probably there is no type at all : Assume SFNode
                oldtype != VrmlFieldType.SFNode) {
            // The model specified an explicit type that differs from the type of the
            // native field on the Cortona side; the native type is used.
            logger.error("TEST ERROR - Changed vrmlfieldtype from model='{}' to native='{}'", oldtype,
                    this.type);
        }
    }

    @Override
    public void setValue(Object value) {
        try {
            switch (type) {
                case MFNode: {
                    // Expects a VisualNode array; each element is unwrapped to its native Node in
                    // the same order.
                    VisualNode[] vrmlNodes = (VisualNode[]) value;
                    Node[] nodes = new Node[vrmlNodes.length];
                    for (int i = 0; i < nodes.length; i++) {
                        nodes[i] = (Node) vrmlNodes[i].getNode();
                    }

                    MFNode f = (MFNode) wrapper.createField(Field.MFNode);
                    f.setValue(nodes);

                    getRawField().getCategory();
                }
                    break;
                case SFNode: {
                    // A null value throws NullPointerException here, which the handler below logs
                    // as a missing event.
                    VisualNode visualNode = (VisualNode) value;
                    Node node = (Node) visualNode.getNode();

                    SFNode f = (SFNode) wrapper.createField(Field.SFNode);
                    f.setValue(node);
                    getRawField().setValue(f);
                    break;
                }
                case MFString: {

                    String[] s;
                    // A String[] is used as is; any other value becomes a one-element array, e.g.
                    // the Integer 5 becomes {"5"}, while null fails in toString and is logged
                    // below.
                    if (value instanceof String[]) {
                        s = (String[]) value;
                    } else {
                        logger
                                .warn("setValue.MFString - value should be a string-array but is not. Tentatively just casting to single-string "
                                        + value);
                        if (value instanceof String) {
                            s = new String[] {(String) value};
                        } else {
                            s = new String[] {value.toString()};
                        }
                    }

                    StringMField f = (StringMField) wrapper.createField(Field.MFString);
                    f.setValue(s);
                    getRawField().setValue(f);
                    break;
                }
                case SFString: {
                    // A value that is not a String raises ClassCastException and is logged below;
                    // null is not rejected here.
                    String s = (String) value;
                    // Assign new Value

                    StringField f = (StringField) wrapper.createField(Field.SFString);
                    f.setValue(s);
                    getRawField().setValue(f);
                    break;
                }

                case SFInt32: {
                    // SFInt32, SFFloat and SFBool all expect the value as a String: "42" becomes
                    // 42, while "4.2" or "" throws NumberFormatException and nothing is written.
                    int v = Integer.parseInt((String) value);

                    IntegerField rawfield = (IntegerField) wrapper.createField(Field.SFInt32);
                    rawfield.setValue(v);
                    getRawField().setValue(rawfield);
                    break;
                }

                case MFInt32: {
                    int[] values;
                    // Accepts an int array directly or a String parsed by
                    // ParserUtil.parseIntegers; any other input is logged and breaks out of the
                    // switch without touching the field.
                    if (value instanceof int[]) {
                        values = (int[]) value;
                    } else if (value instanceof String) {
                        values = ParserUtil.parseIntegers((String) value);
                    } else {
                        logger.error("Attempting to set an MFInt32 field. Unhandled inputtype '{}'", value);
                        break;
                    }

                    // Assign new Value
                    MFInt32 rawfield = (MFInt32) wrapper.createField(Field.MFInt32);
                    rawfield.setValue(values);
                    getRawField().setValue(rawfield);
                    break;
                }

                case SFFloat: {
                    // Float.parseFloat trims surrounding whitespace, so " 0.5 " gives 0.5.
                    float rawvvalue = Float.parseFloat((String) value);
                    // Create new Value
                    SFFloat rawfield = (SFFloat) wrapper.createField(Field.SFFloat);
                    rawfield.setValue(rawvvalue);
                    getRawField().setValue(rawfield);
                    break;
                }
                case MFFloat: {
                    // The String is parsed into a float array by ParserUtil, e.g. "0.5 1" gives
                    // {0.5, 1}.
                    float[] rawvvalues = ParserUtil.parseFloats((String) value);
                    // Create new Value
                    MFFloat rawfield = (MFFloat) wrapper.createField(Field.MFFloat);
                    rawfield.setValue(rawvvalues);
                    getRawField().setValue(rawfield);
                    break;
                }

                case SFBool: {
                    // Boolean.parseBoolean never throws: only "true" in any letter case gives
                    // true, so "yes", "1" or null all write false.
                    boolean bool = Boolean.parseBoolean((String) value);
                    SFBool boolfield = (SFBool) wrapper.createField(Field.SFBool);
                    boolfield.setValue(bool);
                    getRawField().setValue(boolfield);
                    break;
                }
                case MFColor: {
                    float[] values;
                    // Colour data is a flat float array, given directly or parsed from a String;
                    // the floats are passed on without being grouped here.
                    if (value instanceof float[]) {
                        values = (float[]) value;
                    } else if (value instanceof String) {
                        values = ParserUtil.parseFloats((String) value);
                    } else {
                        logger.error("Attempting to set an MFInt32 field. Unhandled inputtype '{}'", value);
                        break;
                    }
                    MFColor rawfield = (MFColor) wrapper.createField(Field.MFColor);
                    rawfield.setValue(values);
                    // Writes through the same name lookup that getRawField performs.
                    setNode.getField(getName()).setValue(rawfield);
                    break;
                }

                // Types without a case here, such as SFVec3f or SFRotation, are only logged and
                // the value is dropped.
                default:
                    logger.error("Fieldtype not supported, ignoring: {}", type);
            }

        } catch (ClassCastException cce) {
            logger.error("unexpected parameter : " + value, cce);
        } catch (NumberFormatException nfe) {
            logger.error("unexpected numeric parameter : " + value, nfe);
        } catch (NullPointerException npe) {
            logger.error("event not found '" + getName() + "'", npe);
        } catch (Exception e) {
            logger.error("unknown problem ", e);
        }
    }

    @Override
    public String getValue() {
        // String concatenation turns a null from getValueNative, for unsupported types or caught
        // failures, into the text "null".
        return this.getValueNative() + "";
    }

    /**
     * Looks the field up by name on each call; nothing is cached in this class.
     */
    private Field getRawField() {
        return setNode.getField(getName());
    }

    /**
     * Returns the value in the native library's form, or null for unsupported types and any caught
     * failure; MF types other than MFNode and MFString, e.g. MFFloat, fall to the default branch.
     */
    public Object getValueNative() {
        try {
            switch (type) {

                case MFNode: {
                    NodeMField field = (NodeMField) getRawField();
                    return field.getValue();
                }

                case SFNode: {
                    NodeField field = (NodeField) getRawField();
                    return field.getValue();
                }

                case MFString: {
                    StringMField field = (StringMField) getRawField();
                    return field.getValue();
                }

                case SFString: {
                    StringField field = (SFString) getRawField();
                    return field.getValue();
                }

                case SFInt32: {
                    IntegerField field = (IntegerField) getRawField();
                    return field.getValue();
                }

                case SFFloat: {
                    FloatField field = (FloatField) getRawField();
                    return field.getValue();
                }

                case SFBool: {
                    BooleanField field = (BooleanField) getRawField();
                    return field.getValue();
                }

                case SFRotation: {
                    FloatTupleField field = (FloatTupleField) getRawField();
                    return field.getValue();
                }

                case SFVec2f: {
                    FloatTupleField field = (FloatTupleField) getRawField();
                    return field.getValue();
                }

                case SFVec3f: {
                    FloatTupleField field = (FloatTupleField) getRawField();
                    return DebugUtils.print(field.getValue());
                }

                default:
                    logger.error("Fieldtype not supported, ignoring: {}", type);
            }

        } catch (ClassCastException cce) {
            // A ClassCastException here means the live field's class does not match the type
            // settled in the constructor.
            logger.error("Wrong field type : " + type, cce);
        } catch (NullPointerException npe) {
            logger.error("field not found '" + getName() + "'", npe);
        } catch (Exception e) {
            logger.error("unknown problem ", e);
        }

        return null;
    }


    // Resolves the node holding the field by following a ':'-separated path of SFNode fields
    // starting at the given node.
    private Node getSetNode(Node startnode) {
        Node node = startnode;
        String path = getPath();
        if (path == null) {// normal case, no path, in node itself.
            return node;
        }
        // StringTokenizer skips empty tokens, so "a::b" and "a:b" both follow field a of the start
        // node and then field b of the node found there.
        StringTokenizer tokenizer = new StringTokenizer(path, ":");

        while (tokenizer.hasMoreTokens()) {
            String fieldname = tokenizer.nextToken();

            node = getFieldNode(node, fieldname);
            // A broken link anywhere in the chain makes the whole resolution return null, which
            // the constructor then stores as setNode.
            if (node == null) {
                logger.error("getSetNode - no node found for field '" + fieldname
                        + "'. Not able to resolve path/field : " + getPath() + "/" + getName());
                return null;
            }

        }
        logger.debug("getSetNode - PROTOTYPE IMPLEMENTATION - Resolved a field-with-path : "
                + getPath() + "/" + getName());
        return node;
    }

    /**
     * Returns the node an SFNode field points to, or null when the field is missing or has another
     * type; a null reference in the field gives null too, which getSetNode treats the same way.
     */
    private Node getFieldNode(Node start, String fieldname) {

        Field nodefield = start.getField(fieldname);
        if (nodefield == null) {
            logger.error("field '{}' not found", fieldname);
            return null;
        }
        if (nodefield.getType() != Field.SFNode) {
            logger.error("field '{}' is not an 'SFNode'. It is {}", fieldname, VrmlFieldType
                    .fromNativeType(nodefield.getType()));
            return null;
        }

        return ((SFNode) nodefield).getValue();
    }

    /**
     * Kept so removeListening can tell whether a callback is registered.
     */
    private VisualChangeListener listener = null;
    /**
     * The exact callback object registered on the native field, needed to remove it again.
     */
    private FieldListenerCallback callback = null;

    @Override
    public void listenForChange(VisualChangeListener listener) {
        logger.debug("PROTOTYPING 17777 - adding listener");
        // Listener notified by the callback
        this.listener = listener;
        // Callback registered on the native field
        this.callback = createCallback(listener, controller.getExecutorService());

        // Nothing here catches exceptions, so a null setNode or a missing field makes this line
        // throw NullPointerException to the caller.
        setNode.getField(getName()).addFieldEventListener(this.callback, "EMPTY");
        logger.debug("Field='{}'. with name={}", getName(), setNode.getField(getName()));
    }

    private FieldListenerCallback createCallback(VisualChangeListener listener,
            ExecutorService service) {
        return new FieldListenerCallback(listener, this, this.setNode, service);
    }

    @Override
    public void removeListening() {
        // Does nothing when no listener is registered, so a second call has no effect.
        if (listener != null) {
            setNode.getField(getName()).removeFieldEventListener(callback);
            listener = null;
            callback = null;
        }
    }
}
