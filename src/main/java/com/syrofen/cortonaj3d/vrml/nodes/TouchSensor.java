/*
 * Turns pointer callbacks into updates of this node's output fields. isOver follows whether the
 * pointer is over the sensed geometry. isActive is raised on a button press and cleared on release
 * or leave. The hit fields copy the pick's coordinate, normal and texture coordinate. touchTime is
 * stamped from the context only when a press is released while the pointer is still over. The
 * field method resolves field names to these same members.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.MouseSensitive;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * TouchSensor represents TouchSensor node
 */
public final class TouchSensor extends Node implements MouseSensitive {
    public final SFBool enabled = new SFBool(3, true);
    public final SFVec3f hitNormal_changed = new SFVec3f(2);
    public final SFVec3f hitPoint_changed = new SFVec3f(2);
    public final SFVec2f hitTexCoord_changed = new SFVec2f(2);
    public final SFBool isActive = new SFBool(2);
    public final SFBool isOver = new SFBool(2);
    public final SFTime touchTime = new SFTime(2);

    /**
     * Shared by every instance: initFixedTypeInfo replaces it, and getTypeInfo returns null until
     * that has run once.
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

    public TouchSensor(Context context) {
        super(context);
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state) {
        // Marks the parent node, not this sensor, as a mouse-sensitive container each time the
        // graph is revalidated.
        state.markParentAsMouseSensitiveContainer();
    }

    @Override
    public boolean isEnabled() {
        return enabled.value();
    }

    @Override
    public void mouseMove(PickInfo pi, boolean over) {
        if (over) {
            // The check sets isOver only on the transition, so repeated moves over the geometry
            // change just the three hit fields.
            if (!isOver.value()) {
                isOver.setValue(true);
            }
            hitPoint_changed.setValue(pi.coord);
            hitNormal_changed.setValue(pi.normal);
            hitTexCoord_changed.setValue(pi.texCoord);
        } else if (isOver.value()) {
            isOver.setValue(false);
        }
    }

    @Override
    public boolean mouseDown(PickInfo pi) {
        // A press also forces isOver true, because mouseUp needs both flags set to record a touch.
        // This method returns true in every case.
        isActive.setValue(true);
        if (!isOver.value()) {
            isOver.setValue(true);
        }
        hitPoint_changed.setValue(pi.coord);
        hitNormal_changed.setValue(pi.normal);
        hitTexCoord_changed.setValue(pi.texCoord);
        return true;
    }

    @Override
    public void mouseUp(PickInfo pi) {
        // touchTime is written only for a release that follows a press while the pointer is still
        // over. For example, press, then move off (mouseMove with over false clears isOver), then
        // release: isActive is cleared and touchTime stays unchanged.
        if (isActive.value()) {
            if (isOver.value()) {
                touchTime.setValue(getContext().getTimestamp());
            }
            isActive.setValue(false);
        }
    }

    @Override
    public void mouseLeave() {
        // Leaving clears both flags without writing touchTime, so an interaction that ends this
        // way never produces a touch.
        if (isOver.value()) {
            isOver.setValue(false);
        }
        if (isActive.value()) {
            isActive.setValue(false);
        }
    }

    @Override
    public int getSensorType() {
        return 2;
    }

    @Override
    public Field field(String name){
        Field res;
        // Switching on the length first means each name is compared with at most one string. For
        // example, "enabled" has length 7 and takes a single equals call. Unknown names and
        // same-length mismatches fall through to null.
        switch(name.length()) {
            case 6:
                if (name.equals("isOver"))
                {
                    res = isOver;
                    return res;
                }
                break;
            case 7:
                if (name.equals("enabled"))
                {
                    res = enabled;
                    return res;
                }
                break;
            case 8:
                if (name.equals("isActive"))
                {
                    res = isActive;
                    return res;
                }
                break;
            case 9:
                if (name.equals("touchTime"))
                {
                    res = touchTime;
                    return res;
                }
                break;
            case 16:
                if (name.equals("hitPoint_changed"))
                {
                    res = hitPoint_changed;
                    return res;
                }
                break;
            case 17:
                if (name.equals("hitNormal_changed"))
                {
                    res = hitNormal_changed;
                    return res;
                }
                break;
            case 19:
                if (name.equals("hitTexCoord_changed"))
                {
                    res = hitTexCoord_changed;
                    return res;
                }
                break;
            default:
                break;
        }
        return null;
    }
}
