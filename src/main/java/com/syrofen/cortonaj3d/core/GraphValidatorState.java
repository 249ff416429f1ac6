package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.behaviours.Branchable;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.behaviours.Positionable;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.nodes.Collision;
import com.syrofen.cortonaj3d.vrml.nodes.Panel;
import com.syrofen.cortonaj3d.vrml.nodes.ViewportSensor;

/**
 * Gathers everything regarding the structure of the scene graph in one place.
 */
public final class GraphValidatorState {
    /**
     * Graph version corresponding to this validator state.
     */
    public final int graphVersion;

    /**
     * Scene that this validator handles the graph of.
     */
    public final Scene scene;

    /**
     * Layer that this validator is intended to be used with.
     */
    public final Layer layer;

    /**
     * Parent validator (if any).
     * {@code null} represents scene scope.
     */
    public final GraphValidatorState parent;

    /**
     * RobThing that is being processed.
     */
    public final RobLayer robLayer;

    private GlobalTransform m_currentGlobalTransform = null;
    private final ArrayT<Positionable> m_positionables = new ArrayT<Positionable>();
    private final ArrayT<Branchable> m_branchables = new ArrayT<Branchable>();
    private final IntArray m_choices = new IntArray();
    private final ArrayT<Node> m_path = new ArrayT<Node>();

    public GraphValidatorState(int graphVersion, Scene scene) {
        this.graphVersion = graphVersion;
        this.scene = scene;
        this.layer = scene.getLayer();
        this.parent = null;
        this.robLayer = layer.getRobThing();
    }

    public GraphValidatorState(GraphValidatorState parent, Layer layer) {
        this.graphVersion = parent.graphVersion;
        this.scene = parent.scene;
        this.layer = layer;
        this.parent = parent;
        this.robLayer = layer.getRobThing();
    }

    /**
     * Checks whether RobThing that is being traversed is scene root RobThing.
     * @return {@code true} if this validator is validating scene graph
     */
    public boolean isSceneScope() {
        return parent == null;
    }

    public void pushNode(Node node) {
        m_path.add(node);
    }

    public void popNode() {
        m_path.popBack();
    }

    public Node[] getPathCopy() {
        // Element 0 is left out of the copy; a path of 0 or 1 nodes gives null instead of an empty
        // array.
        return m_path.size() <= 1 ? null : m_path.toArray(Node.class, 1, -1);
    }

    public Node getParentNode() {
        int upperBound = m_path.size() - 1;
        // Null when the path is empty.
        return (upperBound >= 0) ? m_path.getAt(upperBound) : null;
    }

    public void markParentAsMouseSensitiveContainer() {
        int upperBound = m_path.size() - 1;
        if (upperBound >= 0) {
            m_path.getAt(upperBound).setHasMouseSensitiveChild();
        }

        // The scene is marked even when there is no parent node on the path.
        scene.markAsMouseSensitiveContainer();
    }

    public void pushPositionable(Positionable p) {
        m_positionables.add(p);
        // Any change to a stack drops the cached GlobalTransform so that the next get builds a new
        // one.
        m_currentGlobalTransform = null;
    }

    public void popPositionable() {
        m_positionables.popBack();
        m_currentGlobalTransform = null;
    }

    public void pushBrancheable(Branchable b, int occurrence) {
        m_branchables.add(b);
        // Adds an (occurrence, branch index) pair, with the branch index starting at 0, which is
        // the layout GlobalTransform reads.
        m_choices.add(occurrence);
        m_choices.add(0);
        m_currentGlobalTransform = null;
    }

    public void popBrancheable() {
        m_branchables.popBack();
        // Two pops are needed to remove the whole pair that pushBrancheable added.
        m_choices.popBack();
        m_choices.popBack();
        m_currentGlobalTransform = null;
    }

    public void nextBranch() {
        // Advances the branch index of the innermost branchable; this requires at least one pushed
        // branchable.
        int back = m_choices.size() - 1;
        int n = m_choices.getAt(back);
        m_choices.setAt(back, n + 1);
        m_currentGlobalTransform = null;
    }

    public GlobalTransform getGlobalTransform() {
        if (m_currentGlobalTransform == null) {
            // GlobalTransform copies the stacks into arrays, so the cached instance keeps its
            // values after later pushes.
            m_currentGlobalTransform = new GlobalTransform(m_positionables, m_branchables, m_choices);
        }
        return m_currentGlobalTransform;
    }

    /**
     * Collects {@link PositionAware} object regarding parent nodes and current global transform
     * @param item an object aware of position it is used at
     * @param occurrence occurrence count of the collected item
     */
    public void collectPositionAware(PositionAware item, int occurrence) {
        layer.collect(item, occurrence);
    }

    public void collectBindable(Bindable bindable) {
        layer.collect(bindable);
    }

    public void collectCollision(Collision collision) {
        layer.collect(collision);
    }

    public void collectPanel(Panel panel) {
        layer.collect(panel, m_path);
    }

    /**
     * Handles behaviour of nodes that can branch
     * @param rob RobThing providing info about transformation path and branches
     * @param choices node's multi-field representing branches
     */
    public void processBranches(RobTransform rob, MFNode choices) {
        int count = choices.size();
        if (count > 0) {
            robLayer.pushTransform(rob);
            for (int i = 0; i < count; i++) {
                Node n = choices.getAt(i);
                if (n != null) {
                    // The renderer choice is set only for non-null children, but nextBranch runs
                    // for every index so that branch numbers stay aligned with i.
                    robLayer.setChoice(i);
                    n.whenSceneGraphChanged(this);
                }
                nextBranch();
            }
            robLayer.popTransform();
        }
    }

    public void collectViewportSensor(ViewportSensor sensor) {
        scene.collectViewportSensor(sensor);
    }


    public void process(SFNode field) {
        Node n = field.value();
        if (n != null) {
            n.whenSceneGraphChanged(this);
        }
    }

    public void process(MFNode field) {
        for (int i = 0, count = field.size(); i < count; i++) {
            Node n = field.getAt(i);
            if (n != null) {
                n.whenSceneGraphChanged(this);
            }
        }
    }
}
