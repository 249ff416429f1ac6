package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.StringField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

/**
 * SFString field implementation.
 */
public class SFString extends Field implements StringField {

    /**
     * Construct SFString with category and default value '""'.
     * @param category class of field.
     */
    public SFString(int category) {
        super(category);
        // An empty string is the default, so value() never returns null unless null is passed in.
        m_value = "";
    }

    /**
     * Construct SFString with category and value.
     * @param category class of field.
     * @param value string value.
     */
    public SFString(int category, String value) {
        super(category);
        m_value = value;
    }

    @Override
    public final int getType() {
        // This type code must match the check in assign.
        return 8;
    }

    //
    // -- extended access to field value (common methods)
    //

    /**
     * Return internal value (only for read access).
     * @return field value as string.
     */
    public final String value() {
        return m_value;
    }

    /**
     * Assign argument to value and perform necessary notification.
     * @param  x new value.
     */
    @Override
    public final void setValue(String x) {
        SFString topmost = (SFString) topmost();
        // The String reference is set on the topmost field only; fields attached earlier keep
        // their old reference.
        topmost.m_value = x;

        topmost.whenValueChanged();
    }


    @Override
    public final void assign(Field dupl) {
        if ( dupl.getType() == 8 ) {
            setValue(((SFString) dupl).m_value);
        }
    }

    @Override
    public final Field makeCopy() {
        return new SFString(getCategory(), m_value);
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoSFString(getCategory(), m_value);
    }

    /**
     * Attach/Link this field to the src field.
     * @param src source field.
     */
    protected final void attachValue(SFString src) {
        m_value = src.m_value;
    }

    @Override
    public final Object getOpaqueValue() {
        // Returns a new String object with the same characters, so the opaque value is not the
        // identical reference.
        return new String(m_value);
    }

    @Override
    public final void setOpaqueValue(Object value) {
        // No equality check is made here, so a change notification is sent even if the value is
        // the same.
        m_value = (String) value;
        whenValueChanged();
    }


    @Override
    public final void readValue(FieldValueProvider dis) {
        m_value = dis.getQuotedString();
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        // The text is written quoted, with quotes and backslashes escaped, to match readValue,
        // which reads a quoted string.
        quote(buffer, String.valueOf(m_value));
    }

    static void quote(StringBuffer buffer, String text) {
        buffer.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                buffer.append('\\');
            }
            buffer.append(c);
        }
        buffer.append('"');
    }

    @Override
    public Object getEcmaThing() {
        // A new wrapper is created on every call; unlike the tuple fields, nothing is cached.
        return com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
    }

    @Override
    public final String getValue() {
        return m_value;
    }

    //
    // -- Internal data
    //

    /**
     * Internal value.
     */
    private String m_value;
}
