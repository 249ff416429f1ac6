/*
 * Holds the fields of a sound-emitting node and connects it to scene-graph and renderer changes.
 * On a scene-graph change it keeps the global transform supplied by the validator and registers
 * itself as position-aware. Renderer changes pass through to the source node only when one is set.
 * Name lookup narrows the candidates by string length and by a single character before it compares
 * the full string.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GlobalTransform;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class Sound extends Node implements PositionAware
{

    @Override
    public void initFixedTypeInfo()
    {
        _ti = new NodeTypeInfo(this);
    }

    /**
     * Default direction is the unit vector (0, 0, 1).
     */
    public final SFVec3f direction = new SFVec3f(3, 0.0F, 0.0F, 1.0F);

    public final SFFloat intensity = new SFFloat(3, 1.0F);

    public final SFVec3f location = new SFVec3f(3);

    /**
     * Back and front ranges default to a minimum of 1 and a maximum of 10.
     */
    public final SFFloat maxBack = new SFFloat(3, 10.0F);

    public final SFFloat maxFront = new SFFloat(3, 10.0F);

    public final SFFloat minBack = new SFFloat(3, 1.0F);

    public final SFFloat minFront = new SFFloat(3, 1.0F);

    public final SFFloat priority = new SFFloat(3);

    public final SFNode source = new SFNode(3);

    public final SFBool spatialize = new SFBool(0);

    public Sound(Context context)
    {
        super(context);
    }

    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }

    private GlobalTransform m_globalTransform;

    @Override
    public void whenRendererChanged()
    {
        // Because of short-circuiting, enterTraverse0 is tried only when a source exists, so
        // exitTraverse runs only after a successful enter.
        if (source.value() != null && enterTraverse0())
        {
            try
            {
                source.whenRendererChanged();
            }
            finally
            {
                exitTraverse();
            }
        }
    }

    public void update(Frustum frustum, float cameraRotation[], int cameraVersion)
    {

    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        // Keeps the transform the validator holds for this node's position in the graph.
        m_globalTransform = state.getGlobalTransform();
        // Adds this node to the validator's collection of position-aware nodes.
        state.collectPositionAware(this, 0);
    }

    public Field field(String name)
    {
        Field f = null;
        // Records the candidate name that was compared, so the check after the switch can tell
        // whether any branch was reached.
        String fieldName = null;
        // Names of equal length are told apart by one character: among 7-character names, maxBack
        // has 'a' and minBack has 'i' at index 1; among 8-character names, index 1 is 'a', 'i',
        // 'o' or 'r'; the two 9-character names differ at index 0.
        switch (name.length())
        {
        case 6:
            if (name.equals(fieldName = "source"))
                f = source;
            break;
        case 7:
            switch (name.charAt(1))
            {
            case 'a': // maxBack
                if (name.equals(fieldName = "maxBack"))
                    f = maxBack;
                break;
            case 'i': // minBack
                if (name.equals(fieldName = "minBack"))
                    f = minBack;
                break;
            default:
                break;
            }
            break;
        case 8:
            switch (name.charAt(1))
            {
            case 'a': // maxFront
                if (name.equals(fieldName = "maxFront"))
                    f = maxFront;
                break;
            case 'i': // minFront
                if (name.equals(fieldName = "minFront"))
                    f = minFront;
                break;
            case 'o': // location
                if (name.equals(fieldName = "location"))
                    f = location;
                break;
            case 'r': // priority
                if (name.equals(fieldName = "priority"))
                    f = priority;
                break;
            default:
                break;
            }
            break;
        case 9:
            switch (name.charAt(0))
            {
            case 'd': // direction
                if (name.equals(fieldName = "direction"))
                    f = direction;
                break;
            case 'i':// intensity
                if (name.equals(fieldName = "intensity"))
                    f = intensity;
                break;
            default:
                break;
            }
            break;
        case 10:
            if (name.equals(fieldName = "spatialize"))
                f = spatialize;
            break;
        }

        // The first test compares references, and only a different object leads to a content
        // comparison; a mismatch leaves f null, so "maxBank" reaches the 'a' branch, fails equals
        // and returns null.
        if (fieldName != null && fieldName != name)
        {
            if (!fieldName.equals(name))
                f = null;
        }
        return f;
    }

    private static NodeTypeInfo _ti;

}
