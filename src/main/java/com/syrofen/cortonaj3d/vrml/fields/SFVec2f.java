package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.FloatTupleField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

import java.lang.ref.WeakReference;

/**
 * SFVec2f field implementation.
 */
public class SFVec2f extends Field implements FloatTupleField {
    /**
     * Construct SFVec2f with category and default value (0 0).
     * @param category class of field.
     */
    public SFVec2f(int category) {
        super(category);
        // The default is the origin; the array must hold two elements for the indexed accessors.
        m_value = new float[] {
            0, 0
        };
    }

    /**
     * Construct SFVec2f with category and value.
     * @param category class of field.
     * @param value value.
     */
    public SFVec2f(int category, float... value) {
        super(category);
        // The array is kept, not copied, so the caller's later writes change this field without
        // notification.
        m_value = value;
    }

    /**
     * Construct SFVec2f with category and value.
     * @param category class of field.
     * @param x x element.
     * @param y y element.
     */
    public SFVec2f(int category, float x, float y) {
        super(category);
        m_value = new float[] {
            x, y
        };
    }

    @Override
    public final int getType() {
        // This type code must match the check in assign.
        return 10;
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
        // The internal array is returned as is; writing into it skips the change notification.
        return m_value;
    }

    /**
     * Copy value into argument.
     * @param dst target array.
     */
    public final void getValue(float[] dst) {
        // dst needs at least two elements; only the first two are written.
        dst[0] = m_value[0];
        dst[1] = m_value[1];
    }

    /**
     * Return elements.
     * @param idx element index in range 0-1.
     * @return desired element.
     */
    public final float getValue(int idx) {
        return m_value[idx];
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
     * @param x values [0].
     */
    @Override
    public final void setValue(float... x) {
        SFVec2f topmost = (SFVec2f) topmost();

        // Elements are copied into the topmost field's array so attached fields sharing it see the
        // change.
        topmost.m_value[0] = x[0];
        topmost.m_value[1] = x[1];

        topmost.whenValueChanged();
    }

    /**
     * Assign following arguments to value and perform necessary notification.
     * @param x x axis value.
     * @param y y axis value.
     */
    public final void setValue(float x, float y) {
        SFVec2f topmost = (SFVec2f) topmost();

        topmost.m_value[0] = x;
        topmost.m_value[1] = y;

        topmost.whenValueChanged();
    }

    /**
     * Set one element of tuple and perform necessary notification.
     * @param idx element index in range 0-1.
     * @param x new element x value.
     */
    public final void setValue(int idx, float x) {
        SFVec2f topmost = (SFVec2f) topmost();

        // idx outside 0-1 throws ArrayIndexOutOfBoundsException before any notification.
        topmost.m_value[idx] = x;
        topmost.whenValueChanged();
    }

    /**
     * Attach/Link this field to the src field.
     * @param src source field.
     */
    protected final void attachValue(SFVec2f src) {
        // Sharing the array links this field to src; element writes through either field affect
        // both.
        m_value = src.m_value;
    }

    @Override
    public final void assign(Field dupl) {
        if (dupl.getType() == 10) {
            // setValue copies elements, so the source array is not shared with this field.
            setValue(((SFVec2f) dupl).m_value);
        }
    }

    @Override
    public final Field makeCopy() {
        return new SFVec2f(getCategory(), m_value.clone());
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoSFVec2f(getCategory(), m_value.clone());
    }

    @Override
    public final Object getOpaqueValue() {
        return m_value.clone();
    }

    @Override
    public final void setOpaqueValue(Object value) {
        // The array reference is replaced on this field only, which ends any link made by
        // attachValue.
        m_value = (float[]) value;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider dis) {
        // The reader fills the existing array in place, so its length of two sets how many floats
        // are read.
        dis.getFloatTuple(m_value);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        buffer.append(m_value[0]);
        buffer.append(' ');
        buffer.append(m_value[1]);
    }

    @Override
    public Object getEcmaThing() {
        Object res = null;
        // The weak cache lets the wrapper be collected; a new one is made when the old one is
        // gone.
        if (m_ecmaThing == null || (res = m_ecmaThing.get()) == null ) {
            res = com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
            m_ecmaThing = new WeakReference<Object>(res);
        }
        return res;
    }

    @Override
    public final int getTupleSize() {
        return 2;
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
