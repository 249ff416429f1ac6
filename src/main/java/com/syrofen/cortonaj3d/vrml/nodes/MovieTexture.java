/*
 * Declares the fields of a time-dependent movie texture node (loop, speed, url, repeatS, repeatT,
 * duration_changed) and resolves field names to them. Name lookup first branches on the length of
 * the name and then confirms the full string. It also reaches the start, stop and active-state
 * fields, which are inherited from the parent class because they are not declared here.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.TimeDependentNode;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;

/**
 * Cortona3D MovieTexture node implementation.
 */
public class MovieTexture extends TimeDependentNode {

    public final SFBool loop = new SFBool(3, false);
    public final SFFloat speed = new SFFloat(3, 1.0f);
    public final MFString url = new MFString(3);
    public final SFBool repeatS = new SFBool(0, true);
    public final SFBool repeatT = new SFBool(0, true);
    public final SFTime duration_changed = new SFTime(2);

    /**
     * This is static, so one value serves every MovieTexture: whichever instance last runs
     * initFixedTypeInfo sets what getTypeInfo returns for all of them.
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

    public MovieTexture(Context context) {
        super(context);
    }

    @Override
    public void animate(double timestamp) {

    }

    @Override
    public Field field(String name) {
        Field f = null;
        String expected = null;
        // The cases fall through without break. The first case reached from the name's length sets
        // expected and f, and the expected == null guards turn every later case into a no-op. A
        // name of a length not listed, such as 6, sets nothing and returns null.
        switch (name.length()) {
            case 3:
                if (expected == null) {
                    expected = "url";
                    f = url;
                }
            case 4:
                if (expected == null) {
                    expected = "loop";
                    f = loop;
                }
            case 5:
                if (expected == null) {
                    expected = "speed";
                    f = speed;
                }
            case 7:
                if (expected == null) {
                    // At length 7 the last character picks between repeatS and repeatT. Any other
                    // character leaves expected null and falls through to cases 8 and 9. For
                    // example, "repeatX" ends up with expected "startTime", and the final check
                    // still rejects it.
                    int c = name.charAt(6);
                    if (c == 'S') {
                        expected = "repeatS";
                        f = repeatS;
                    }
                    if (c == 'T') {
                        expected = "repeatT";
                        f = repeatT;
                    }
                }
            case 8:
                if (expected == null) {
                    // The first letter separates isActive from stopTime.
                    int c = name.charAt(0);
                    if (c == 'i') {
                        expected = "isActive";
                        f = isActive;
                    }
                    if (c == 's') {
                        expected = "stopTime";
                        f = stopTime;
                    }
                }
            case 9:
                if (expected == null) {
                    expected = "startTime";
                    f = startTime;
                }
            case 16:
                if (expected == null) {
                    expected = "duration_changed";
                    f = duration_changed;
                }
        }
        // The length switch only picks a candidate. This full comparison rejects same-length names
        // such as "loup" by nulling f. The reference test avoids calling equals when the caller
        // passes the very same string object.
        if (expected != null)
            if (expected != name && !expected.equals(name)) {
                f = null; // undefined field
            }
        return f;
    }
}
