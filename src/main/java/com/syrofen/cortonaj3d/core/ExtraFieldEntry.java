/*
 * Resolves this entry on a node by casting the node to WithExtraFields and fetching the extra
 * field stored at the extField index.
 */
package com.syrofen.cortonaj3d.core;

public final class ExtraFieldEntry
        extends FieldEntry
{
    public final int extField;

    public ExtraFieldEntry(final String name, final int extField, final Field value)
    {
        super(name, value);
        this.extField = extField;
    }

    @Override
    public final Field get(final Node node)
    {
        return ((WithExtraFields)node).getExtraField(extField);
    }
}
