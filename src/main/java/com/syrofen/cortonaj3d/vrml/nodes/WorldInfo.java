package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFString;

/**
 * Specifies some world metadata.
 */
public class WorldInfo extends Node
{
    /** Input slot: Information about the world. */
    public final MFString info = new MFString(0);
    /** Input slot: The title of the world. */
    public final SFString title = new SFString(0);

    /**
     * Creates a WorldInfo node.
     * 
     * @param context
     *            an enclosing context
     */
    public WorldInfo(Context context)
    {
        super(context);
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
        // The length check avoids string comparisons for most names; anything else returns null.
        int name_length = name.length();
        if (name_length == 4)
        {
            if ("info".equals(name))
                return info;
        }
        else if (name_length == 5)
        {
            if ("title".equals(name))
                return title;
        }
        return null;
    }
}
