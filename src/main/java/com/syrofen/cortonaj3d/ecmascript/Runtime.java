/*
 * Converts between scene values and script values. wrapNode and wrapField turn nodes and fields
 * into objects that scripts can use, taking the current ScriptContext when none is passed.
 * setFieldValue writes a script value back into a field.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFString;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;

import org.mozilla.javascript.ScriptRuntime;

public final class Runtime 
{
    public static Object wrapNode (Node node)
    {
        return wrapNode (node, null);
    }

    /**
     * A null context is replaced by ScriptContext.getCurrentContext, so the public overload relies
     * on a current context existing.
     */
    static Object wrapNode (Node node, ScriptContext cx)
    {
        if (cx == null)
        {
            cx = ScriptContext.getCurrentContext ();
        }
        return cx.newNodeObject (node);
    }

    public static Object wrapField (Field field)
    {
        return wrapField (field, null);
    }

    /**
     * Boolean, float, integer, string and time fields return plain script values read from the
     * field, and the node field returns a node wrapper for its node. Every other type becomes a
     * host object named by field.getTypeName, with the field itself as its peer.
     */
    static Object wrapField (Field field, ScriptContext cx)
    {
        switch (field.getType ())
        {
            case 1:
                return ScriptRuntime.wrapBoolean (((SFBool) field).value ());

            case 3:
                return ScriptRuntime.wrapNumber (((SFFloat) field).value ());

            case 5:
                return ScriptRuntime.wrapInt (((SFInt32) field).value ());

            case 6:
                if (cx == null)
                {
                    cx = ScriptContext.getCurrentContext ();
                }
                return cx.newNodeObject (((SFNode) field).getValue ());

            case 8:
                return ((SFString) field).value ();

            case 9:
                return ScriptRuntime.wrapNumber (((SFTime) field).value ());
        }
        if (cx == null)
        {
            cx = ScriptContext.getCurrentContext ();
        }
        return cx.newObject (field.getTypeName (), field);
    }

    /**
     * Values implementing WithValue copy themselves into the field. Other values are converted for
     * the boolean, float, integer, string and time cases, and any other field type is left
     * unchanged.
     */
    public static void setFieldValue (Field field, Object value)
    {
        if (value instanceof WithValue)
        {
            ((WithValue) value).copyValueTo (field);
        }
        else
        {
            switch (field.getType ())
            {
                case 1:
                    ((SFBool) field).setValue (ScriptRuntime.toBoolean (value));
                    break;
                case 3:
                    ((SFFloat) field).setValue ((float) ScriptRuntime.toNumber (value));
                    break;
                case 5:
                    ((SFInt32) field).setValue (ScriptRuntime.toInt32 (value));
                    break;
                case 8:
                    ((SFString) field).setValue (ScriptRuntime.toString (value));
                    break;
                case 9:
                    ((SFTime) field).setValue (ScriptRuntime.toNumber (value));
                    break;
            }
        }
    }

}
