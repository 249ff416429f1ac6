package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.FloatTupleField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

import java.lang.ref.WeakReference;

/**
 * SFRotation field implementation.
 */
public class SFRotation extends Field implements FloatTupleField {
    /**
     * Construct SFRotation with category and default value (0 0 1 0).
     * @param category class of field.
     */
    public SFRotation(int category) {
        super(category);
        // The default axis points along +z with a zero angle, so the default is the identity
        // rotation.
        m_value = new float[] {
            0, 0, 1, 0
        };
    }

    /**
     * Construct SFRotation with category and value.
     * @param category  class of field.
     * @param value     tuple.
     */
    public SFRotation(int category, float... value) {
        super(category);
        // The array is kept, not copied, so later writes through the caller's reference change
        // this field; it should hold four elements or index-based access fails.
        m_value = value;
    }

    /**
     * Construct SFRotation with category and value.
     * @param category  class of field.
     * @param x         x element.
     * @param y         y element.
     * @param z         z element.
     * @param ang       angle element.
     */
    public SFRotation(int category, float x, float y, float z, float ang) {
        super(category);
        m_value = new float[] {
            x, y, z, ang
        };
    }

    @Override
    public final int getType() {
        // This type code must match the check in assign; fields of another type are ignored there.
        return 7;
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
        // The internal array is handed out as is, so writing into it changes the value with no
        // change notification.
        return m_value;
    }

    /**
     * Copy value into argument.
     * @param dst target array.
     */
    public final void getValue(float[] dst) {
        dst[0] = m_value[0];
        dst[1] = m_value[1];
        dst[2] = m_value[2];
        dst[3] = m_value[3];
    }

    /**
     * Return elements.
     * @param idx element index in range 0-3.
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
     * @param x values, [0].
     */
    @Override
    public final void setValue(float... x) {
        // Writes go to the topmost field's array and notify from there, so every field attached to
        // it sees the same change.
        SFRotation topmost = (SFRotation) topmost();
        float[] value = topmost.m_value;

        // The four elements are copied into the existing array instead of replacing it; attached
        // fields stay linked to the same array.
        value[0] = x[0];
        value[1] = x[1];
        value[2] = x[2];
        value[3] = x[3];

        topmost.whenValueChanged();
    }

    /**
     * Assign following arguments to value and perform necessary notification.
     * @param x x axis value.
     * @param y y axis value.
     * @param z z axis value.
     * @param ang angle axis value.
     */
    public final void setValue(float x, float y, float z, float ang) {
        SFRotation topmost = (SFRotation) topmost();
        float[] value = topmost.m_value;

        value[0] = x;
        value[1] = y;
        value[2] = z;
        value[3] = ang;

        topmost.whenValueChanged();
    }

    /**
     * Set one element of tuple and perform necessary notification.
     * @param idx element index in range 0-3.
     * @param x new element x value.
     */
    public final void setValue(int idx, float x) {
        SFRotation topmost = (SFRotation) topmost();

        topmost.m_value[idx] = x;
        topmost.whenValueChanged();
    }

    /**
     * Attach/Link this field to the src field.
     * @param src source field.
     */
    protected final void attachValue(SFRotation src) {
        // The array is shared, not copied; later element writes on either field are seen by both.
        m_value = src.m_value;
    }

    @Override
    public final void assign(Field dupl) {
        if ( dupl.getType() == 7 ) {
            // Passes the source array to setValue, which copies its elements, so the two fields do
            // not become linked.
            setValue(((SFRotation) dupl).m_value);
        }
    }

    @Override
    public final Field makeCopy() {
        return new SFRotation(getCategory(), m_value.clone());
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoSFRotation(getCategory(), m_value.clone());
    }

    @Override
    public final Object getOpaqueValue() {
        return m_value.clone();
    }

    @Override
    public final void setOpaqueValue(Object value) {
        // The array object is replaced on this field only, with no topmost lookup, so fields
        // attached earlier keep the old array.
        m_value = (float[]) value;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider dis) {
        // The reader fills the existing array in place, so its length sets how many floats are
        // read.
        dis.getFloatTuple(m_value);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        // Elements are written space-separated with no brackets, e.g. "0.0 0.0 1.0 0.0" for the
        // default.
        buffer.append(m_value[0]);
        buffer.append(' ');
        buffer.append(m_value[1]);
        buffer.append(' ');
        buffer.append(m_value[2]);
        buffer.append(' ');
        buffer.append(m_value[3]);
    }

    @Override
    public Object getEcmaThing() {
        Object res = null;
        // The wrapper is held weakly; if it has been collected, a new one is made and cached, so
        // callers may get different wrapper objects over time.
        if (m_ecmaThing == null || (res = m_ecmaThing.get()) == null ) {
            res = com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
            m_ecmaThing = new WeakReference<>(res);
        }
        return res;
    }

    @Override
    public final int getTupleSize() {
        return 4;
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
