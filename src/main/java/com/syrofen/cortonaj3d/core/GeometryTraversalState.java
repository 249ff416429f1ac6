package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.PosStack;
import com.syrofen.cortonaj3d.vrml.nodes.Collision;

/**
 * A base class for traversers of the scene graph.
 */
public abstract class GeometryTraversalState {
    private float m_viewPos[] = Pos.makeIdentity();
    private float m_viewPosI[] = Pos.makeIdentity();
    private final PosStack m_posStack = new PosStack();
    private final ArrayT<Node> m_path;
    private final ArrayT<Collision> m_collisionStack;
    private final ArrayT<Collision> m_collisionWinners;
    private final int m_flags;

    /**
     * Enables creation of node path (through {@link #pushNode} and {@link #popNode}).
     */
    protected static final int kNeedPath = 1;

    /**
     * Enables various collision and proximity detection besides picking.
     */
    protected static final int kWillDetectCollisions = 2;

    /**
     * Instructs the {@link GeometryTraversalState} to call {@link #processGeometry}.
     */
    protected static final int kWillPickGeometry = 4;

    protected GeometryTraversalState(int flags) {
        m_flags = flags;
        // Without kNeedPath the path stays null, so getPathCopy and getPath throw instead of
        // returning an empty path.
        m_path = (flags & kNeedPath) != 0 ? new ArrayT<Node>() : null;
        if ((flags & kWillDetectCollisions) != 0) {
            m_collisionStack = new ArrayT<Collision>();
            m_collisionWinners = new ArrayT<Collision>();
        } else {
            m_collisionStack = null;
            m_collisionWinners = null;
        }
    }

    /**
     * This method should be called before the traversal begins.
     */
    protected final void willTraverse() {
        // Both collision arrays are created together, so checking the stack alone also covers the
        // winners.
        if (m_collisionStack != null) {
            m_collisionStack.flush();
            m_collisionWinners.flush();
        }
    }

    /**
     * This method should be called after the traversal finishes.
     */
    protected final void didTraverse() {
        // Winners fire only once the whole traversal is done, and both arrays are then emptied so
        // the next pass starts fresh.
        if (m_collisionStack != null) {
            int count = m_collisionWinners.size();
            for (int i = 0; i < count; i++) {
                m_collisionWinners.getAt(i).fireCollideTime();
            }
            m_collisionStack.flush();
            m_collisionWinners.flush();
        }
    }

    /**
     * Checks whether the traverser will build and keep node path.
     */
    public final boolean needPath() {
        return (m_flags & kNeedPath) != 0;
    }

    /**
     * Checks whether the traverser will process collisions.
     */
    public final boolean isDetectingCollisions() {
        return (m_flags & kWillDetectCollisions) != 0;
    }

    /**
     * Checks whether the traverser {@link #processGeometry handlers can peek actual geometry}.
     */
    public final boolean isPeekingGeometry() {
        return (m_flags & kWillPickGeometry) != 0;
    }

    /**
     * Sets view position.
     * The method copies data from viewPos.
     * @param viewPos view position
     */
    public final void setViewPos(float[] viewPos) {
        // Exactly 12 floats are copied into the existing array; a shorter source throws, and extra
        // elements are ignored.
        System.arraycopy(viewPos, 0, m_viewPos, 0, 12);
        // The inverse is recomputed on every call so that getViewPosI always matches getViewPos.
        Pos.invert(m_viewPos, m_viewPosI);
    }


    /**
     * Adds node to the current path.
     * Does nothing if the internal traverser is not {@link #kNeedPath need path}.
     * @param node a node
     */
    public final void pushNode(Node node) {
        if (m_path != null) {
            m_path.add(node);
        }
    }

    /**
     * Removes the last node from the current path.
     * Does nothing if internal traverser is not {@link #kNeedPath need path}.
     */
    public final void popNode() {
        if (m_path != null) {
            m_path.popBack();
        }
    }

    /**
     * Pushes the specified {@link com.syrofen.cortonaj3d.vrml.nodes.Collision} on the collision stack.
     * Does nothing if collisions are not {@link #isDetectingCollisions detected}.
     * @param node collision node
     */
    public final void pushCollision(Collision node) {
        if (m_collisionStack != null) {
            m_collisionStack.add(node);
        }
    }

    /**
     * Removes the last {@link com.syrofen.cortonaj3d.vrml.nodes.Collision} from the collision stack.
     * Does nothing if collisions are not {@link #isDetectingCollisions detected}.
     */
    public final void popCollision() {
        if (m_collisionStack != null) {
            m_collisionStack.popBack();
        }
    }

    /**
     * Pushes the node on the current path, pushes transform on both position and shape transform stacks.
     * The method combines {@link #pushNode} and {@link #pushTransform}.
     * @param node a node
     * @param pos local position
     */
    public final void pushPositionableNode(Node node, float[] pos) {
        // The node goes on the path first and the transform is pushed after, and
        // popPositionableNode undoes these steps in the reverse order.
        if (m_path != null) {
            m_path.add(node);
        }

        m_posStack.push(pos);
        pushTransform(pos);
    }

    /**
     * Pops position from the both position and shape transform stacks and removes the last node from the current path.
     * The method combines {@link #popTransform} and {@link #popNode}.
     */
    public final void popPositionableNode() {
        // The shape transform is popped before the position stack, the reverse of the push order.
        popTransform();
        m_posStack.pop();
        if (m_path != null) {
            m_path.popBack();
        }
    }

    /**
     * Makes copy of the current path.
     * The method involves type casts because it is not possible to create array of generic types.
     * @return a copy of the current path
     */
    public final Node[] getPathCopy() {
        // Callable only with kNeedPath; otherwise m_path is null.
        return m_path.toArray(Node.class);
    }

    /**
     * Rewrites specified array to have the current path.
     * @param value variable to store the path
     */
    public final void getPath(ArrayT<Node> value) {
        value.assign(m_path);
    }

    /**
     * Returns position in the current local coordinate system.
     * @return position
     */
    public final float[] getCurrentPos() {
        return m_posStack.top();
    }

    /**
     * Returns view position.
     * @return view position
     */
    public final float[] getViewPos() {
        // The internal array itself is returned, so callers must not change it.
        return m_viewPos;
    }

    /**
     * Returns inverted view position.
     * @return inverted view position
     */
    public final float[] getViewPosI() {
        return m_viewPosI;
    }


    /**
     * Stores the current collision stack as the collision winners, or clears the winners if the stack is empty.
     */
    protected final void storeCollisionWinners() {
        // Without kWillDetectCollisions the winners array is null too, so this throws; only call
        // it when collisions are being detected.
        if (m_collisionStack == null || m_collisionStack.isEmpty()) {
            m_collisionWinners.flush();
        } else {
            // The winners are overwritten rather than merged, so the last call before didTraverse
            // decides which nodes fire.
            m_collisionWinners.assign(m_collisionStack);
        }
    }


    /**
     * Determines whether the node should be excluded from the traversal.
     * @param node a node
     * @return {@code true} if the node excluded from the traversal
     */
    protected abstract boolean isSkippedNode(Node node);

    /**
     * Adds specified position to shape transform stack.
     * @param pos position
     */
    protected abstract void pushTransform(float[] pos);

    /**
     * Removes position from the shape transform stack.
     */
    protected abstract void popTransform();

    /**
     * Handles encountered geometry behavior.
     * @param geometry geometry
     */
    public abstract void processGeometry(Geometry geometry);
    
    
}
