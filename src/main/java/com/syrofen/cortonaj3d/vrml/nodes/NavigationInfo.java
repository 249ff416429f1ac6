/*
 * Holds a VRML-style NavigationInfo node's settings as public fields and reports itself as a
 * NavigationInfo bindable. Changing any of those five fields queues a change completion. When the
 * completion runs, it stamps the current frame number, which callers read through getLastModified
 * to detect updates. Name lookup picks a candidate field by name length and then confirms the full
 * name.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.BindableNode;
import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

/**
 * Cortona3D NavigationInfo node implementation.
 */
public final class NavigationInfo extends BindableNode {

    public final MFFloat avatarSize = new MFFloat(3, 0.25f, 1.6f, 0.75f);
    public final SFBool headlight = new SFBool(3, true);
    public final SFFloat speed = new SFFloat(3, 1.0f);
    public final MFString type = new MFString(3, "WALK", "ANY");
    public final SFFloat visibilityLimit = new SFFloat(3);

    /**
     * Frame number of the last completed change to a navigation field; stays 0 until a change
     * completes.
     */
    private int m_lastModified = 0;

    /**
     * Static, so one type descriptor is shared by every instance and is replaced by each
     * initFixedTypeInfo call.
     */
    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public NavigationInfo(Context context) {
        super(context);
    }

    @Override
    protected void whenFieldChanged(Field field) {
        // Only the five navigation fields queue completion; other fields, such as the inherited
        // set_bind and isBound, go to the superclass.
        if (field == avatarSize || field == headlight || field == speed || field == type || field == visibilityLimit)
            enqueueCompleteChanges();
        else
            super.whenFieldChanged(field);
    }


    /**
     * @see Node#completeChanges()
     */
    @Override
    protected void completeChanges() {
        // Repeated completions within one frame leave the same stamp.
        m_lastModified = getCurrentFrameNumber();
        super.completeChanges();
    }

    @Override
    public int getBindableType() {
        return Bindable.NavigationInfo;
    }

    /**
     * Retrieves the last modification number.
     *
     * @return last modification number
     */
    public final int getLastModified() {
        return m_lastModified;
    }

    @Override
    public Field field(String name) {
        Field f = null;
        String expected = null;
        // Cases fall through without break, but the null check means only the first matching case
        // assigns. For "speed" (length 5), expected becomes "speed" and the later cases are
        // skipped, so speed is returned. Lengths with no case leave f null. A null name throws at
        // length().
        switch (name.length()) {
            case 4:
                if (expected == null) {
                    expected = "type";
                    f = type;
                }
            case 5:
                if (expected == null) {
                    expected = "speed";
                    f = speed;
                }
            case 7:
                if (expected == null) {
                    expected = "isBound";
                    f = isBound;
                }
            case 8:
                if (expected == null) {
                    expected = "set_bind";
                    f = set_bind;
                }
            case 9:
                if (expected == null) {
                    expected = "headlight";
                    f = headlight;
                }
            case 10:
                if (expected == null) {
                    expected = "avatarSize";
                    f = avatarSize;
                }
            case 15:
                if (expected == null) {
                    expected = "visibilityLimit";
                    f = visibilityLimit;
                }
        }
        if (expected != null)
            if (expected != name && !expected.equals(name)) {
                f = null; // undefined field
            }
        return f;
    }
}
