/*
 * Registry of prototype types keyed by type name, kept both as an insertion-ordered list and as a
 * name table. The first type registered under a name wins, and later ones are refused.
 * matchInterface searches the list for a prototype whose implementation an acceptor can borrow.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.util.ArrayT;

import java.util.HashMap;

//
// Proto definition collection class
//
public class ProtosCollection
{
    private ArrayT<ProtoNodeTypeInfo> m_items = new ArrayT<>();
    private HashMap<String, ProtoNodeTypeInfo> m_table = new HashMap<>();

    //==============================================================================
    // Add return state whether the item was added or not
    public final boolean add(ProtoNodeTypeInfo ti)
    {
        // On a duplicate name nothing changes and false is returned.
        if(m_table.containsKey(ti.getTypeName()))
            return false;

        m_items.add(ti);
        m_table.put(ti.getTypeName(), ti);
        return true;
    }

    public final int size() {
        return m_items.size();
    }

    public final ProtoNodeTypeInfo getItem(int i) {
        return m_items.getAt(i);
    }

    //==============================================================================
    public final ProtoNodeTypeInfo getItem(String name) {
        return m_table.get(name);
    }

    public final String[] getTypeNames(boolean excludeBuiltInOverrides)
    {
        ArrayT<String> names = new ArrayT<>();
        // Iterates the hash table, so names come in no defined order; with the flag set, names
        // that have a built-in slot are left out.
        for(String name : m_table.keySet()) {
            if(excludeBuiltInOverrides && Node.getBuiltInSlot(name) >= 0)
                continue;
            names.add(name);
        }
        return names.toArray(String.class);
    }

    //==============================================================================
    public final void clear() {
        m_items.clear();
        m_table.clear();
    }

    //==============================================================================
    public final ProtoNodeTypeInfo matchInterface(ProtoNodeTypeInfo acceptor, HashMap<FieldEntry, FieldEntry> fieldMap)
    {
        int count = m_items.size();

        for(int i = 0; i < count; i++)
        {
            ProtoNodeTypeInfo bearer = m_items.getAt(i);
            // Extern prototypes are skipped; the first other type in insertion order whose
            // interface the acceptor matches is returned, with fieldMap filled for it.
            if(bearer instanceof ExternProtoNodeTypeInfo)
                continue;

            if(acceptor.matchInterface(bearer, fieldMap))
                return bearer;
        }
        return null;
    }
}
