/*
 * Turns a press and release on this group's children into a click reported to the context.
 * mouseDown arms the node; mouseMove, only while armed, records whether the pointer is still over
 * it; mouseUp reports the click through whenAnchorClicked only if the node is still armed and
 * over; mouseLeave disarms without a report. On each scene graph change it marks its parent as a
 * mouse-sensitive container before the usual grouping pass. The document and base URL strings are
 * stored and returned through plain accessors.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.MouseSensitive;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFString;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * 3D Graphics Node: Anchor
 */
public final class Anchor extends GroupingNode
                          implements MouseSensitive,
                                     ResourceUrl
{
    public final SFString description = new SFString(3);
    public final MFString parameter = new MFString(3);
    public final MFString url = new MFString(3);
    public final SFVec3f bboxCenter = new SFVec3f(0, 0, 0, 0);
    public final SFVec3f bboxSize = new SFVec3f(0, -1, -1, -1);

    /**
     * Only stored and returned by the accessors below; nothing in this class reads them otherwise.
     */
    private String m_documentUrl;
    private String m_baseUrl;
    /**
     * Set by mouseDown and cleared by mouseUp and mouseLeave, so it is true only between a press
     * on this node and its end.
     */
    private boolean m_active = false;
    private boolean m_over = false;

    /**
     * Static, so every Anchor shares one type info, and each call to initFixedTypeInfo replaces
     * it.
     */
    private static NodeTypeInfo _ti;
    public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
    public NodeTypeInfo getTypeInfo() { return _ti; }

   /**
    * Constructor
    */
    public Anchor(final Context context) { super(context); }

    /**
     * The parent is marked before super runs, so the mark is in place before the children are
     * walked.
     */
    protected void whenSceneGraphChanged(final GraphValidatorState st) {
        st.markParentAsMouseSensitiveContainer();
        super.whenSceneGraphChanged(st);
    }


    /* override */ public boolean isEnabled() { return true; }

    /**
     * touchSensor
     */
    public void mouseMove(final PickInfo pickThing, final boolean over) {
        // Movement without a preceding press is ignored, so hovering alone never changes m_over.
        if (m_active)
            m_over = over;
    }
/**
 * Always returns true, and starts with the pointer counted as over the node.
 */
public boolean mouseDown(final PickInfo pickThing) { m_active = true; m_over = true; return true; }
public void mouseUp(final PickInfo pickThing) {
// A release with no press on this node, or one after mouseLeave, does nothing.
if (!m_active){
return;
}
        m_active = false;
        // Example: press, drag off (m_over false), release gives no click; press, drag off, drag
        // back, release gives a click.
        if (!m_over) return;
        m_over = false;
getContext().whenAnchorClicked(this);
}

public void mouseLeave()
{
m_active = false;
m_over = false;
    }



    /* override */ public int getSensorType() { return 1; }

    /* override */ public String getDocumentUrl() { return m_documentUrl; }
    /* override */ public void setDocumentUrl(final String value) { m_documentUrl = value; }

    /* override */ public String getBaseUrl() { return m_baseUrl; }
    /* override */ public void setBaseUrl(final String value) { m_baseUrl = value; }


// picks a candidate by name length (and first char), then checks the exact name
/* override */ public Field field(final String name) {
// Switches on the name's length; for lengths 8 and 11 the first character code picks between the
// two names of that length, and any other length leaves n null.
int h=name.length();Field result=null;String n=null;switch(h){
case 3:n="url";result=url;break;
case 8:h=name.charAt(0);if(h==98){n="bboxSize";result=bboxSize;}else if(h==99){n="children";result=children;}break;
case 9:n="parameter";result=parameter;break;
case 10:n="bboxCenter";result=bboxCenter;break;
case 11:h=name.charAt(0);if(h==97){n="addChildren";result=addChildren;}else if(h==100){n="description";result=description;}break;
case 14:n="removeChildren";result=removeChildren;break;
}
// Example: "urn" has length 3 and gets candidate "url", but fails the equality check, so the
// result is null; the reference test skips equals for the same string object.
if (n!=null && n!=name &&!n.equals(name))result=null;return result;
    }
}
