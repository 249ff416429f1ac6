package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.FloatTupleField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

import java.lang.ref.WeakReference;

/**
 * SFVec3f field implementation.
 */
public class SFVec3f extends Field implements FloatTupleField {
    /**
     * Construct SFVec3f with category and default value (0 0 0).
     * @param category class of field.
     */
    public SFVec3f(int category) {
        super(category);
        // The default is the origin; is0 returns true for it.
        m_value = new float[] {
            0, 0, 0
        };
    }

    /**
     * Construct SFVec3f with category and value.
     * @param category class of field.
     * @param value tuple.
     */
    public SFVec3f(int category, float... value) {
        super(category);
        // The array is kept, not copied; it should hold three elements or indexed access fails.
        m_value = value;
    }

    /**
     * Construct SFVec3f with category and value.
     * @param category class of field.
     * @param x x element.
     * @param y y element.
     * @param z z element.
     */
    public SFVec3f(int category, float x, float y, float z) {
        super(category);
        m_value = new float[] {
            x, y, z
        };
    }

    @Override
    public final int getType() {
        // This type code must match the check in assign.
        return 11;
    }

    //
    // -- extended access to field value (common methods)
    //

    /**
     * Return tuple as array, return value only for read access, for
     * modification use other methods.
     * @return tuple, read-only.
     */
    public final float[] value() {
        // The internal array is returned as is; writing into it changes the value without
        // notification.
        return m_value;
    }

    /**
     * Return elements.
     * @param idx element index in range 0-2.
     * @return desired element.
     */
    public final float getValue(int idx) {
        return m_value[idx];
    }

    /**
     * Copy value into argument.
     * @param dst target array.
     */
    public final void getValue(float[] dst) {
        dst[0] = m_value[0];
        dst[1] = m_value[1];
        dst[2] = m_value[2];
    }

    /**
     * Return copy of tuple as array.
     * @return copy of tuple.
     */
    public final float[] copyValue() {
        return m_value.clone();
    }

    /**
     * Assign argument to value and perform necessary notification.
     * @param  x values, [0].
     */
    @Override
    public final void setValue(float... x) {
        SFVec3f topmost = (SFVec3f) topmost();
        // The topmost field's array is written in place, so every field attached to it sees the
        // new value.
        float[] value = topmost.m_value;

        value[0] = x[0];
        value[1] = x[1];
        value[2] = x[2];

        topmost.whenValueChanged();
    }

    /**
     * Assign following arguments to value and perform necessary notification.
     * @param x x axis value.
     * @param y y axis value.
     * @param z z axis value.
     */
    public final void setValue(float x, float y, float z) {
        SFVec3f topmost = (SFVec3f) topmost();
        float[] value = topmost.m_value;

        value[0] = x;
        value[1] = y;
        value[2] = z;

        topmost.whenValueChanged();
    }

    /**
     * Set one element of tuple and perform necessary notification.
     * @param idx element index in range 0-2.
     * @param x new element x value.
     */
    public final void setValue(int idx, float x) {
        SFVec3f topmost = (SFVec3f) topmost();

        // idx outside 0-2 throws ArrayIndexOutOfBoundsException and no notification is sent.
        topmost.m_value[idx] = x;
        topmost.whenValueChanged();
    }

    /**
     * Attach/Link this field to the src field.
     * @param src source field.
     */
    protected final void attachValue(SFVec3f src) {
        // Sharing the array links this field to src until setOpaqueValue replaces it.
        m_value = src.m_value;
    }

    @Override
    public final void assign(Field dupl) {
        if ( dupl.getType() == 11 ) {
            // setValue copies the elements, so assign does not link the two arrays.
            setValue(((SFVec3f) dupl).m_value);
        }
    }

    @Override
    public final Field makeCopy() {
        return new SFVec3f(getCategory(), m_value.clone());
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoSFVec3f(getCategory(), m_value.clone());
    }

    @Override
    public final Object getOpaqueValue() {
        return m_value.clone();
    }

    @Override
    public final void setOpaqueValue(Object value) {
        // Replaces the array on this field only, with no topmost lookup, unlike setValue.
        m_value = (float[]) value;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider dis) {
        // The reader fills the existing three-element array in place.
        dis.getFloatTuple(m_value);
        whenValueChanged();
    }

    /**
     * Check if current value is (0, 0, 0).
     * @return true if current value is (0, 0, 0).
     */
    public final boolean is0() {
        // Exact float comparison; -0.0 also counts as zero, while tiny nonzero values do not.
        return m_value[0] == 0 && m_value[1] == 0 && m_value[2] == 0;
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        buffer.append(m_value[0]);
        buffer.append(' ');
        buffer.append(m_value[1]);
        buffer.append(' ');
        buffer.append(m_value[2]);
    }

    @Override
    public Object getEcmaThing() {
        Object res = null;
        // A collected wrapper is recreated and cached again through a weak reference.
        if (m_ecmaThing == null || (res = m_ecmaThing.get()) == null ) {
            res = com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
            m_ecmaThing = new WeakReference<Object>(res);
        }
        return res;
    }

    @Override
    public final int getTupleSize() {
        return 3;
    }

    /**
     * Return of tuple as array.
     * @return copy of tuple as new array.
     */
    @Override
    public final float[] getValue() {
        return m_value.clone();
    }

    @Override
    public final float getElement(int idx) {
        return m_value[idx];
    }

    @Override
    public final void setElement(int index, float value) {
        setValue(index, value);
    }

    //
    // -- Internal data
    //

    /**
     * Internal tuple.
     */
    private float[] m_value;

    /**
     * Cached ECMAScript thing.
     */
    private WeakReference<Object> m_ecmaThing;
}
