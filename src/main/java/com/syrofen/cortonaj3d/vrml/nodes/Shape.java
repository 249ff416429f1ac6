/*
 * Keeps a renderer-side shape object in step with two node-valued fields, one for appearance and
 * one for geometry. Field changes update a bit mask that records whether each field holds a usable
 * node, and they mark the node dirty. validateState copies the current values into the renderer
 * object lazily, when scene-graph validation or the renderer's pre-reject callback asks for it.
 * Geometry traversal and the pre-draw callback check the same mask before casting. A renderer
 * change drops the renderer object, and validateState creates it again on next use.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobShapeSite;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

/**
 *  Shape specifies the exact shape definition for an object and its <code>appearance</code>.
 */
public final class Shape extends Node implements RobShapeSite
{
    @Override
    public void initFixedTypeInfo()
    {
        _ti = new NodeTypeInfo(this);
    }

    public final SFNode appearance = new SFNode(3, null);

    public final SFNode geometry = new SFNode(3, null);

    public Shape(Context context)
    {
        super(context);
        // The renderer object is created at once, and setting its site routes the willReject and
        // willDraw callbacks back to this node.
        m_rob = context.getRenderWorkshop().newShape();
        m_rob.setSite(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }

    private RobShape m_rob;

    /**
     * True when the renderer object may not match the fields; only validateState clears it.
     */
    private boolean m_dirty = true;

    private static byte HasAppearance = 0x01;

    private static byte HasGeometry = 0x02;

    private static byte _ColdStart = 0x10;

    /**
     * Holds the HasAppearance and HasGeometry bits; it starts at 0x10 with neither bit set.
     */
    private int m_state = _ColdStart; // initially no appearance and no geometry

    private void whenAppearanceChanged()
    {
        // instanceof is false for null and for nodes of any other type, so the bit is set only
        // when the later cast to Appearance cannot fail.
        if (appearance.getUnwrappedValue() instanceof Appearance)
            m_state |= HasAppearance;
        else
            m_state &= ~HasAppearance;
    }

    private void whenGeometryChanged()
    {
        if (geometry.getUnwrappedValue() instanceof Geometrical)
            m_state |= HasGeometry;
        else
            m_state &= ~HasGeometry;
    }

    @Override
    public void initialize()
    {
        // Derives both bits from the initial field values.
        whenAppearanceChanged();
        whenGeometryChanged();
        super.initialize();
    }

    @Override
    protected void whenFieldChanged(Field field)
    {
        if (field == appearance)
            whenAppearanceChanged();
        else if (field == geometry)
            whenGeometryChanged();
        // Marks dirty for either field; the redraw request is deferred to completeChanges.
        m_dirty = true;
        enqueueCompleteChanges();
    }

    @Override
    protected void completeChanges()
    {
        setNeedRedraw();
    }

    private void validateState()
    {
        if (!m_dirty)
            return;
        m_dirty = false;
        // The renderer object is null after whenRendererChanged, so a new one comes from the
        // current workshop and is re-linked to this node.
        if (m_rob == null)
        {
            m_rob = getRenderWorkshop().newShape();
            m_rob.setSite(this);
        }
        // For example, a state of 0x12 has the geometry bit but not the appearance bit, so the
        // renderer gets a null appearance and the new geometry.
        if ((m_state & HasAppearance) != 0)
        {
            Appearance app = (Appearance)appearance.getUnwrappedValue();
            m_rob.setAppearance(app.getRobThing());
        }
        else
            m_rob.setAppearance(null);
        if ((m_state & HasGeometry) != 0)
        {
            Geometrical geo = (Geometrical)geometry.getUnwrappedValue();
            m_rob.setGeometry(geo.getRobThing());
        }
        else
            m_rob.setGeometry(null);
    }

    /**
     * Composes the geometry and enqueues it for further processing into appropriate lists. Otherwise the geometry is
     * not processed at all.
     */
    @Override
    protected void whenTraversingGeometry(GeometryTraversalState state)
    {

        // The geometry is composed before processing, and this shape is pushed before its geometry
        // so processGeometry sees both on the node stack; the pops undo both pushes.
        if ((m_state & HasGeometry) != 0)
        {
            Node node = geometry.getUnwrappedValue();
            ((Geometrical)node).composeGeometry();
            state.pushNode(this);
            state.pushNode(node);
            state.processGeometry((Geometry)node);
            state.popNode();
            state.popNode();
        }
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        // Forces a full refresh whatever the dirty flag says, then registers the renderer object
        // with the layer being built.
        m_dirty = true;
        whenAppearanceChanged();
        whenGeometryChanged();
        validateState();
        state.robLayer.addShape(m_rob);
    }

    @Override
    public void whenRendererChanged()
    {
        // Returns without work when enterTraverse0 refuses entry; the finally block ensures that
        // exitTraverse pairs with each successful entry.
        if (!enterTraverse0())
            return;
        try
        {
            if (m_rob != null)
            {
                m_rob.setSite(null);
                m_rob = null;
                m_dirty = true;
            }
            // Passes the renderer change down to both child nodes after dropping this node's own
            // renderer object.
            geometry.whenRendererChanged();
            appearance.whenRendererChanged();
        }
        finally
        {
            exitTraverse();
        }
    }

    public void willReject(RobShape shape)
    {
        // Brings the renderer object up to date and composes the geometry before the renderer
        // decides whether to reject the shape.
        validateState();
        if ((m_state & HasGeometry) != 0)
        {
            Node node = geometry.getUnwrappedValue();
            ((Geometrical)node).composeGeometry();
        }
    }

    public void willDraw(RobShape shape)
    {
        // The appearance node validates its own state just before drawing.
        if ((m_state & HasAppearance) != 0)
        {
            Node node = appearance.getUnwrappedValue();
            ((Appearance)node).validateState();
        }
    }

    public Field field(String name)
    {
        Field f = null;
        // The name length acts as a quick filter before the exact comparison; for example,
        // "geometry" has 8 characters. Unknown names return null.
        switch (name.length())
        {
        case 8:
            if (name.equals("geometry"))
                f = geometry;
            break;
        case 10:
            if (name.equals("appearance"))
                f = appearance;
            break;
        }
        return f;
    }

    private static NodeTypeInfo _ti;
}
