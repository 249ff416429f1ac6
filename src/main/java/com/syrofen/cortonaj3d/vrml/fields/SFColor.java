/*
 * Holds an RGB color as a three-element float array and exposes it through element, array and
 * opaque accessors. Each setValue overload writes into the array of the field returned by
 * topmost() and then calls whenValueChanged() on it. attachValue lets fields share one array, so
 * those element writes reach every sharer. A script wrapper is created lazily and cached only
 * weakly.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.FloatTupleField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

import java.lang.ref.WeakReference;

public class SFColor extends Field implements FloatTupleField {

    /**
     * Expected to hold at least three entries, since the whole-color accessors read slots 0 to 2.
     */
    private float[] m_value;
    private WeakReference<Object> m_ecmaThing;

    public SFColor(int category) {
        super(category);
        m_value = new float[] {0, 0, 0};
    }

    /**
     * The array passed here is stored as is rather than copied, so later writes through it, or
     * through value(), are seen by this field.
     */
    public SFColor(int category, float... value) {
        super(category);
        m_value = value;
    }

    public SFColor(int category, float r, float g, float b) {
        super(category);
        m_value = new float[] {r, g, b};
    }

    public final int getType() {
        return 2;
    }

    /**
     * Returns the live array, whereas getValue() and copyValue() return clones.
     */
    public final float[] value() {
        return m_value;
    }

    public final int getTupleSize() {
        return 3;
    }

    public final float[] getValue() {
        return m_value.clone();
    }

    public final float getElement(int i) {
        return m_value[i];
    }

    public final float getValue(int element) {
        return m_value[element];
    }

    /**
     * The target array needs at least three slots, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final void getValue(float[] value) {
        value[0] = m_value[0];
        value[1] = m_value[1];
        value[2] = m_value[2];
    }

    public final float[] copyValue() {
        return m_value.clone();
    }

    public final void setElement(int i, float value) {
        setValue(i, value);
    }

    /**
     * Copies element by element into the topmost field's existing array instead of swapping the
     * reference, so a field sharing that array via attachValue sees the new color too.
     */
    public final void setValue(float[] value) {
        SFColor f = (SFColor)topmost();
        f.m_value[0] = value[0];
        f.m_value[1] = value[1];
        f.m_value[2] = value[2];
        f.whenValueChanged();
    }

    public final void setValue(int element, float value) {
        SFColor f = (SFColor)topmost();
        f.m_value[element] = value;
        f.whenValueChanged();
    }

    public final void setValue(float r, float g, float b) {
        SFColor f = (SFColor)topmost();
        f.m_value[0] = r;
        f.m_value[1] = g;
        f.m_value[2] = b;
        f.whenValueChanged();
    }

    /**
     * Type code 2 is the one getType() reports for this class, and a field of any other type is
     * ignored.
     */
    public final void assign(Field field) {
        if (field.getType() == 2)
            setValue(((SFColor)field).m_value);
    }

    public final Field makeCopy() {
        return new SFColor(getCategory(), m_value.clone());
    }

    protected final Field makeProtoField() {
        return new ProtoSFColor(getCategory(), m_value.clone());
    }

    /**
     * Shares the other field's array rather than copying it.
     */
    protected final void attachValue(SFColor value) {
        m_value = value.m_value;
    }

    public final Object getOpaqueValue() {
        return m_value.clone();
    }

    /**
     * This replaces the array reference on this field itself, so any sharing set up by attachValue
     * ends here.
     */
    public final void setOpaqueValue(Object obj) {
        m_value = (float[])obj;
        whenValueChanged();
    }

    public final void readValue(FieldValueProvider provider) {
        provider.getFloatTuple(m_value);
        whenValueChanged();
    }

    /**
     * For red 1, green 0.5 and blue 0 this appends "1.0 0.5 0.0", and level is not used.
     */
    public final void stringize(StringBuffer buffer, int level) {
        buffer.append(m_value[0]);
        buffer.append(' ');
        buffer.append(m_value[1]);
        buffer.append(' ');
        buffer.append(m_value[2]);
    }

    /**
     * The wrapper is held weakly, so once it is collected a new one is built through
     * Runtime.wrapField on the next call.
     */
    public Object getEcmaThing() {
        if (m_ecmaThing != null) {
            Object thing = m_ecmaThing.get();
            if (thing != null)
                return thing;
        }
        Object thing = com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
        m_ecmaThing = new WeakReference<Object>(thing);
        return thing;
    }
}
