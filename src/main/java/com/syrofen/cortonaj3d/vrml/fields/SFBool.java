/*
 * Boolean field with type id 1: setValue writes to the topmost() field and notifies it, assign
 * copies from another bool field, and makeCopy and makeProtoField create a plain or proto field
 * holding the same value.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.BooleanField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

public class SFBool extends Field implements BooleanField {

    private boolean m_value;

    public SFBool(int category) {
        super(category);
        m_value = false;
    }

    public SFBool(int category, boolean value) {
        super(category);
        m_value = value;
    }

    public final int getType() {
        return 1;
    }

    public final boolean value() {
        return m_value;
    }

    public final boolean getValue() {
        return m_value;
    }

    public final void setValue(boolean value) {
        // Writes land on the field topmost() returns, not necessarily on this one, and only that
        // field's whenValueChanged runs.
        SFBool f = (SFBool)topmost();
        f.m_value = value;
        f.whenValueChanged();
    }

    public final void assign(Field field) {
        // A field of any other type id is ignored without error.
        if (field.getType() == 1)
            setValue(((SFBool)field).m_value);
    }

    public final Field makeCopy() {
        return new SFBool(getCategory(), m_value);
    }

    protected final Field makeProtoField() {
        return new ProtoSFBool(getCategory(), m_value);
    }

    protected final void attachValue(SFBool value) {
        m_value = value.m_value;
    }

    public final Object getOpaqueValue() {
        return new Boolean(m_value);
    }

    public final void setOpaqueValue(Object obj) {
        // Unboxing throws NullPointerException on null and ClassCastException on a non-Boolean;
        // unlike setValue, this writes this field itself rather than topmost().
        m_value = (Boolean)obj;
        whenValueChanged();
    }

    public final void readValue(FieldValueProvider provider) {
        m_value = provider.getBoolean();
        whenValueChanged();
    }

    public final void stringize(StringBuffer buffer, int level) {
        buffer.append(m_value ? "TRUE" : "FALSE");
    }

    public Object getEcmaThing() {
        return com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
    }
}
