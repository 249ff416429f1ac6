package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.nodes.Collision;
import com.syrofen.cortonaj3d.vrml.nodes.Panel;

/**
 * Layer - base class of any renderable (3D or 2D) layer of scene. Layer is a root of the
 * sub-tree of scene graph produced by results of processing 3d layer nodes: Layer3D, Group,
 * Viewport, LOD, etc.
 */
public abstract class Layer extends GroupingNode
{
    /**
     * Parallel to m_positionAwareOccurrences: entry i of each list describes the same collected
     * item, so both must always be added, flushed and cleared together.
     */
    private final ArrayT<PositionAware> m_positionAwares = new ArrayT<>();
    private final IntArray m_positionAwareOccurrences = new IntArray();
    private final ArrayT<Layer> m_layers = new ArrayT<>();
    private final ArrayT<Node[]> m_panels = new ArrayT<>();
    /**
     * One lazily created stack per bindable type; the type value indexes this array directly, so
     * valid types are 0 to 4.
     */
    private final BindableStack[] m_bindableStacks = new BindableStack[5];
    // graph validation
    private int m_layerVersion = 0;
    // renderer-specific object
    private RobLayer m_rob;

    public Layer(Context context)
    {
        super(context);
        RenderKit workshop = context.getRenderWorkshop();
        // The renderer object is created eagerly here, but may later be dropped and recreated on
        // demand by getRobThing().
        m_rob = workshop.newLayer3D();
    }

    @Override
    public void whenRendererChanged()
    {
        // Drops the object built by the old renderer; getRobThing() creates a replacement from the
        // current render workshop on next access.
        m_rob = null;
        super.whenRendererChanged();
    }

    // ------------------------------------------------------------------------------------------
    // Renderable object access
    // ------------------------------------------------------------------------------------------

    public final RobLayer getRobThing()
    {
        if (m_rob == null)
        {
            m_rob = getRenderWorkshop().newLayer3D();
        }
        return m_rob;
    }

    // ------------------------------------------------------------------------------------------
    // Layer basics
    // ------------------------------------------------------------------------------------------

    /**
     * Clear layer contents. This is reset all layer contents to empty state but not delete all
     * arrays. For example, if you clear LOD - children will be removed, switch children level,
     * range and center will remain.
     *
     * @param deep clear sub-layers as well
     */
    public void clearLayer(boolean deep)
    {
        // Clear layer content
        children.clear();
        // Stacks are emptied but kept in the array, so later getBindableStack() calls return the
        // same instances.
        for (int i = 0; i < m_bindableStacks.length; i++)
        {
            BindableStack stack = m_bindableStacks[i];
            if (stack != null)
            {
                stack.clear();
            }
        }
        m_positionAwares.clear();
        m_positionAwareOccurrences.clear();
        // check sub-layers
        if (deep)
        {
            // Sub-layers are cleared before the list is dropped; otherwise a deep clear would lose
            // the only references to them first.
            for (int i = 0; i < m_layers.size(); i++)
            {
                m_layers.getAt(i).clearLayer(true);
            }
        }
        m_layers.clear();
        m_panels.clear();
    }

    // ------------------------------------------------------------------------------------------
    // Bindable nodes
    // ------------------------------------------------------------------------------------------

    public final BindableStack getBindableStack(int type)
    {
        // Throws ArrayIndexOutOfBoundsException for a type outside 0 to 4.
        BindableStack stack = m_bindableStacks[type];
        if (stack == null)
        {
            stack = new BindableStack(type);
            m_bindableStacks[type] = stack;
        }
        return stack;
    }

    public final Bindable getBoundNode(int type)
    {
        BindableStack stack = m_bindableStacks[type];
        return stack == null ? null : stack.getBound();
    }

    /**
     * Returns true only when the field holds a Bindable of exactly the requested type; an empty
     * field, a non-bindable node or another type yields false with nothing collected.
     */
    protected boolean collectBindable(SFNode field, int type)
    {
        boolean success = false;
        Node node = field.getUnwrappedValue();
        if (node != null)
        {
            try
            {
                // A node that is not Bindable fails this cast, and the exception is swallowed so
                // it counts as not collected.
                final Bindable bindable = (Bindable) node;
                if (bindable.getBindableType() == type)
                {
                    collect(bindable);
                    success = true;
                }
            }
            catch (ClassCastException ignore)
            {
            }
        }
        return success;
    }

    final void collect(Bindable bindable)
    {
        BindableStack stack = getBindableStack(bindable.getBindableType());
        if (stack != null)
        {
            stack.collect(bindable);
        }
    }

    // ------------------------------------------------------------------------------------------
    // PositionAware nodes
    // ------------------------------------------------------------------------------------------

    final void collect(PositionAware item, int occurrence)
    {
        m_positionAwares.add(item);
        m_positionAwareOccurrences.add(occurrence);
    }

    // ------------------------------------------------------------------------------------------
    // Layers
    // ------------------------------------------------------------------------------------------

    final void collect(Layer layer)
    {
        m_layers.add(layer);
    }

    // ------------------------------------------------------------------------------------------
    // Panels
    // ------------------------------------------------------------------------------------------

    final void collect(final Panel panel, final ArrayT<Node> path)
    {
        // The stored array is the traversal path followed by the panel itself; e.g. a path of 3
        // nodes gives a 4 element array with the panel last.
        Node[] nodes = new Node[path.size() + 1];
        path.toArray(nodes);
        nodes[path.size()] = panel;
        m_panels.add(nodes);
    }

    // ------------------------------------------------------------------------------------------
    // Collision
    // ------------------------------------------------------------------------------------------

    protected abstract void collect(Collision collision);

    public abstract boolean needCollisionDetection();

    public abstract boolean hasCollisionNodes();

    // ------------------------------------------------------------------------------------------
    // Layer traversal implementation
    // ------------------------------------------------------------------------------------------

    final ArrayT<Node[]> getPanels()
    {
        return m_panels;
    }

    /**
     * Geometry of a layer is entered only through this method, since whenTraversingGeometry is
     * deliberately a no-op for layers.
     */
    public void traverseLayerGeometry(GeometryTraversalState state)
    {
        // Skip this node and sub-tree if the state marks it as skipped
        if (state.isSkippedNode(this))
        {
            return;
        }
        super.whenTraversingGeometry(state);
    }

    protected final void whenTraversingGeometry(GeometryTraversalState state)
    {
        // layers are traversed through traverseLayerGeometry()
    }

    /**
     * Registration with the renderer and scene happens on every pass; the sub-tree is re-collected
     * only once per graph version, so a layer reached twice in the same version is not collected
     * twice into its parent.
     */
    protected void whenSceneGraphChanged(final GraphValidatorState state)
    {
        // Add ourself to the scene render list
        state.robLayer.addLayer(getRobThing());
        // Call layer collection
        state.scene.addLayer(this, state.getPathCopy());
        // check if graph need re-validation
        if (m_layerVersion != state.graphVersion)
        {
            // collect this in parent
            state.layer.collect(this);
            // Re-collect objects
            validateGraph(new GraphValidatorState(state, this));
        }
        else
        {
            // This should never happen
            checkNotInTraverse();
        }
    }

    protected abstract void willValidateGraph(final GraphValidatorState state);

    protected abstract void didValidateGraph(final GraphValidatorState state);

    /**
     * Order matters: the version is stamped first, lists are flushed, stacks open collection,
     * subclasses and children then collect into this layer, and stacks close with the current
     * timestamp only after all children have reported.
     */
    public final void validateGraph(GraphValidatorState state)
    {
        // Notify about new graph version this layer was validated for
        m_layerVersion = state.graphVersion;
        // Clear lists created on previous stage
        m_positionAwares.flush();
        m_positionAwareOccurrences.flush();
        m_layers.flush();
        m_panels.flush();
        for (int i = 0; i < m_bindableStacks.length; i++)
        {
            BindableStack stack = m_bindableStacks[i];
            if (stack != null)
            {
                stack.beginCollect();
            }
        }
        // Implement custom logic is subclasses
        willValidateGraph(state);
        // Descent down to the scene graph
        super.whenSceneGraphChanged(state);
        // Implement custom logic is subclasses
        didValidateGraph(state);
        // Finish processing of bindable nodes
        double timestamp = getContext().getTimestamp();
        for (int i = 0; i < m_bindableStacks.length; i++)
        {
            BindableStack stack = m_bindableStacks[i];
            if (stack != null)
            {
                stack.endCollect(timestamp);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Per frame processing
    // ------------------------------------------------------------------------------------------

    protected final void processPositionAwares(Frustum frustum)
    {
        float[] cameraI = getCameraPositionI();
        int count = m_positionAwares.size();
        for (int i = 0; i < count; i++)
        {
            PositionAware p = m_positionAwares.getAt(i);
            // The occurrence passed is the one recorded at the same index when the item was
            // collected.
            p.update(frustum, cameraI, m_positionAwareOccurrences.getAt(i));
        }
    }

    /**
     * Returns a bit mask with bit i set for every bindable type i whose stack changed; e.g.
     * changes in types 0 and 2 give 5.
     */
    public int processBindables()
    {
        int mask = 0;
        for (int i = 0; i < m_bindableStacks.length; i++)
        {
            BindableStack stack = m_bindableStacks[i];
            if (stack != null && stack.wasChanged())
            {
                mask |= 1 << i;
                whenBindableStackChanged(i, stack);
            }
        }
        return mask;
    }

    public abstract void whenBindableStackChanged(final int type, BindableStack stack);

    // ------------------------------------------------------------------------------------------
    // Rendering parameters helpers
    // ------------------------------------------------------------------------------------------

    /**
     * Get current navigation position.
     *
     * @return the navigation position
     */
    public abstract float[] navigationPosition();

    public abstract void invalidateCameraPosition();

    /**
     * Get current camera position.
     *
     * @return the camera position
     */
    public abstract float[] getCameraPosition();

    /**
     * Get current camera position with forward inheritance.
     *
     * @return the camera position
     */
    public abstract float[] getCameraPositionI();

    /**
     * Sets the camera position.
     *
     * @param position the new camera position
     */
    public abstract void setCameraPosition(float[] position);

    /**
     * Gets the frustum.
     *
     * @return the frustum
     */
    public abstract Frustum getFrustum();

    /**
     * Gets the frustum.
     *
     * @param view the view
     * @return the frustum
     */
    public abstract Frustum getFrustum(View view);

    /**
     * Gets the frustum.
     *
     * @param view the view
     * @param path the path
     * @return the frustum
     */
    public abstract Frustum getFrustum(View view, Node[] path);

    public abstract boolean getPointingRay(View view, int x, int y, float[] rayOrigin, float[] rayDirection);

    public abstract boolean getPointingRay(Node[] path, View view, int x, int y, boolean checkOnly, float[] rayOrigin, float[] rayDirection);

    public abstract boolean isOpaque();

    public abstract boolean isPickerDisabled();

    public abstract float getLayerWidth();

    public abstract float getLayerHeight();
}
