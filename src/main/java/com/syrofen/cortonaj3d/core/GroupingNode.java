/*
 * Keeps a grouping node's child list in sync with its event fields: adding or removing children
 * through addChildren and removeChildren changes children and marks the scene graph invalid only
 * when the list changed, and the event fields are emptied later in completeChanges. Each traversal
 * pushes this node on the state's path around its children.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.vrml.fields.MFNode;

/**
 * Base class for nodes that hold a list of children.
 */
public abstract class GroupingNode extends Node {
    public final MFNode addChildren = new MFNode(1);
    public final MFNode removeChildren = new MFNode(1);
    public final MFNode children = new MFNode(3);

    private boolean m_clearEventIns = false;

    public GroupingNode(Context context) {
        super(context);
    }


    @Override
    protected void whenFieldChanged(Field field) {
        if (field == addChildren) {
            m_clearEventIns = true;
            // A positive result means children changed; otherwise the graph stays valid.
            if (children.add(addChildren.value()) > 0) {
                getContext().getScene().invalidateGraph();
            }
        } else if (field == removeChildren) {
            m_clearEventIns = true;
            if (children.remove(removeChildren.value()) > 0) {
                getContext().getScene().invalidateGraph();
            }
        } else if (field == children) {
            getContext().getScene().invalidateGraph();
        }
        // Runs for every field change; completeChanges clears the event fields only when the flag
        // is set.
        enqueueCompleteChanges();
    }

    @Override
    protected void completeChanges() {
        if (m_clearEventIns) {
            m_clearEventIns = false;
            addChildren.value().clear();
            removeChildren.value().clear();
        }
    }

    @Override
    protected void whenTraversingGeometry(GeometryTraversalState state) {
        state.pushNode(this);
        children.traverseGeometry(state);
        state.popNode();
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state) {
        enterTraverse();

        state.pushNode(this);
        try {
            // Cleared before visiting children so they can set it again through
            // markParentAsMouseSensitiveContainer, which marks the last node on the path, this
            // one.
            clearHasMouseSensitiveChild();
            children.whenSceneGraphChanged(state);
        } finally {
            state.popNode();
            exitTraverse();
        }
    }

    @Override
    public void whenRendererChanged() {
        // When entry fails, the children are skipped and exitTraverse is not called.
        if (!enterTraverse0()) {
            return;
        }

        try {
            children.whenRendererChanged();
        } finally {
            exitTraverse();
        }
    }
}
