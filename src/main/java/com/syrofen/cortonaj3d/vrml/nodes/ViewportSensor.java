package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;

/**
 * Reports when the size of the drawing viewport changes.
 */
public final class ViewportSensor extends Node
{
    /** Output slot: Reports when the size of the drawing viewport changes. */
    public final SFVec2f size_changed = new SFVec2f(2);

    /**
     * Creates a viewport sensor node.
     * 
     * @param context
     *            an enclosing context
     */
    public ViewportSensor(Context context)
    {
        super(context);
    }

    /**
     * Called with the viewport size in pixels; sends size_changed only when the integer size
     * differs from the stored one.
     */
    public void viewSizeChanged(int width, int height)
    {
        float[] curSize = size_changed.value();

        // Stored floats are truncated before comparison, so only a pixel-level change sends an
        // event.
        if ((int)curSize[0] != width || (int)curSize[1] != height)
        {
            size_changed.setValue(width, height);
        }
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        // Registers with the graph state so viewport size changes are delivered here.
        state.collectViewportSensor(this);
    }

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo()
    {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }

    /**
     * Finds a field with a given name.
     *
     * @param name
     *            the name of a field
     * @return a field with a given name, or null if this nodetype has no fields with a given name
     */
    @Override
    public Field field(String name)
    {
        return "size_changed".equals(name) ? size_changed : null;
    }
}
