/*
 * Represents a VRML indexed line set: it holds coordinate, color and index fields, records in
 * m_state which parts have changed, and sends only those parts to a renderer line-set object.
 * Field handlers and initialize set Push flags for pending work and Has flags for whether color
 * and coord currently hold Color and Coordinate nodes. composeGeometry, run from validate,
 * snapshots and clears the Push flags. It checks the coordinate indices while computing the
 * bounding box, then forwards coordinates, indices, colors and the per-vertex hint. The Geometry
 * getters expose the same data and return null for texture coordinates, normals, and missing color
 * or coordinate nodes.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.api.RobLineSet;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

public final class IndexedLineSet extends Node implements Geometry, Geometrical {

    /**
     * Event inputs: whenFieldChanged copies each into colorIndex or coordIndex and flags that
     * array for pushing.
     */
    public final MFInt32 set_colorIndex = new MFInt32(1);
    public final MFInt32 set_coordIndex = new MFInt32(1);

    public final SFNode color = new SFNode(3);
    public final SFNode coord = new SFNode(3);
    public final MFInt32 colorIndex = new MFInt32(0);
    public final SFBool colorPerVertex = new SFBool(0, true);
    public final MFInt32 coordIndex = new MFInt32(0);

    private RobLineSet m_rob;
    /**
     * Bounding box as min x, y, z in slots 0 to 2 and max x, y, z in slots 3 to 5; validateLineSet
     * fills it and resetLineSet zeroes it.
     */
    private final float[] m_bbox = new float[]{0, 0, 0, 0, 0, 0};

    /**
     * Bits of m_state. HasColor and HasCoord say whether the node fields hold usable nodes; the
     * Push bits mark what composeGeometry still has to send to m_rob.
     */
    private static final int HasColor = 1;
    private static final int HasCoord = 2;
    private static final int PushColor = 4;
    private static final int PushColorIndex = 8;
    private static final int PushCoord = 16;
    private static final int PushCoordIndex = 32;

    private int m_state;
    /**
     * Last getLastModified values seen on the Color and Coordinate nodes, so edits inside those
     * nodes trigger a push even when the node field itself is unchanged.
     */
    private int m_labelColor = 0;
    private int m_labelCoord = 0;
    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public IndexedLineSet(Context context) {
        super(context);

        // Created up front; getRobThing creates a new one when whenRendererChanged has cleared it.
        m_rob = getContext().getRenderWorkshop().newLineSet3D();
    }


    /**
     * Both branches set PushColor, so replacing the color node with something that is not a Color
     * still sends a null color set to the renderer.
     */
    private void whenColorChanged() {
        if (color.getUnwrappedValue() instanceof Color)
            m_state |= PushColor | HasColor;
        else {
            m_state &= ~HasColor;
            m_state |= PushColor;
        }
    }

    private void whenCoordChanged() {
        if (coord.getUnwrappedValue() instanceof Coordinate)
            m_state |= PushCoord | HasCoord;
        else {
            m_state &= ~HasCoord;
            m_state |= PushCoord;
        }
    }


    /**
     * Routes each change to a flag; a colorPerVertex change sets none, and its hint is resent
     * whenever composeGeometry takes its push branch.
     */
    @Override
    protected void whenFieldChanged(Field field) {
        if (field == this.color)
            whenColorChanged();
        else if (field == this.coord)
            whenCoordChanged();
        else if (field == this.set_colorIndex) {
            colorIndex.assign(field);
            m_state |= PushColorIndex;
        }
        else if (field == this.set_coordIndex) {
            coordIndex.assign(field);
            m_state |= PushCoordIndex;
        }
        else if (field == this.colorIndex)
            m_state |= PushColorIndex;
        else if (field == this.coordIndex) {
            m_state |= PushCoordIndex;
        }
        else if (field == colorPerVertex) {
        }
    }

    @Override
    public void initialize() {

        // Marks both index arrays and evaluates both node fields, so the first composeGeometry
        // sends everything that is present.
        m_state |= PushColorIndex | PushCoordIndex;
        whenColorChanged();
        whenCoordChanged();
        super.initialize();
    }

    @Override
    protected void completeChanges() {
        // Empties the buffer of a pending set_ event that whenFieldChanged has already copied,
        // then asks for a redraw.
        if ((m_state & PushColorIndex) != 0)
            set_colorIndex.value().clear();
        else if ((m_state & PushCoordIndex) != 0)
            set_coordIndex.value().clear();
        setNeedRedraw();
    }

    @Override
    public void whenRendererChanged() {
        m_rob = null;
        // A new renderer means nothing has been sent yet, so every push flag is raised.
        m_state |= IndexedLineSet.PushAnything;
    }


    @Override
    public int getGeometryType() {
        return Geometry.LineSet;
    }

    @Override
    public FloatArray getCoords() {
        // Null unless coord holds a Coordinate node, which validateLineSet treats as zero points.
        if ((m_state & HasCoord) == 0)
            return null;

        return ((Coordinate) coord.getUnwrappedValue()).point.value();
    }

    @Override
    public IntArray getCoordIndices() {
        return coordIndex.value();
    }

    @Override
    public FloatArray getTexCoords() {
        return null;
    }

    @Override
    public IntArray getTexCoordIndices() {
        return null;
    }

    @Override
    public FloatArray getNormals() {
        return null;
    }

    @Override
    public IntArray getNormalIndices() {
        return null;
    }

    @Override
    public FloatArray getColors() {
        if ((m_state & HasColor) == 0)
            return null;

        return ((Color) color.getUnwrappedValue()).color.value();
    }

    @Override
    public IntArray getColorIndices() {

        return colorIndex.value();
    }

    @Override
    public boolean isCCW() {
        return true;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    public boolean is2D() {
        return false;
    }

    @Override
    public boolean isNPV() {
        return false;
    }

    @Override
    public boolean isCPV() {
        return colorPerVertex.getValue();
    }

    @Override
    public float[] getBoundingBox() {
        return m_bbox;
    }


    @Override
    public RobGeometry getRobThing() {
        if (m_rob == null)
            m_rob = getRenderWorkshop().newLineSet3D();
        return m_rob;
    }


    /**
     * All four push bits; the Has bits are left out so clearing this mask keeps them.
     */
    private static int PushAnything = PushColor | PushColorIndex | PushCoord | PushCoordIndex;

    @Override
    public boolean composeGeometry() {

        // Called before the snapshot; they update m_labelColor and m_labelCoord as a side effect
        // and also report pending PushColor and PushCoord.
        boolean hasColorChanged = hasColorChanged();
        boolean hasCoordChanged = hasCoordChanged();
        int state = m_state;

        if ((state & PushAnything) != 0 || hasColorChanged || hasCoordChanged) {

            // The flags are cleared before validation; a failed validation sets them again, so what
            // was to be pushed is pushed once the set is valid.
            m_state &= ~PushAnything;
            // Validation reruns only when points or point indices change; for example, a
            // colorIndex-only change skips it.
            boolean hasPointsChanged = hasCoordChanged || (state & PushCoordIndex) != 0;


            // On failure the snapshot's push bits are restored, so the same work is retried on the
            // next call.
            if (hasPointsChanged && !validateLineSet()) {
                m_state |= state & PushAnything;
                return false;
            }

            // PushCoord makes hasCoordChanged true, so validation has already passed here, which
            // requires coord to hold a Coordinate.
            if ((state & PushCoord) != 0) {
                Coordinate c = (Coordinate) coord.getUnwrappedValue();
                m_rob.setCoordSet(c.getRobThing());
            }

            if (hasPointsChanged) {
                IntArray ci = coordIndex.value();
                m_rob.setCoordIndex(ci.data(), ci.size());
            }


            // Without a Color node, null is sent so the renderer drops its previous colors.
            if ((state & PushColor) != 0)
                if ((state & HasColor) != 0) {
                    Color c = (Color) color.getUnwrappedValue();
                    m_rob.setColorSet(c.getRobThing());
                } else
                    m_rob.setColorSet(null);


            if ((state & PushColorIndex) != 0) {
                IntArray ni = colorIndex.value();
                m_rob.setColorIndex(ni.data(), ni.size());
            }

            // 8 is the renderer hint for per-vertex colors
            m_rob.setHints(colorPerVertex.value() ? 8 : 0);

        }

        return true;

    }

    /**
     * Returns true when the Color node's modification label differs from the stored one, storing
     * the new label. Example: stored 0 and node at 5 gives true and stores 5; the next call with 5
     * falls back to the PushColor bit.
     */
    private boolean hasColorChanged() {
        if ((m_state & HasColor) != 0) {
            Color c = (Color) color.getUnwrappedValue();
            if (m_labelColor != c.getLastModified()) {
                m_labelColor = c.getLastModified();
                return true;
            }
        }
        return (m_state & PushColor) != 0;
    }

    /**
     * Same check as hasColorChanged, for the Coordinate node and PushCoord.
     */
    private boolean hasCoordChanged() {
        if ((m_state & HasCoord) != 0) {
            Coordinate c = (Coordinate) coord.getUnwrappedValue();
            if (m_labelCoord != c.getLastModified()) {
                m_labelCoord = c.getLastModified();
                return true;
            }
        }

        return (m_state & PushCoord) != 0;
    }

    /**
     * Zeroes the box and sends an empty index list, so an invalid set draws nothing.
     */
    private void resetLineSet() {
        for (int i = 0; i < 6; i++)
            m_bbox[i] = 0;
        m_rob.setCoordIndex(null, 0);
    }

    /**
     * Fails when either array is empty or a non-negative index reaches coordCount. Negative
     * entries are skipped. For example, 12 floats give 4 points, so indices 0, 1, -1, 2, 3 pass
     * and 4 fails.
     */
    private boolean validateLineSet() {
        FloatArray coordArray = getCoords();
        IntArray indexArray = getCoordIndices();

        // Three floats per point, so 7 floats still count as 2 points.
        int coordCount = coordArray != null ? coordArray.size() / 3 : 0;

        int indexCount = indexArray.size();
        if (indexCount == 0 || coordCount == 0) {
            resetLineSet();
            return false;
        }

        boolean validMinMax = false;
        int index;
        int[] indices = indexArray.data();
        float[] coords = coordArray.data();
        float v;
        for (int i = 0; i < indexCount; i++) {

            index = indices[i];

            if (index < 0)
                continue;

            if (index >= coordCount || index < 0) {
                resetLineSet();
                return false;
            }

            index *= 3;

            // After the first point, a component below the minimum lowers it, and otherwise one
            // above the maximum raises it.
            if (validMinMax) {


                v = coords[index++];
                if (v < m_bbox[0])
                    m_bbox[0] = v;
                else if (v > m_bbox[3])
                    m_bbox[3] = v;

                v = coords[index++];
                if (v < m_bbox[1])
                    m_bbox[1] = v;
                else if (v > m_bbox[4])
                    m_bbox[4] = v;


                v = coords[index++];
                if (v < m_bbox[2])
                    m_bbox[2] = v;
                else if (v > m_bbox[5])
                    m_bbox[5] = v;

            } else {

                // The first valid point seeds both corners of the box.
                m_bbox[0] = m_bbox[3] = coords[index++];
                m_bbox[1] = m_bbox[4] = coords[index++];
                m_bbox[2] = m_bbox[5] = coords[index++];

                validMinMax = true;
            }
        }

        return true;

    }

    /**
     * Matches by name length and then one distinguishing character, and the final check rejects
     * other names that share both, such as "colox".
     */
    @Override
    public Field field(String name) {
        Field result = null;
        String fieldName = null;

        switch (name.length()) {

        case 5:


            switch (name.charAt(2)) {

            case 'l':

                fieldName = "color";
                result = color;

                break;

            case 'o':

                fieldName = "coord";
                result = coord;

                break;


            }

            break;

        case 10:


            switch (name.charAt(2)) {

            case 'l':

                fieldName = "colorIndex";
                result = colorIndex;

                break;

            case 'o':

                fieldName = "coordIndex";
                result = coordIndex;

                break;


            }

            break;

        case 14:


            // Character 6 is 'e' in colorPerVertex, 'l' in set_colorIndex and 'o' in
            // set_coordIndex.
            switch (name.charAt(6)) {

            case 'e':

                fieldName = "colorPerVertex";
                result = colorPerVertex;

                break;

            case 'l':

                fieldName = "set_colorIndex";
                result = set_colorIndex;

                break;

            case 'o':

                fieldName = "set_coordIndex";
                result = set_coordIndex;

                break;


            }

            break;

        }

        // The identity test is a shortcut before the full equals comparison.
        if (fieldName != null && fieldName != name && !fieldName.equals(name)) result = null;
        return result;
    }

    @Override
    public void validate() {

        super.validate();

        // The result is ignored here; after a failed validation the restored flags make the next
        // call try again.
        composeGeometry();
    }
}
