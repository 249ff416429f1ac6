/*
 * Holds a VRML list of 32-bit integers in an IntArray, one value per item, with indices mapping
 * directly onto array positions. Most writes resolve topmost() first, change that field's array
 * and notify it through whenValueChanged, while getters read this instance's own array. The VRML
 * API methods check the index before touching storage; setAt, getAt and add skip that check.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.IntegerMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.IntArray;

/**
 * Implements MFInt32 field from VRML spec.
 */
public class MFInt32 extends MField implements IntegerMField {

    /**
     * After attachValue or the IntArray constructor this is the same object another field or
     * caller holds, so writes through either are seen by both.
     */
    private IntArray m_value = new IntArray();

    public MFInt32(int category) {
        super(category);
    }

    public MFInt32(int category, int... value) {
        super(category);
        m_value.assign(value);
    }

    public MFInt32(int category, IntArray value) {
        super(category);
        m_value = value;
    }

    @Override
    public final int getType() {
        return 14;
    }

    @Override
    public final int size() {
        return m_value.size();
    }

    @Override
    public final void resize(int value) {
        MFInt32 f = (MFInt32) topmost();

        f.m_value.resize(value);
        f.whenValueChanged();
    }

    @Override
    public final void clear() {
        MFInt32 f = (MFInt32) topmost();

        f.m_value.clear();
        f.whenValueChanged();
    }

    public final void setAt(int index, int value) {
        MFInt32 f = (MFInt32) topmost();

        f.m_value.setAt(index, value);
        f.whenValueChanged();
    }

    public final int getAt(int index) {
        return m_value.getAt(index);
    }

    public final void add(int value) {
        MFInt32 f = (MFInt32) topmost();

        f.m_value.add(value);
        f.whenValueChanged();
    }

    @Override
    public final void assign(Field field) {
        // Copies only from fields reporting the same type code that getType returns; others are
        // ignored.
        if (field.getType() == 14) {
            MFInt32 f = (MFInt32) topmost();

            f.m_value.assign(((MFInt32) field).m_value);
            f.whenValueChanged();
        }
    }

    @Override
    public final Field makeCopy() {
        return new MFInt32(getCategory(), new IntArray(m_value));
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoMFInt32(getCategory(), new IntArray(m_value));
    }

    public final IntArray value() {
        return m_value;
    }

    public final IntArray copyValue() {
        return new IntArray(m_value);
    }

    /**
     * Shares value's array object instead of copying it.
     */
    protected final void attachValue(MFInt32 value) {
        m_value = value.m_value;
    }

    @Override
    public final Object getOpaqueValue() {
        return new IntArray(m_value);
    }

    @Override
    public final void setOpaqueValue(Object obj) {
        // Takes the object itself as storage; anything other than an IntArray fails with
        // ClassCastException.
        m_value = (IntArray) obj;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider provider) {
        // Fills this instance's own array, one int per item, then reports the change on this field
        // rather than on topmost().
        provider.getIntArray(m_value, 1);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        // Uses IntArray's own formatting; level is not used here.
        m_value.stringize(buffer);
    }

    /**
     * Valid indices run from 0 to size() - 1; with three values, index 3 throws.
     */
    private void checkIndex(int index) {
        if (index < 0 || index >= m_value.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    // VRML API methods

    @Override
    public final int[] getValue() {
        return m_value.toArray();
    }

    @Override
    public final void setValue(int[] value) {
        MFInt32 f = (MFInt32) topmost();

        f.m_value.assign(value);
        f.whenValueChanged();
    }

    /**
     * Reads this instance's array, whereas setItem below writes to the topmost field's.
     */
    @Override
    public final int getItem(int index) {
        checkIndex(index);
        return m_value.getAt(index);
    }

    @Override
    public final void setItem(int index, int value) {
        checkIndex(index);
        MFInt32 f = (MFInt32) topmost();

        f.m_value.setAt(index, value);
        f.whenValueChanged();
    }

    @Override
    public final void addItem(int value) {
        MFInt32 f = (MFInt32) topmost();

        f.m_value.add(value);
        f.whenValueChanged();
    }

    @Override
    public final void insertItem(int index, int value) {
        // An existing index is required, so this inserts before an element; appending goes through
        // addItem.
        checkIndex(index);
        MFInt32 f = (MFInt32) topmost();

        f.m_value.insertAt(index, value);
        f.whenValueChanged();
    }

    @Override
    public final void removeItem(int index) {
        checkIndex(index);
        MFInt32 f = (MFInt32) topmost();

        f.m_value.removeAt(index);
        f.whenValueChanged();
    }
}
