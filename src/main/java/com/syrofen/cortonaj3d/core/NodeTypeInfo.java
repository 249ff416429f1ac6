/*
 * Describes one node type: its name, the constructor used to build instances and an ordered table
 * of FieldEntry records that other code addresses by index or by name. The table is either filled
 * once by reflecting over a sample node's public Field members or grown entry by entry through
 * add. createInstance builds a node with the stored constructor, then initInstance points each
 * field at its new container, so getField(node, index) resolves against that node. Name lookups
 * come in three strengths: exact, extended with set_/_changed aliases for exposed fields, and
 * event lookups that also check category bits.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.engine.Log;

import java.lang.reflect.Constructor;

/**
 * Reflection mechanizm along with node metadata
 */
public class NodeTypeInfo {
    //==============================================================================
    private FieldEntry[] m_fields = null;
    /**
     * Number of live entries in m_fields; the array can be longer after growth through add, so
     * loops stop here rather than at m_fields.length.
     */
    private int m_fieldCount = 0;


    /**
     * Takes either (Context) or (Context, NodeTypeInfo); createInstance picks the call by
     * parameter count. It is null when no constructor was given and no matching public one exists.
     */
    private final Constructor<?> m_ctor;
    private final String         m_typeName;

    //==============================================================================
    NodeTypeInfo(Constructor<?> ctor, String typeName)
    {
        // Leaves the field table empty (null array, count 0), so entries come only through add.
        m_typeName = typeName;
        m_ctor = ctor;
    }

    //==============================================================================
    NodeTypeInfo(Constructor<?> ctor, Node node)
    {
        Class<?> nodeClass = node.getClass();

        String name = nodeClass.getName();
        // Keeps the text after the last dot, e.g. a.b.Transform gives Transform; a name with no
        // dot is kept whole because lastIndexOf returns -1.
        m_typeName = name.substring(name.lastIndexOf(".") + 1);

        // Falls back to a public constructor taking a single Context; without one the stored
        // constructor is null and createInstance logs and returns null.
        m_ctor = (ctor != null) ? ctor : defaultCtor(nodeClass);

        java.lang.reflect.Field[] fields = nodeClass.getFields();

        // Sized for the case where every public member is a Field, then trimmed to the real count
        // below.
        FieldEntry[] fixedFields = new FieldEntry[fields.length];
        int count = 0;

        try
        {
            //
            // Fill public Field members
            //
            Class<?> fieldClass = Field.class;

            for(int i = 0; i < fields.length; i++)
            {
                java.lang.reflect.Field f = fields[i];

                // Only members whose declared type is Field or a subtype become entries; other
                // public members are skipped.
                if(fieldClass.isAssignableFrom(f.getType()))
                {
                    try
                    {
                        // A refused accessibility change is ignored and the scan continues.
                        f.setAccessible(true);
                    }
                    catch(SecurityException e)
                    {
                    }
                    // The value read from the sample node becomes the entry's default, and the
                    // entry's position in this table is its field index.
                    fixedFields[count++] = new FixedFieldEntry(
                        f.getName(),
                        f,
                        (Field) f.get(node));
                }
            }

            // Reached only when the whole scan succeeds; if any reflective read throws, the catch
            // below leaves the table empty with a count of zero.
            m_fields = new FieldEntry[count];
            m_fieldCount = count;
            System.arraycopy(fixedFields, 0, m_fields, 0, count);
        }
        catch(Exception e)
        {
        }
    }

    //----------------------------------------------------
    private static Constructor<?> defaultCtor(Class<?> cls) {
        try {
            // Looks for a public constructor taking exactly one Context; null tells the caller
            // none exists.
            return cls.getConstructor(new Class<?> []{ Context.class });
        }
        catch(NoSuchMethodException ignored) {
            return null;
        }
    }

    //----------------------------------------------------
    public NodeTypeInfo(Node node)
    {
        this(null, node);
    }

    //----------------------------------------------------
    public final String getTypeName()
    {
        return m_typeName;
    }

    //==============================================================================
    public final Node createInstance(Context context)
    {
        try
        {
            Node node;

            //----------------------------------------------------
            if(m_ctor.getParameterTypes().length == 2) {
                node = (Node) m_ctor.newInstance(context, this);
            }
            else {
                node = (Node) m_ctor.newInstance(context);
            }

            // Fields must know their container before the node is used; see initInstance.
            initInstance(node);

            return node;
        }
        catch(Exception e)
        {
            // Any failure, including a null constructor or one that throws, is logged and reported
            // to the caller as null.
            String message = String.format("Failed to create an instance of %s node", getTypeName());
            Log.error(message, e);
            return null;
        }
    }

    //==============================================================================
    public void initInstance(Node node)
    {
        //
        // Proto handling code requires fields' container to be set before
        // node is initialized
        //
        for(int i = 0; i < m_fieldCount; ++i) {
            // getField resolves entry i against this particular node, so only that node's own
            // fields are updated.
            getField(node, i).setContainer(node);
        }
    }

    //==============================================================================
    public final int getFieldCount()
    {
        return m_fieldCount;
    }

    //==============================================================================
    public final FieldEntry getField(int index)
    {
        // No range check is made; index must lie in [0, getFieldCount()).
        return m_fields[index];
    }

    //==============================================================================
    public final FieldEntry getField(String name)
    {
        // Also accepts aliases, e.g. set_x or x_changed resolve to an exposed field x; returns
        // null when nothing matches.
        final int index = extendedIndexOf(name);
        return (index >= 0) ? m_fields[index] : null;
    }

    //==============================================================================
    public final FieldEntry getFieldExact(String name)
    {
        // Matches the name only as given, without set_/_changed aliasing.
        final int index = indexOf(name);
        return (index >= 0) ? m_fields[index] : null;
    }

    //==============================================================================
    public final FieldEntry getEventIn(String name)
    {
        FieldEntry fe = getFieldExact(name);

        // category bit 1: accepts incoming events
        if((fe == null) || (fe.category & 1) == 0)
        {
            // Toggles the set_ prefix and retries once: set_x is tried as x and x as set_x. For
            // example, with an exposed field translation, set_translation fails exactly, then
            // finds translation, whose category 3 has bit 1 set.
            if(name.startsWith("set_"))
                name = name.substring(4);
            else
                name = "set_".concat(name);

            fe = getFieldExact(name);

            // The alias must accept incoming events too, otherwise the lookup yields null.
            if(fe == null || (fe.category & 1) == 0)
                fe = null;
        }
        return fe;
    }
    //==============================================================================
    public final FieldEntry getEventOut(String name)
    {
        FieldEntry fe = getFieldExact(name);

        // category bit 2: emits outgoing events
        if((fe == null) || (fe.category & 2) == 0)
        {
            // Toggles the 8-character _changed suffix the same way: x_changed is tried as x and x
            // as x_changed, and the result must have bit 2.
            if(name.endsWith("_changed"))
                name = name.substring(0, name.length() - 8);
            else
                name = name.concat("_changed");

            fe = getFieldExact(name);

            if(fe == null || (fe.category & 2) == 0)
                fe = null;
        }
        return fe;
    }

    //==============================================================================
    public final Field getField(Node node, int index)
    {
        // Resolves the entry at index against the given node, giving that node's own Field object.
        return m_fields[index].get(node);
    }

    //==============================================================================
    public final Field getFieldExact(Node node, String name)
    {
        // Interned so the reference comparison below matches entries whose stored names are the
        // interned instances of the same text.
        name = name.intern();
        for(int i = 0; i < m_fieldCount; i++)
        {
            if(m_fields[i].name == name)
                return m_fields[i].get(node);
        }
        return null;
    }

    //==============================================================================
    public final Field getEventIn(Node node, String name)
    {
        FieldEntry fe = getEventIn(name);
        return (fe != null) ? fe.get(node) : null;
    }
    //==============================================================================
    public final Field getEventOut(Node node, String name)
    {
        FieldEntry fe = getEventOut(name);
        return (fe != null) ? fe.get(node) : null;
    }

    //==============================================================================
    public final String[] getFieldNames()
    {
        // A new array on each call, in field-index order.
        String []names = new String[m_fieldCount];
        for(int i = 0; i < m_fieldCount; i++)
        {
            names[i] = m_fields[i].name;
        }
        return names;
    }

    //==============================================================================
    public final int indexOf(String name)
    {
        // Same interned reference comparison as getFieldExact(Node, String); returns the first
        // match or -1.
        name = name.intern();
        for(int i = 0; i < m_fieldCount; i++)
        {
            if(m_fields[i].name == name)
                return i;
        }
        return -1;
    }

    //==============================================================================
    public final int extendedIndexOf(String name)
    {
        int i = indexOf(name);
        if(i >= 0)
            return i;

        // prefixed/suffixed names only resolve to exposed fields (category 3)
        if(name.startsWith("set_"))
        {
            // The search stops at the first entry with the stripped name; if it is not exposed,
            // the break falls through to the _changed check on the original name.
            String s = name.substring(4).intern();
            for(i = 0; i < m_fieldCount; i++)
            {
                if(m_fields[i].name == s) {
                    if(m_fields[i].category == 3) {
                        return i;
                    }
                    else {
                        break;
                    }
                }
            }
        }

        // Tested even after a failed set_ branch, so a name like set_x_changed is also tried as
        // set_x.
        if(name.endsWith("_changed"))
        {
            String s = name.substring(0, name.length() - 8).intern();
            for(i = 0; i < m_fieldCount; i++)
            {
                if(m_fields[i].name == s) {
                    // The first match decides: an exposed field gives its index, any other
                    // category gives -1.
                    return (m_fields[i].category == 3) ? i : -1;
                }
            }
        }

        return -1;
    }

    //==============================================================================
    public final int indexOf(FieldEntry fe)
    {
        // Compares entries by identity, so only an entry taken from this table is found.
        for(int i = 0; i < m_fieldCount; i++)
        {
            if(m_fields[i] == fe)
                return i;
        }
        return -1;
    }

    //==============================================================================
    public final int indexOf(Field field)
    {
        // Resolves each entry on the field's own container and compares object identity to find
        // the field's position.
        Node node = field.getContainer();

        for(int i = 0; i < m_fieldCount; i++)
        {
            if(m_fields[i].get(node) == field)
                return i;
        }
        return -1;
    }

    //==============================================================================
    void add(FieldEntry fe)
    {
        // The first add allocates 4 slots; when full, capacity doubles (4, 8, 16), and an
        // exact-sized array from the reflective constructor grows the same way.
        if(m_fields == null)
        {
            m_fields = new FieldEntry[4];
        }
        else if(m_fieldCount == m_fields.length)
        {
            FieldEntry []fields = new FieldEntry[Math.max(4, 2*m_fieldCount)];
            System.arraycopy(m_fields, 0, fields, 0, m_fieldCount);
            m_fields = fields;
        }
        m_fields[m_fieldCount++] = fe;
    }
}
