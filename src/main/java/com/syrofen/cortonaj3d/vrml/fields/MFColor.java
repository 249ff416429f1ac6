/*
 * Holds a list of colors as one flat FloatArray with three floats per color, so color i occupies
 * offsets 3*i to 3*i+2. Every mutator works on the field returned by topmost() and then calls
 * whenValueChanged, while the getters read this instance's own array. The VRML API methods first
 * bounds-check with checkIndex and then delegate to the setAt, getAt and add helpers or to
 * FloatArray directly. makeCopy, makeProtoField, copyValue and getOpaqueValue each build a new
 * FloatArray from m_value, whereas value and attachValue hand out or adopt the array object
 * itself.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.FloatTupleMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.FloatArray;

/**
 * Implements MFColor field from VRML spec.
 */
public class MFColor extends MField implements FloatTupleMField {

    /**
     * Flat storage whose length is meant to be a multiple of three; one-color-per-entry indices
     * are scaled by 3 before touching it.
     */
    private FloatArray m_value = new FloatArray();

    public MFColor(int category) {
        super(category);
    }

    public MFColor(int category, float... value) {
        super(category);
        m_value.assign(value);
    }

    /**
     * Keeps the caller's FloatArray reference, so later changes made through this field are
     * visible to whoever else holds that array.
     */
    public MFColor(int category, FloatArray value) {
        super(category);
        m_value = value;
    }

    @Override
    public final int getType() {
        return 12;
    }

    @Override
    public final int size() {
        // Integer division turns float count into color count, e.g. 9 floats give 3 colors.
        return m_value.size() / 3;
    }

    @Override
    public final void resize(int value) {
        // Resizes in floats, so resize(2) asks the topmost array for 6 floats.
        MFColor f = (MFColor) topmost();

        f.m_value.resize(3 * value);
        f.whenValueChanged();
    }

    @Override
    public final void clear() {
        MFColor f = (MFColor) topmost();

        f.m_value.clear();
        f.whenValueChanged();
    }

    public final void setAt(int index, final float[] value) {
        MFColor f = (MFColor) topmost();

        f.m_value.setAt(index * 3, value);
        f.whenValueChanged();
    }

    public final void setAt(int index, int element, float value) {
        MFColor f = (MFColor) topmost();

        // Element selects the component inside one color: index 2, element 1 maps to offset 2*3+1
        // = 7.
        f.m_value.setAt(index * 3 + element, value);
        f.whenValueChanged();
    }

    public final void getAt(int index, float[] value) {
        m_value.getAt(index * 3, value);
    }

    public final float getAt(int index, int element) {
        return m_value.getAt(index * 3 + element);
    }

    public final void add(final float[] value) {
        MFColor f = (MFColor) topmost();

        f.m_value.add(value);
        f.whenValueChanged();
    }

    @Override
    public final void assign(Field field) {
        // Only another field reporting the same type code is accepted; any other field is ignored
        // without error or change notification.
        if (field.getType() == 12) {
            MFColor f = (MFColor) topmost();

            f.m_value.assign(((MFColor) field).m_value);
            f.whenValueChanged();
        }
    }

    @Override
    public final Field makeCopy() {
        return new MFColor(getCategory(), new FloatArray(m_value));
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoMFColor(getCategory(), new FloatArray(m_value));
    }

    public final FloatArray value() {
        return m_value;
    }

    public final FloatArray copyValue() {
        return new FloatArray(m_value);
    }

    /**
     * Shares the other field's array object, so both fields then read and write the same storage.
     */
    protected final void attachValue(MFColor value) {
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
        // Passes 3 as the tuple width so the provider reads colors as groups of three floats.
        provider.getFloatArray(m_value, 3);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level) {
        m_value.stringize(buffer, 3);
    }

    private void checkIndex(int index) {
        // Rejects any index whose first float lies past the end: with 6 floats, index 2 gives 6 >=
        // 6 and throws.
        if (index < 0 || 3 * index >= m_value.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    // VRML API methods

    @Override
    public final int getTupleSize() {
        return 3;
    }

    @Override
    public final float[] getValue() {
        return m_value.toArray();
    }

    @Override
    public final void setValue(float[] value) {
        MFColor f = (MFColor) topmost();
        // Rounds the length down to whole colors, so a 7-float input passes 6 and the trailing
        // float is not used.
        f.m_value.assign(value, value.length - value.length % 3);
        f.whenValueChanged();
    }

    @Override
    public final float[] getItem(int index) {
        checkIndex(index);

        // A fresh three-float array is allocated per call, so callers may keep or alter it without
        // touching the field.
        float[] item = new float[3];
        getAt(index, item);
        return item;
    }

    @Override
    public final void setItem(int index, float[] item) {
        checkIndex(index);
        setAt(index, item);
    }

    @Override
    public final void addItem(float[] value) {
        add(value);
    }

    @Override
    public final float getElement(int item, int element) {
        checkIndex(item);
        return getAt(item, element);
    }

    @Override
    public final void setElement(int item, int element, float value) {
        checkIndex(item);
        setAt(item, element, value);
    }

    @Override
    public final void insertItem(int index, float[] value) {
        checkIndex(index);
        MFColor f = (MFColor) topmost();
        // The float offset is 3*index, so with checkIndex in front this inserts before an existing
        // color rather than appending.
        f.m_value.insertAt(3 * index, value);
        f.whenValueChanged();
    }

    @Override
    public final void removeItem(int index) {
        checkIndex(index);
        MFColor f = (MFColor) topmost();
        // Removes exactly one color's three floats starting at its first component.
        f.m_value.removeAt(3 * index, 3);
        f.whenValueChanged();
    }
}
