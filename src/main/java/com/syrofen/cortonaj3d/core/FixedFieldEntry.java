/*
 * Resolves a field entry by reading a reflected Java field from the node, returning null when
 * reflection denies access.
 */
package com.syrofen.cortonaj3d.core;

public final class FixedFieldEntry
        extends FieldEntry
{
    public final java.lang.reflect.Field field;

    public FixedFieldEntry(final String name, final java.lang.reflect.Field field,
                           final Field value)
    {
        super(name, value);
        this.field = field;
    }

    @Override
    public Field get(final Node node)
    {
        try {
            // A node whose class lacks this field makes Field.get throw IllegalArgumentException,
            // which is not caught here.
            return (Field)field.get(node);
        } catch (final IllegalAccessException ignored) {
            return null;
        }
    }
}
