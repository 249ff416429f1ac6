/*
 * Holds an ordered list of scene-graph nodes as a multi-valued field, reachable both through
 * internal Node methods and through the public api.Node methods, which cast and delegate to the
 * internal ones. Each mutator resolves topmost(), edits that instance's list, calls
 * whenValueChanged on it and then calls invalidateNamedNodes on the receiving instance. Readers
 * use this instance's own list. attachValue makes two fields share one list by reference. Renderer
 * changes and geometry traversal are passed on to each non-null child in index order.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.api.NodeMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.ArrayT;

/**
 * Corresponds to MFNode field type.
 */
public class MFNode extends MField implements NodeMField
{
    /**
     * Backing list. Null entries can be stored; traversal, name lookup and the renderer callback
     * skip them, and stringize prints them as NULL.
     */
    private ArrayT<Node> m_value = new ArrayT<Node>();
    
    public MFNode(int category)
    {
        super(category);
    }
    
    /**
     * The nodes are assigned into the empty list that the field initializer already created.
     */
    public MFNode(int category, Node... value)
    {
        super(category);
        
        m_value.assign(value);
    }

  
    /**
     * Keeps the passed list itself as backing store, so later edits to the caller's ArrayT change
     * this field too.
     */
    public MFNode(int category, ArrayT<Node> value)
    {
        super(category);
        
        m_value = value;
    }
    
    @Override
    public final int getType()
    {
        // Type code that assign compares against before it treats another Field as an MFNode.
        return 15;
    }

    @Override
    public final int size()
    {
        return m_value.size();
    }

    @Override
    public final void resize(int value)
    {
        // The write goes to the topmost() instance, which need not be this one. The change
        // notification comes after the write, so listeners see the new size.
        MFNode target = (MFNode) topmost();
        target.m_value.resize(value);
        target.whenValueChanged();
        invalidateNamedNodes();
    }

    @Override
    public final void clear()
    {
        MFNode target = (MFNode) topmost();
        target.m_value.clear();
        target.whenValueChanged();
        invalidateNamedNodes();
    }

    public final void setAt(int index, Node value)
    {
        MFNode target = (MFNode) topmost();
        target.m_value.setAt(index, value);
        target.whenValueChanged();
        invalidateNamedNodes();
    }

    public final Node getAt(int index)
    {
        // Reads this instance's own list, which may differ from the list that mutators write to
        // unless the two are shared through attachValue.
        return m_value.getAt(index);
    }
    
    public final Node getUnwrappedItem(int index)
    {
        Node item = m_value.getAt(index);
        // Null entries stay null; otherwise the node returned by unwrapProtos is given instead of
        // the stored one.
        return item != null ? item.unwrapProtos() : null;
    }
    
    public final void add(Node item)
    {
        MFNode target = (MFNode) topmost();
        // Appends without filtering nulls or duplicates, unlike add(ArrayT).
        target.m_value.add(item);
        target.whenValueChanged();
        invalidateNamedNodes();
    }
    
    public final void insert(int index, Node item)
    {
        MFNode target = (MFNode) topmost();
        target.m_value.insertAt(index, item);
        target.whenValueChanged();
        invalidateNamedNodes();
    }
    
    public final boolean remove(Node item)
    {
        MFNode target = (MFNode) topmost();
        // Null is never searched for. The event fires only when ArrayT.remove reports a removal,
        // so a miss returns false with no notification.
        if (item != null && target.m_value.remove(item))
        {
            target.whenValueChanged();
            invalidateNamedNodes();
            
            return true;
        }
        
        return false;
    }
    
    public final void removeAt(int index)
    {
        MFNode target = (MFNode) topmost();
        // The field stays silent when fastRemoveAt reports false.
        if (target.m_value.fastRemoveAt(index))
        {
            target.whenValueChanged();
            invalidateNamedNodes();
        }
    }

    public final int add(ArrayT<Node> items)
    {
        MFNode target = (MFNode) topmost();
        // Size before merging. The difference afterwards is both the change test and the return
        // value. Example: list {A,B} and items {B,null,C,C}: B is present, null is skipped, the
        // first C is added and the second C is then present. Size goes from 2 to 3, so the method
        // returns 1.
        final int count = target.m_value.size();
        for (int i = 0; i < items.size(); i++)
        {
            Node node = items.getAt(i);
            if (node != null && !target.m_value.contains(node))
            {
                target.m_value.add(node);
            }
        }
        
        if (count != target.m_value.size())
        {
            target.whenValueChanged();
            invalidateNamedNodes();
        }
        return target.m_value.size() - count;
    }
    
    public final int remove(ArrayT<Node> items)
    {
        MFNode target = (MFNode) topmost();
        // Null items are skipped. The return counts entries actually dropped: {A,B,C} minus {B,D}
        // returns 3 - 2 = 1. No event fires when the size is unchanged.
        final int count = target.m_value.size();
        for (int i = 0; i < items.size(); i++)
        {
            Node node = items.getAt(i);
            if (node != null)
            {
                target.m_value.remove(node);
            }
        }
        
        if (count != target.m_value.size())
        {
            target.whenValueChanged();
            invalidateNamedNodes();
        }
        return count - target.m_value.size();
    }

    public final boolean contains(Node item)
    {
        return m_value.contains(item);
    }

    @Override
    public final void assign(Field field)
    {
        // A field with a different type code is ignored, so a mismatched assign changes nothing
        // and sends no notification.
        if (field.getType() == 15)
        {
            MFNode target = (MFNode) topmost();
            target.m_value.assign(((MFNode)field).m_value);
            target.whenValueChanged();
            invalidateNamedNodes();
        }
    }

    @Override
    public final Field makeCopy()
    {
        // The copy keeps the category and gets a new ArrayT built from the current items, not this
        // list object.
        return new MFNode(getCategory(), new ArrayT<Node>(m_value));
    }
    
    @Override
    protected final Field makeProtoField()
    {
        // Same as makeCopy, but it produces a ProtoMFNode.
        return new ProtoMFNode(getCategory(), new ArrayT<Node>(m_value));
    }

    public final ArrayT<Node> value()
    {
        // Returns the live backing list. Edits made through it bypass whenValueChanged and
        // invalidateNamedNodes.
        return m_value;
    }
    
    public final ArrayT<Node> copyValue()
    {
        return new ArrayT<Node>(m_value);
    }

    public final void setValue(Node[] nodes)
    {
        MFNode target = (MFNode) topmost();
        target.m_value.assign(nodes);
        target.whenValueChanged();
        invalidateNamedNodes();
    }

    public final void setValue(ArrayT<Node> nodes)
    {
        MFNode target = (MFNode) topmost();
        target.m_value.assign(nodes);
        target.whenValueChanged();
        invalidateNamedNodes();
    }

    protected final void attachValue(MFNode value)
    {
        // Shares the other field's list object, so writes through either field are seen by both.
        m_value = value.m_value;
    }

    @Override
    public final Object getOpaqueValue()
    {
        return new ArrayT<Node>(m_value);
    }

    @Override
    public final void setOpaqueValue(Object obj)
    {
        // Replaces this instance's list, not the topmost one's. obj must be an ArrayT, such as the
        // one getOpaqueValue returns, or the cast throws ClassCastException.
        m_value = (ArrayT<Node>)obj;
        whenValueChanged();
        invalidateNamedNodes();
    }

    @Override
    public final void readValue(FieldValueProvider provider)
    {
        // Fills this instance's list in place from the provider, then notifies.
        provider.getNodeArray(m_value);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level)
    {
        int count =  m_value.size();
        // Brackets are left out only for exactly one node. Zero nodes print as [] and several
        // print as [ ... ].
        if (count != 1)
        {
            buffer.append('[');
        }

        if (!m_value.isEmpty())
        {
            buffer.append('\n');
            // Each entry is preceded by level tabs and printed one level deeper. Newlines after
            // entries appear only when there are several, so a lone node follows the single
            // opening newline.
            for (int i = 0; i < count; i++)
            {
                for (int j = 0; j < level; j++)
                {
                    buffer.append('\t');
                }
                Node node = m_value.getAt(i);
                if (node != null)
                {
                    node.stringize(buffer, level + 1, false);
                }
                else
                {
                    buffer.append("NULL");
                }

                if (count > 1)
                {
                    buffer.append('\n');
                }
            }
        }
        if (count !=  1 )
        {
            buffer.append(']');
        }
    }

    public final void whenSceneGraphChanged(GraphValidatorState state)
    {
        // Hands the whole field to the validator state rather than visiting the children here.
        state.process(this);
    }

    public final void whenRendererChanged()
    {
        // Passes the renderer change to each non-null child in index order.
        int count = m_value.size();
        for (int i = 0; i < count; i++)
        {
            Node n = m_value.getAt(i);
            if (n != null)
            {
                n.whenRendererChanged();
            }
        }
    }

    public final void traverseGeometry(GeometryTraversalState state)
    {
        // Visits the children in index order with the same traversal state, so their geometry is
        // gathered in list order.
        int count = m_value.size();
        for (int i = 0; i < count; i++)
        {
            Node n = m_value.getAt(i);
            if (n != null)
            {
                n.traverseGeometry(state);
            }
        }
    }
    
    private void checkIndex(int index)
    {
        if (index < 0 || index >= m_value.size())
            throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * Returns native array containing all values. Any modifications to array
     * doesn't affect to this object.
     */
    @Override
    public final com.syrofen.cortonaj3d.core.api.Node[] getValue()
    {
        // The element class is the api Node type, so callers get an api.Node[] although the list
        // holds internal nodes.
        return m_value.toArray(com.syrofen.cortonaj3d.core.api.Node.class);
    }

    /**
     * Assigns nodes from a native array to this object. Any modifications to
     * passed array after assigning won't affect this object.
     * 
     * @param value
     *            passed value, if null then {@code clear()} method will be
     *            called
     */
    @Override
    public final void setValue(com.syrofen.cortonaj3d.core.api.Node[] value)
    {
        if (value != null)
        {
            // Resizes the topmost list to the array length and then overwrites every slot. Each
            // element is cast to the internal Node type, so elements must be internal Node
            // instances.
            MFNode target = (MFNode) topmost();
            ArrayT<Node> items = target.m_value;
            final int count = value.length;
            items.resize(count);
            for (int i = 0; i < count; i++)
                items.setAt(i, (Node) value[i]);
            target.whenValueChanged();
            invalidateNamedNodes();
        }
        else
            clear();
    }

    /**
     * Returns number of items in this field.
     */
    @Override
    public final int getCount()
    {
        return m_value.size();
    }

    /**
     * Returns native array containing all items.
     */
    @Override
    public final com.syrofen.cortonaj3d.core.api.Node[] toArray()
    {
        return m_value.toArray(com.syrofen.cortonaj3d.core.api.Node.class);
    }

    /**
     * Returns an item at a specified index.
     * 
     * @param index
     *            item's index
     */
    @Override
    public final com.syrofen.cortonaj3d.core.api.Node getItem(int index)
    {
        return m_value.getAt(index);
    }
    
    /**
     * Returns node with a given name. 
     */
    @Override
    public final com.syrofen.cortonaj3d.core.api.Node getItem(String name)
    {
        // Linear scan that returns the first non-null node whose getName equals name, or null if
        // none matches. name is the receiver of equals, so it must be non-null whenever a non-null
        // node is present.
        for (int i = 0; i < m_value.size(); i++)
        {
            Node n = m_value.getAt(i);
            if (n != null && name.equals(n.getName()))
            {
                return n;
            }
        }
        
        return null;
    }


    /**
     * Sets node to the given index.
     * 
     * @param index
     *            index
     * @param value
     *            value to be assigned
     */
    @Override
    public final void setItem(int index, com.syrofen.cortonaj3d.core.api.Node value)
    {
        setAt(index, (Node) value);
    }

    @Override
    public final void addItem(com.syrofen.cortonaj3d.core.api.Node value)
    {
        add((Node) value);
    }

    @Override
    public final void addItems(com.syrofen.cortonaj3d.core.api.Node[] value)
    {
        // Adds one node at a time, so each element fires its own notification. Nulls and
        // duplicates are not filtered, unlike add(ArrayT).
        for (int i = 0; i < value.length; i++)
            add((Node) value[i]);
    }

    @Override
    public final void insertItem(int index, com.syrofen.cortonaj3d.core.api.Node value)
    {
        insert(index, (Node) value);
    }

    @Override
    public final void removeItem(int index)
    {
        removeAt(index);
    }
    
    @Override
    public final boolean removeItem(com.syrofen.cortonaj3d.core.api.Node value)
    {
        return remove((Node)value);
    }

    @Override
    public final boolean containsItem(com.syrofen.cortonaj3d.core.api.Node value)
    {
        // Checks this instance's list, not the topmost one.
        return m_value.contains((Node) value);
    }

    @Override
    public int indexOf(com.syrofen.cortonaj3d.core.api.Node item)
    {
        return m_value.indexOf((Node) item);
    }

}
