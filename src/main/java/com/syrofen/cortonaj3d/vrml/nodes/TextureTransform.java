/*
 * Turns the center, rotation, scale and translation fields into six floats of a 2D texture
 * transform kept in m_pos. A field change only marks the node dirty and queues completeChanges,
 * which recomputes the floats once and asks for a redraw. Readers take the live array from
 * getPosition and can compare getLastModified to tell in which frame completeChanges last ran.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;

/**
 * TextureTransform represents TextureTransform node
 */
public final class TextureTransform extends Node {
    public final SFVec2f center = new SFVec2f(3);
    public final SFFloat rotation = new SFFloat(3);
    public final SFVec2f scale = new SFVec2f(3, 1.0F, 1.0F);
    public final SFVec2f translation = new SFVec2f(3);

    private int m_lastModified = 0;
    /**
     * Offsets 0, 0 and then coefficients 1, 0, 0, 1, the same values completeChanges computes from
     * the field defaults.
     */
    private final float[] m_pos = {0, 0, 1, 0, 0, 1};
    /**
     * True from construction, so the first completeChanges fills m_pos even if no field ever
     * changes.
     */
    private boolean m_dirty = true;

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public TextureTransform(Context context) {
        super(context);
    }

    @Override
    protected void whenFieldChanged(Field field) {
        m_dirty = true;
        enqueueCompleteChanges();
    }

    @Override
    protected void completeChanges() {
        // Recorded on every call, even when nothing is recomputed.
        m_lastModified = getCurrentFrameNumber();
        if (m_dirty) {
            float[] scaleValue = scale.value();
            float[] centerValue = center.value();
            float[] translationValue = translation.value();

            float sin = (float) Math.sin(rotation.value());
            float cos = (float) Math.cos(rotation.value());

            // Transform (rotate/scale) texture matrix
            float a = scaleValue[0]*cos;
            float b = scaleValue[0]*-sin;
            float d = scaleValue[1]*sin;
            float e = scaleValue[1]*cos;

            // Translate texture matrix
            float x = translationValue[0] + centerValue[0];
            float y = translationValue[1] + centerValue[1];

            // Example: rotation 0, scale (2, 2), center (0.5, 0.5) and translation (0, 0) give a =
            // e = 2 and b = d = 0, with x = y = 0.5, so c = 2*0.5 - 0.5 = 0.5 and f = 0.5.
            float c = a*x + b*y - centerValue[0];
            float f = d*x + e*y - centerValue[1];

            // Stored as c, f, a, d, b, e: the two offsets first, then the coefficients.
            m_pos[0] = c;
            m_pos[1] = f;
            m_pos[2] = a;
            m_pos[3] = d;
            m_pos[4] = b;
            m_pos[5] = e;
            m_dirty  = false;
            setNeedRedraw();
        }
    }

    public final int getLastModified() {
        return m_lastModified;
    }

    /**
     * Returns the internal array, so a caller sees later recomputations in place.
     */
    public final float[] getPosition() {
        return m_pos;
    }

    @Override
    public Field field(String name){
        Field res;
        // Switches on length first so that at most two string comparisons run; unknown names give
        // null.
        switch(name.length()) {
            case 5:
                if (name.equals("scale"))
                {
                    res = scale;
                    return res;
                }
                break;
            case 6:
                if (name.equals("center"))
                {
                    res = center;
                    return res;
                }
                break;
            case 8:
                if (name.equals("rotation"))
                {
                    res = rotation;
                    return res;
                }
                break;
            case 11:
                if (name.equals("translation"))
                {
                    res = translation;
                    return res;
                }
                break;
            default:
                break;
        }
        return null;
    }
}
