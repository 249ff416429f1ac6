package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.DoubleField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

/**
 * SFTime field implementation.
 */
public class SFTime extends Field implements DoubleField {
    /**
     * Construct SFTime with category and default value 0.0.
     * @param category class of field.
     */
    public SFTime(int category) {
        super(category);
        m_value = 0;
    }

    /**
     * Construct SFTime with category and value.
     * @param category class of field.
     * @param value new value.
     */
    public SFTime(int category, double value) {
        super(category);
        m_value = value;
    }

    @Override
    public final int getType() {
        // This type code must match the check in assign.
        return 9;
    }

    //
    // -- extended access to field value (common methods)
    //

    /**
     * Return value (only for read access).
     * @return field value.
     */
    public final double value() {
        return m_value;
    }

    /**
     * Assign argument to value and perform necessary notification.
     * @param  x new value.
     */
    @Override
    public final void setValue(double x) {
        SFTime topmost = (SFTime) topmost();
        // Writes go to the topmost field, which then sends the change notification.
        topmost.m_value = x;

        topmost.whenValueChanged();
    }


    @Override
    public final void assign(Field dupl) {
        if ( dupl.getType() == 9 ) {
            setValue(((SFTime) dupl).m_value);
        }
    }

    @Override
    public final Field makeCopy() {
        return new SFTime(getCategory(), m_value);
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoSFTime(getCategory(), m_value);
    }

    /**
     * Attach/Link this field to the src field.
     * @param src source field.
     */
    protected final void attachValue(SFTime src) {
        m_value = src.m_value;
    }

    @Override
    public final Object getOpaqueValue() {
        return new Double(m_value);
    }

    @Override
    public final void setOpaqueValue(Object value) {
        // Only a value that willChangeValue accepts is stored and notified; otherwise the call
        // does nothing.
        if (willChangeValue(value)) {
            // The cast requires a Double; any other type throws ClassCastException.
            m_value  = ((Double) value).doubleValue();
            whenValueChanged();
        }
    }


    @Override
    public final void readValue(FieldValueProvider dis) {
        // Reading always notifies, even when the value read matches the current one.
        m_value = dis.getDouble();
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        buffer.append(m_value);
    }

    @Override
    public Object getEcmaThing() {
        return com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
    }

    @Override
    public final double getValue() {
        return m_value;
    }

    //
    // -- Internal data
    //

    /**
     * Internal value.
     */
    private double m_value;
}
