/*
 * Describes one named field of a node type: the interned name, the type and category copied from
 * its default value, and a subclass hook that finds the matching field instance on a given node.
 */
package com.syrofen.cortonaj3d.core;

public abstract class FieldEntry
{
    public final String name;
    public final int type;
    public final int category;
    public final Field defaultValue;

    public FieldEntry(String name, final Field value)
    {
        this.name = name.intern();
        type = value.getType();
        category = value.getCategory();
        defaultValue = value;
    }

    public boolean equals(final FieldEntry fe)
    {
        return this == fe || name.equals(fe.name);
    }

    public final boolean hasInitialValue()
    {
        // field or exposedField
        return category == 0 || category == 3;
    }

    public abstract Field get(final Node node);
}
