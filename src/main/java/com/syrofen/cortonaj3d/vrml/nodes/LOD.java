/*
 * Selects one child of level by comparing the viewer's distance from center with the range values.
 * The node can be reached along several scene-graph paths, so whenSceneGraphChanged keeps
 * per-occurrence arrays of global transforms, chosen branch indices and renderer transforms. It
 * also registers each occurrence for position updates. update recomputes an occurrence's choice
 * from the camera and forwards a change to that occurrence's renderer transform. Geometry
 * traversal computes the level from the traversal state and descends only into the chosen child.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GlobalTransform;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Branchable;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class LOD extends Node implements PositionAware, Branchable {

    public final MFNode level = new MFNode(3);
    public final SFVec3f center = new SFVec3f(0);
    public final MFFloat range = new MFFloat(0);

    private static NodeTypeInfo _ti;

    /**
     * Graph version of the last validation pass; a new version resets the per-occurrence arrays so
     * a new pass fills them from occurrence 0.
     */
    private int m_graphVersion;
    private final ArrayT<GlobalTransform> m_globalTransforms = new ArrayT<GlobalTransform>();
    private final IntArray m_activeBranches = new IntArray();
    private final ArrayT<RobTransform> m_robs = new ArrayT<RobTransform>();
    {
        m_graphVersion = 0;
    }

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public LOD(Context context) {
        super(context);
    }

    @Override
    protected void whenFieldChanged(Field field) {
        if (field == this.level) {
            super.whenFieldChanged(field);
            getContext().getScene().invalidateGraph();
        }
    }

    @Override
    protected void whenTraversingGeometry(GeometryTraversalState state) {
        // A copy is handed to Pos.posToBas, so the traversal state's own array is left out of the
        // conversion.
        float[] pos = state.getCurrentPos().clone();

        Pos.posToBas(state.getViewPosI(), pos);

        int indexChoice = calcCurrentLevel(pos);

        // A -1 level, which happens when level is empty, selects no branch.
        Node branch = indexChoice >= 0 ? level.getAt(indexChoice) : null;
        if (branch != null)
            branch.traverseGeometry(state);
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state) {

        if (m_graphVersion != state.graphVersion) {

            m_graphVersion = state.graphVersion;

            m_globalTransforms.flush();
            m_activeBranches.flush();
            m_robs.flush();
        }

        // The occurrence number is the slot index in all three arrays. The -1 start means no
        // branch has been chosen yet, so the first update with a valid level always pushes it.
        int occurrence = m_activeBranches.size();
        m_activeBranches.add(-1);

        m_globalTransforms.add(state.getGlobalTransform());

        RobTransform rob = getRenderWorkshop().newTransform();
        m_robs.add(rob);

        enterTraverse();
        try {

            // Registers this occurrence so that update is later called with the same occurrence
            // number.
            state.collectPositionAware(this, occurrence);

            state.pushBrancheable(this, occurrence);

            state.processBranches(rob, level);

            state.popBrancheable();

        } finally {
            exitTraverse();
        }
    }


    @Override
    public void whenRendererChanged() {

        // When enterTraverse0 refuses entry, nothing is done.
        if (!enterTraverse0())
            return;

        try {
            level.whenRendererChanged();
            // The stored renderer transforms belong to the previous renderer and are dropped; the
            // next graph validation creates new ones.
            m_robs.flush();
        } finally {
            exitTraverse();
        }
    }

    @Override
    public void update(Frustum frustum, float[] cameraI, int occurrence) {

        // Computes the view position from this occurrence's stored global transform; the renderer
        // and redraw are touched only when the choice changes.
        float[] pos = m_globalTransforms.getAt(occurrence).getViewPosition(cameraI);
        int choice = calcCurrentLevel(pos);

        if (m_activeBranches.getAt(occurrence) != choice) {

            m_activeBranches.setAt(occurrence, choice);
            m_robs.getAt(occurrence).setWhichChoice(choice);
            setNeedRedraw();
        }
    }

    @Override
    public Node getActiveBranch(int occurrence) {
        // Null for -1 or for an index past the end of level.
        int i = m_activeBranches.getAt(occurrence);
        return i < 0 || i >= level.size() ? null : level.getAt(i);
    }

    @Override
    public int getActiveBranchIndex(int occurrence) {
        return m_activeBranches.getAt(occurrence);
    }


    /**
     * Computes the camera location in object space and its distance from center. The level is the
     * first range entry that exceeds the distance, capped at the last child. Example: ranges 10
     * and 50 with three children give 1 for distance 30 and 2 for distance 60; with two children,
     * 60 gives 1.
     */
    private int calcCurrentLevel(float[] pos) {
        float[] cameraLoc = new float[3];
        Pos.pntZeroToObj(pos, cameraLoc);

        float dist = Vec3f.distance(cameraLoc, center.value());
        FloatArray ranges = range.value();
        int rangeCount = ranges.size();
        // Default when no range exceeds the distance; this is -1 when level and range are both
        // empty.
        int newLevel = Math.min(rangeCount, level.size() - 1);
        for (int i = 0; i < rangeCount; i++) {
            if (dist < ranges.getAt(i)) {
                newLevel = Math.min(newLevel, i);
                break;
            }
        }
        return newLevel;
    }

    @Override
    public Field field(String name) {
        Field result = null;
        String fieldName = null;

        switch (name.length()) {

        case 5:


            // Both five-letter names are told apart by their first character.
            switch (name.charAt(0)) {

            case 'l':

                fieldName = "level";
                result = level;

                break;

            case 'r':

                fieldName = "range";
                result = range;

                break;


            }

            break;

        case 6:

            fieldName = "center";
            result = center;

            break;

        }

        if (fieldName != null && fieldName != name && !fieldName.equals(name)) result = null;
        return result;
    }
}
