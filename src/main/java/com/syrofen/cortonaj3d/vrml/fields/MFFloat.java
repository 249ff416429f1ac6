/*
 * Holds a list of single floats in one FloatArray, one array entry per item, so indices and sizes
 * need no scaling. Mutators resolve topmost() and call whenValueChanged on that field after
 * changing its array, while getters read this instance's array. The VRML API methods validate
 * indices with checkIndex before reading or changing the array. makeCopy, makeProtoField,
 * copyValue and getOpaqueValue construct a new FloatArray from m_value; value and attachValue
 * expose or adopt the array object itself.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.FloatMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.FloatArray;

/**
 * Implements MFFloat field from VRML spec.
 */
public class MFFloat extends MField implements FloatMField {

    /**
     * One float per item; replaced wholesale by the FloatArray constructor, attachValue and
     * setOpaqueValue.
     */
    private FloatArray m_value = new FloatArray();

    public MFFloat(int category) {
        super(category);
    }

    public MFFloat(int category, float... value) {
        super(category);
        m_value.assign(value);
    }

    /**
     * Stores the given FloatArray by reference, so it is shared with the caller.
     */
    public MFFloat(int category, FloatArray value) {
        super(category);
        m_value = value;
    }

    @Override
    public final int getType() {
        return 13;
    }

    @Override
    public final int size() {
        // Item count equals float count here, because each item is a single float.
        return m_value.size();
    }

    @Override
    public final void resize(int value) {
        MFFloat f = (MFFloat) topmost();

        // Resize goes to the topmost field and calls whenValueChanged.
        f.m_value.resize(value);
        f.whenValueChanged();
    }

    @Override
    public final void clear() {
        MFFloat f = (MFFloat) topmost();

        f.m_value.clear();
        f.whenValueChanged();
    }

    public final void setAt(int index, float value) {
        MFFloat f = (MFFloat) topmost();

        f.m_value.setAt(index, value);
        f.whenValueChanged();
    }

    public final float getAt(int index) {
        return m_value.getAt(index);
    }

    public final void add(float value) {
        MFFloat f = (MFFloat) topmost();

        f.m_value.add(value);
        f.whenValueChanged();
    }

    @Override
    public final void assign(Field field) {
        // Fields with another type code are ignored silently, leaving the value and listeners
        // untouched.
        if (field.getType() == 13) {
            MFFloat f = (MFFloat) topmost();

            f.m_value.assign(((MFFloat) field).m_value);
            f.whenValueChanged();
        }
    }

    @Override
    public final Field makeCopy() {
        return new MFFloat(getCategory(), new FloatArray(m_value));
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoMFFloat(getCategory(), new FloatArray(m_value));
    }

    public final FloatArray value() {
        return m_value;
    }

    public final FloatArray copyValue() {
        return new FloatArray(m_value);
    }

    /**
     * Adopts the other field's array object so both fields share one storage.
     */
    protected final void attachValue(MFFloat value) {
        m_value = value.m_value;
    }

    @Override
    public final Object getOpaqueValue() {
        return new FloatArray(m_value);
    }

    @Override
    public final void setOpaqueValue(Object obj) {
        m_value = (FloatArray) obj;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider provider) {
        // A tuple width of 1 tells the provider to read plain floats rather than groups.
        provider.getFloatArray(m_value, 1);
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        m_value.stringize(buffer, 1);
    }

    private void checkIndex(int index) {
        // Index equal to the size is rejected, e.g. with 4 floats index 4 throws, so insertItem
        // cannot be used to append.
        if (index < 0 || index >= m_value.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    // VRML API methods

    @Override
    public final float[] getValue() {
        // Returns the contents as a plain array produced by FloatArray.toArray.
        return m_value.toArray();
    }

    @Override
    public final void setValue(float[] value) {
        MFFloat f = (MFFloat) topmost();

        // Replaces the whole list on the topmost field; unlike the tuple fields no rounding of the
        // length is needed.
        f.m_value.assign(value);
        f.whenValueChanged();
    }

    @Override
    public final float getItem(int index) {
        checkIndex(index);
        // Reads this instance's array even though writes go to the topmost field.
        return m_value.getAt(index);
    }

    @Override
    public final void setItem(int index, float value) {
        checkIndex(index);
        MFFloat f = (MFFloat) topmost();

        f.m_value.setAt(index, value);
        f.whenValueChanged();
    }

    @Override
    public final void addItem(float value) {
        MFFloat f = (MFFloat) topmost();

        f.m_value.add(value);
        f.whenValueChanged();
    }

    @Override
    public final void insertItem(int index, float value) {
        checkIndex(index);
        MFFloat f = (MFFloat) topmost();

        // Inserts before the existing item at index, shifting later items up by one.
        f.m_value.insertAt(index, value);
        f.whenValueChanged();
    }

    @Override
    public final void removeItem(int index) {
        checkIndex(index);
        MFFloat f = (MFFloat) topmost();

        // Removes one float, shrinking the size by one.
        f.m_value.removeAt(index);
        f.whenValueChanged();
    }
}
