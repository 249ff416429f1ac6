/*
 * Single-float field with type id 3; setValue writes the topmost() field and notifies it, assign
 * accepts only another float field, and readValue and setOpaqueValue write this field directly
 * before notifying.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.FloatField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

public class SFFloat extends Field implements FloatField {

    private float m_value;

    public SFFloat(int category) {
        super(category);
        m_value = 0;
    }

    public SFFloat(int category, float value) {
        super(category);
        m_value = value;
    }

    public final int getType() {
        return 3;
    }

    public final float value() {
        return m_value;
    }

    public final float getValue() {
        return m_value;
    }

    public final void setValue(float value) {
        // topmost() must return an SFFloat or this cast throws ClassCastException.
        SFFloat f = (SFFloat)topmost();
        f.m_value = value;
        f.whenValueChanged();
    }

    public final void assign(Field field) {
        if (field.getType() == 3)
            setValue(((SFFloat)field).m_value);
    }

    public final Field makeCopy() {
        return new SFFloat(getCategory(), m_value);
    }

    protected final Field makeProtoField() {
        return new ProtoSFFloat(getCategory(), m_value);
    }

    protected final void attachValue(SFFloat value) {
        // Copies the number once; unlike SFColor nothing is shared, so later changes to value need
        // a new attach.
        m_value = value.m_value;
    }

    public final Object getOpaqueValue() {
        return new Float(m_value);
    }

    public void setOpaqueValue(Object obj) {
        // Throws NullPointerException on null and ClassCastException on a value that is not a
        // Float.
        m_value = (Float)obj;
        whenValueChanged();
    }

    public final void readValue(FieldValueProvider provider) {
        m_value = provider.getFloat();
        whenValueChanged();
    }

    public final void stringize(StringBuffer buffer, int level) {
        // Uses Java's float formatting, so 2 is written as 2.0 and 0.5 as 0.5.
        buffer.append(m_value);
    }

    public Object getEcmaThing() {
        return com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
    }
}
