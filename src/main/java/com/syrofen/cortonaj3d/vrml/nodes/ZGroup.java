package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * A group node that controls depth handling for its contents.
 * <p>
 * The check, write and writePixelBuffer fields are combined into the mode of a render transform that is pushed while the children are processed.
 */
public final class ZGroup extends GroupingNode
{
    /** Input slot: Center of the bounding box. */
    public final SFVec3f bboxCenter = new SFVec3f(0, 0, 0, 0);
    /** Input slot: Size of the bounding box. */
    public final SFVec3f bboxSize = new SFVec3f(0, -1, -1, -1);
    /** Input slot: Sets the write flag (mode bit 2) of the render transform. */
    public final SFBool write = new SFBool(3, true);
    /** Input slot: Sets the check flag (mode bit 1) of the render transform. */
    public final SFBool check = new SFBool(3, true);
    /** Input slot: Sets the pixel buffer flag (mode bit 4) of the render transform. */
    public final SFBool writePixelBuffer = new SFBool(3, true);

    /**
     * Render transform carrying the depth mode; null after a renderer change until it is
     * recreated.
     */
    private RobTransform m_rob;
    /**
     * Starts dirty so the first completeChanges applies the mode from the field values.
     */
    private boolean m_dirty = true;

    /**
     * Creates an ZGroup node.
     *
     * @param context
     *            an enclosing context
     */
    public ZGroup(Context context)
    {
        super(context);
        m_rob = context.getRenderWorkshop().newTransform();
    }

    @Override
    protected void whenFieldChanged(Field field)
    {
        // Only the three mode fields mark dirty; other fields go straight to the grouping node.
        if (!m_dirty && (field == check || field == write || field == writePixelBuffer))
        {
            m_dirty = true;
        }
        super.whenFieldChanged(field);
    }

    @Override
    protected void completeChanges()
    {
        if (m_dirty)
        {
            m_dirty = false;
            // Recreated here because a renderer change drops the old transform.
            if (m_rob == null)
                m_rob = getRenderWorkshop().newTransform();
            // Mode bits: check 1, write 2, writePixelBuffer 4; all TRUE gives 7, only write gives
            // 2.
            m_rob.setMode((check.value() ? 1 : 0) | (write.value() ? 2 : 0) | (writePixelBuffer.value() ? 4 : 0));
            setNeedRedraw();
        }
        super.completeChanges();
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        // The transform is recreated with the current mode so children are never pushed under a
        // missing transform.
        if (m_rob == null)
        {
            m_rob = getRenderWorkshop().newTransform();
            m_rob.setMode((check.value() ? 1 : 0) | (write.value() ? 2 : 0) | (writePixelBuffer.value() ? 4 : 0));
        }
        // Push and pop bracket the children's traversal so the mode applies to them only; the
        // order must stay paired.
        state.robLayer.pushTransform(m_rob);
        super.whenSceneGraphChanged(state);
        state.robLayer.popTransform();
    }

    @Override
    public void whenRendererChanged()
    {
        // Drops the transform once and forwards the change only the first time; repeated calls do
        // nothing.
        if (m_rob != null)
        {
            m_rob = null;
            super.whenRendererChanged();
        }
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
        Field f = null;
        String expected = null;
        int name_length = name.length();
        if (name_length == 5)
        {
            int c; 
            // 'w' for write and 'c' for check, both 5 characters long.
            if ((c = name.charAt(0)) == 119)
            {
                expected = "write";
                f = write;
            }
            else if (c == 99)
            {
                expected = "check";
                f = check;
            }
        }
        else if (name_length == 8)
        {
            int c; 
            // 'b' for bboxSize and 'c' for children, both 8 characters long.
            if ((c = name.charAt(0)) == 98)
            {
                expected = "bboxSize";
                f = bboxSize;
            }
            else if (c == 99)
            {
                expected = "children";
                f = children;
            }
        }
        else if (name_length == 10)
        {
            expected = "bboxCenter";
            f = bboxCenter;
        }
        else if (name_length == 11)
        {
            expected = "addChildren";
            f = addChildren;
        }
        else if (name_length == 14)
        {
            expected = "removeChildren";
            f = removeChildren;
        }
        else if (name_length == 16)
        {
            expected = "writePixelBuffer";
            f = writePixelBuffer;
        }
        // Rejects names that only match the length and first-character dispatch.
        if (expected != null && expected != name && !expected.equals(name))
        {
            f = null;
        }
        return f;
    }
}
