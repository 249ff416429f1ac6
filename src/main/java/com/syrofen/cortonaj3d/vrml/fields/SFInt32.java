/*
 * Integer field with type id 5: setValue writes through topmost() and notifies that field, assign
 * takes only another SFInt32, and readValue and setOpaqueValue overwrite this field directly
 * before notifying.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.IntegerField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

public class SFInt32 extends Field implements IntegerField {

    private int m_value;

    public SFInt32(int category) {
        super(category);
        m_value = 0;
    }

    public SFInt32(int category, int value) {
        super(category);
        m_value = value;
    }

    public final int getType() {
        return 5;
    }

    public final int value() {
        return m_value;
    }

    public final int getValue() {
        return m_value;
    }

    public final void setValue(int value) {
        SFInt32 f = (SFInt32)topmost();
        f.m_value = value;
        f.whenValueChanged();
    }

    public final void assign(Field field) {
        // Fields of any other type id are ignored, so assigning an SFFloat does not convert it.
        if (field.getType() == 5)
            setValue(((SFInt32)field).m_value);
    }

    public final Field makeCopy() {
        return new SFInt32(getCategory(), m_value);
    }

    protected final Field makeProtoField() {
        return new ProtoSFInt32(getCategory(), m_value);
    }

    protected final void attachValue(SFInt32 value) {
        // Copies the number only, so the two fields do not stay linked afterwards.
        m_value = value.m_value;
    }

    public final Object getOpaqueValue() {
        return new Integer(m_value);
    }

    public final void setOpaqueValue(Object obj) {
        // A null or non-Integer argument throws before the field changes.
        m_value = (Integer)obj;
        whenValueChanged();
    }

    public final void readValue(FieldValueProvider provider) {
        // Reads one integer from the provider, then notifies; the notification runs even if the
        // value is the same.
        m_value = provider.getInteger();
        whenValueChanged();
    }

    public final void stringize(StringBuffer buffer, int level) {
        // Written in decimal, so -3 becomes -3.
        buffer.append(m_value);
    }

    public Object getEcmaThing() {
        return com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
    }
}
