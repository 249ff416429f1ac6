/*
 * Node standing for one instance of a prototype, whose type info is a ProtoNodeTypeInfo received
 * through the two-argument constructor. Its per-instance interface fields are attached as extra
 * fields, and on the first initialize the type info clones the prototype body for this instance
 * through createBody, which hands the clones back via attachBody. Geometry traversal and
 * scene-graph validation go to the first body node only, while renderer changes reach every
 * non-null body node.
 */
package com.syrofen.cortonaj3d.core;

public class ProtoInstance extends Node implements WithExtraFields
{
    /**
     * Cast once at construction; a type info of any other class fails here with
     * ClassCastException.
     */
    private final ProtoNodeTypeInfo _ti;

    private Node   [] m_body = null;
    private Field  [] m_fields = null;
    private boolean m_enableBindableAutoBinding = false;

    @Override
    public void initFixedTypeInfo()
    {
        // Dynamic nodes have no fixed fields
    }

    //==============================================================================
    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }

    //==============================================================================
    public ProtoInstance(Context context, NodeTypeInfo ti)
    {
        super(context);
        _ti = (ProtoNodeTypeInfo) ti;
    }

    //==============================================================================
    public final void enableBindableAutoBinding()
    {
        m_enableBindableAutoBinding = true;
    }

    //==============================================================================
    public final boolean isBindableAutoBindingEnabled()
    {
        return m_enableBindableAutoBinding;
    }

    //==============================================================================
    @Override
    protected void whenTraversingGeometry(GeometryTraversalState state)
    {
        if(m_body != null)
        {
            // Wraps the first body node's traversal with this instance pushed, so the traversal
            // state sees the instance as the enclosing node.
            state.pushNode(this);
            m_body[0].whenTraversingGeometry(state);
            state.popNode();
        }
    }

    //==============================================================================
    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        if(m_body != null)
        {
            m_body[0].whenSceneGraphChanged(state);
        }
    }

    //==============================================================================
    @Override
    public void whenRendererChanged()
    {
        defaultRendererChangedHandler();

        if(m_body != null)
        {
            for(int i = 0; i < m_body.length; i++)
            {
                if(m_body[i] != null)
                    m_body[i].whenRendererChanged();
            }
        }
    }

    //==============================================================================
    @Override
    public void initialize()
    {
        // Body cloning happens at most once per instance, is skipped for proxies, and runs before
        // the base initialization.
        if(!wasInitialized() && !isProxy())
            _ti.createBody(this);

        super.initialize();
    }

    //==============================================================================
    final void attachBody(Node []nodes)
    {
        // An empty array is stored as null, so getFirstNode and the traversal methods treat it as
        // no body; the scene graph is marked stale in either case.
        m_body = ((nodes != null) && (nodes.length > 0)) ? nodes : null;
        getContext().getScene().invalidateGraph();
    }

    //==============================================================================
    public final Node getFirstNode() {
        return (m_body != null) ? m_body[0] : null;
    }

    //==============================================================================
    @Override
    public final void attachExtraFields(Field[] fields) {
        m_fields = fields;
    }

    //==============================================================================
    @Override
    public final Field getExtraField(int index) {
        return m_fields[index];
    }

    //==============================================================================
    @Override
    public final int getExtraFieldCount() {
        // Zero when no extra fields were attached, whereas getExtraField has no such null check.
        return (m_fields != null) ? m_fields.length : 0;
    }

    //==============================================================================
    final Field[] getExtraFields() {
        return m_fields;
    }

    //==============================================================================
    @Override
    public Field field(String name) {
        // Resolves the name exactly, through the type info, against this instance's fields.
        return _ti.getFieldExact(this, name);
    }
}
