package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Branchable;
import com.syrofen.cortonaj3d.core.behaviours.Positionable;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;

/**
 * Represents total transform of all {@link com.syrofen.cortonaj3d.core.behaviours.Positionable positionable}
 * nodes on path from the scene root to a specific node.
 */
public final class GlobalTransform {
    private final Positionable m_positionables[];
    private final Branchable m_branchables[];
    private final int m_choices[];
    private final int m_viewPosDependent;

    /**
     * The constructor takes subsets of {@link GraphValidatorState GraphValidator's state}.
     * @param positionables list of parent {@link com.syrofen.cortonaj3d.core.behaviours.Positionable positionables}
     * @param branchables list of parent {@link com.syrofen.cortonaj3d.core.behaviours.Branchable branchables}
     * @param choices current state of branchables
     */
    public GlobalTransform(ArrayT<Positionable> positionables, ArrayT<Branchable> branchables, IntArray choices) {
        // Empty inputs are stored as null so that later loops can skip them with a single null
        // check.
        m_positionables = !positionables.isEmpty() ? positionables.toArray(Positionable.class) : null;
        m_branchables = !branchables.isEmpty() ? branchables.toArray(Branchable.class) : null;
        // The choices hold two ints for each branchable: the occurrence, then the branch index.
        m_choices = !choices.isEmpty() ? choices.toArray() : null;

        int viewPosDependent = -1;
        if (m_positionables != null) {
            // Scans from the end and stops at the first hit, so the deepest view-dependent
            // positionable is recorded.
            for (int i = m_positionables.length; --i >= 0 && viewPosDependent < 0;) {
                if (m_positionables[i].isViewPositionDependent()) {
                    viewPosDependent = i;
                }
            }
        }
        m_viewPosDependent = viewPosDependent;
    }

    /**
     * Evaluates this transform.
     * Checks whether current states of parent {@link Branchable branchables} match their states inside this transform.
     * @return {@code true} in case of match
     */
    public boolean isActiveBranch() {
        if (m_branchables != null) {
            for (int i = 0; i != m_branchables.length; i++) {
                // Each branchable is asked for its active branch at the stored occurrence, and the
                // answer is compared with the recorded branch index.
                if (m_branchables[i].getActiveBranchIndex(m_choices[i * 2]) != m_choices[i * 2 + 1]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns local position of the parent {@link Node} in the current camera space.
     * @param cameraI inverted position of the current camera.
     * @return position in the camera space
     */
    public float[] getViewPosition(float[] cameraI) {
        return getPosition(cameraI, cameraI);
    }

    /**
     * Returns parent {@link Node} position in {@code initialPos} space.
     * @param initialPos initial position, used as a base for transformations
     * @param cameraI inverted position of the current camera.
     * @return position in {@code initialPos} space
     */
    public float[] getPosition(float[] initialPos, float[] cameraI) {
        if (m_positionables == null) {
            // A copy is returned even with no positionables, so callers never get back the array
            // they passed in.
            return initialPos.clone();
        }
        
        // Two buffers are used in turn, indexed by i & 1; with 3 positionables the result ends up
        // in pos[1].
        float[][] pos = new float[][] { initialPos.clone(), new float[12] };
        float[] p = new float[12];

        int i;
        if (m_viewPosDependent < 0) {
            float[] ignoredPos = Pos.identity;
            for (i = 0; i < m_positionables.length; i++) {
                // When no positionable depends on the view, each one receives the identity as its
                // camera position.
                m_positionables[i].getPosition(ignoredPos, p);
                Pos.posToBas(pos[i & 1], p, pos[(i + 1) & 1]);
            }
        } else {
            float[][] inCam = new float[][] { cameraI.clone(), new float[12] };
            for (i = 0; i < m_positionables.length; i++) {
                m_positionables[i].getPosition(inCam[i & 1], p);
                // The camera is carried only down to the deepest view-dependent positionable; the
                // camera space is not needed below it.
                if (i < m_viewPosDependent) {
                    Pos.posToBas(inCam[i & 1], p, inCam[(i + 1) & 1]);
                }
                Pos.posToBas(pos[i & 1], p, pos[(i + 1) & 1]);
            }
        }

        // After the loop, i equals the length, so i & 1 picks the buffer that was written last.
        return pos[i & 1];
    }
}
