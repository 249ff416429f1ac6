/*
 * Holds a single reference to a scene node, or null, and lets scripts, file readers and prototype
 * copies read and replace it. The public setters write to the field returned by topmost(), drop
 * its cached script wrapper, signal whenValueChanged() and then call invalidateNamedNodes(). The
 * wrapper is kept through a weak reference and is rebuilt around the current node whenever it is
 * missing.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.api.NodeField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

import java.lang.ref.WeakReference;

public class SFNode extends Field implements NodeField {

    private Node m_value;
    private WeakReference<Object> m_ecmaThing;

    public SFNode(int category) {
        super(category);
        m_value = null;
    }

    public SFNode(int category, Node value) {
        super(category);
        m_value = value;
    }

    public final int getType() {
        return 6;
    }

    public final Node value() {
        return m_value;
    }

    public final com.syrofen.cortonaj3d.core.api.Node getValue() {
        return m_value;
    }

    /**
     * An empty field yields null instead of calling unwrapProtos().
     */
    public final Node getUnwrappedValue() {
        return m_value != null ? m_value.unwrapProtos() : null;
    }

    /**
     * The cached script wrapper is dropped before the change notification, and then the named nodes
     * are invalidated.
     */
    public final void setValue(Node value) {
        // Clearing the cache first means a later getEcmaThing() on that field wraps the new node
        // rather than returning the old wrapper.
        SFNode f = (SFNode)topmost();
        f.m_value = value;
        f.m_ecmaThing = null;
        f.whenValueChanged();
        // Called on this field, not on the topmost one.
        invalidateNamedNodes();
    }

    public final void setValue(com.syrofen.cortonaj3d.core.api.Node value) {
        setValue((Node)value);
    }

    public final void assign(Field field) {
        if (field.getType() == 6)
            setValue(((SFNode)field).m_value);
    }

    /**
     * The copy shares the same Node object, and the node itself is not duplicated.
     */
    public final Field makeCopy() {
        return new SFNode(getCategory(), m_value);
    }

    protected final Field makeProtoField() {
        return new ProtoSFNode(getCategory(), m_value);
    }

    protected final void attachValue(SFNode value) {
        m_value = value.m_value;
        m_ecmaThing = null;
    }

    public final Object getOpaqueValue() {
        return m_value;
    }

    public final void setOpaqueValue(Object obj) {
        m_value = (Node)obj;
        m_ecmaThing = null;
        whenValueChanged();
        invalidateNamedNodes();
    }

    public final void readValue(FieldValueProvider provider) {
        m_value = provider.getNode();
        whenValueChanged();
    }

    /**
     * An empty field prints the keyword NULL, and otherwise the node prints itself with the final
     * argument false.
     */
    public final void stringize(StringBuffer buffer, int level) {
        if (m_value != null)
            m_value.stringize(buffer, level, false);
        else
            buffer.append("NULL");
    }

    /**
     * Forwards only to the held node, so an empty field does nothing.
     */
    public final void whenRendererChanged() {
        if (m_value != null)
            m_value.whenRendererChanged();
    }

    public Object getEcmaThing() {
        if (m_value == null)
            return null;
        Object thing;
        // The referent is fetched once into thing, so a wrapper collected between the check and
        // the return cannot yield null.
        if (m_ecmaThing == null || (thing = m_ecmaThing.get()) == null) {
            thing = com.syrofen.cortonaj3d.ecmascript.Runtime.wrapNode(m_value);
            m_ecmaThing = new WeakReference<Object>(thing);
        }
        return thing;
    }
}
