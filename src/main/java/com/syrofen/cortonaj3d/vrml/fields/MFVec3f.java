package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.FloatTupleMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.FloatArray;

/**
 * Implements the MFVec3f VRML field.
 *
 * <p>MFVec3f can be used as an array of 3-tuple.</p>
 *
 * <p>The following example show how to access/modify MFVec3f value:</p>
 * <pre>{@code
 *  MFVec3f field = ...
 *  // Access a single element of the array
 *  float fx = field.getElement(0, 0);
 *  float fy = field.getElement(0, 1);
 *  float fz = field.getElement(0, 2);
 *  // Access the item in the array as a tuple
 *  float[] vec = field.getItem(0);
 *  // Modify a single element of the array
 *  field.insertItem(1, new float[] { 0, 0, 0 });
 *  field.setElement(1, 1, -1);
 * }</pre>
 */
public class MFVec3f extends MField implements FloatTupleMField {

    /**
     * Constructor for internal usage.
     *
     * @param category expose category.
     */
    public MFVec3f(final int category) {
        super(category);
    }

    /**
     * Constructor with initial value.
     *
     * @param category expose category.
     * @param value    initial array value.
     */
    public MFVec3f(final int category, final float... value) {
        super(category);
        m_value.assign(value);
    }

    /**
     * Constructor from the internal value storage.
     *
     * @param category expose category.
     * @param value    initial array value.
     */
    public MFVec3f(final int category, final FloatArray value) {
        super(category);
        m_value = value;
    }

    public final int getType() {
        return 20;
    }

    public final int size() {
        // Items are stored flat, three floats per item, so an array of 7 floats reports 2 items
        // and the extra float is not counted.
        return m_value.size() / 3;
    }

    public final void resize(final int value) {
        // Writes go to the topmost field so that storage shared through a proto stays consistent.
        final MFVec3f root = (MFVec3f) topmost();
        root.m_value.resize(value * 3);
        root.whenValueChanged();
    }

    public final void clear() {
        final MFVec3f root = (MFVec3f) topmost();
        root.m_value.clear();
        root.whenValueChanged();
    }

    /**
     * Sets new array element value.
     *
     * @param index index of the array element.
     * @param value new 3-tuple value.
     */
    public final void setAt(final int index, final float[] value) {
        final MFVec3f root = (MFVec3f) topmost();
        root.m_value.setAt(index * 3, value);
        root.whenValueChanged();
    }

    /**
     * Sets the array value as a element component.
     *
     * @param index   index of the array element.
     * @param element component of the element from 0 to 2 included.
     * @param value   value to set.
     */
    public final void setAt(final int index, final int element, final float value) {
        final MFVec3f root = (MFVec3f) topmost();
        // element is not checked, so element 3 of item 0 writes float 3, which is the first
        // component of item 1.
        root.m_value.setAt(index * 3 + element, value);
        root.whenValueChanged();
    }

    /**
     * Gets the array element as 3-tuple.
     *
     * @param index index of the array element.
     * @param value storage for the element.
     */
    public final void getAt(final int index, final float[] value) {
        // This reads this field's own storage, not the topmost field's.
        m_value.getAt(index * 3, value);
    }

    /**
     * Gets the array element as single component.
     *
     * @param index   index of the array element.
     * @param element component index of the element from 0 to 2 included.
     */
    public final float getAt(final int index, final int element) {
        return m_value.getAt(index * 3 + element);
    }

    /**
     * Adds the array element.
     *
     * @param value value of the added element.
     */
    public final void add(final float[] value) {
        final MFVec3f root = (MFVec3f) topmost();
        root.m_value.add(value);
        root.whenValueChanged();
    }

    public final void assign(final Field src) {
        // A source of a different type is ignored without any error.
        if (src.getType() == 20) {
            final MFVec3f root = (MFVec3f) topmost();
            root.m_value.assign(((MFVec3f) src).m_value);
            root.whenValueChanged();
        }
    }

    public final Field makeCopy() {
        // The copy gets separate storage, so it does not follow later changes to this field.
        return new MFVec3f(getCategory(), new FloatArray(m_value));
    }

    protected final Field makeProtoField() {
        return new ProtoMFVec3f(getCategory(), new FloatArray(m_value));
    }

    /**
     * Returns the reference to an internal value of this field.
     *
     * @return the reference to an internal value of this field.
     */
    public final FloatArray value() {
        // The live array is returned, so changes made through it do not fire whenValueChanged.
        return m_value;
    }

    /**
     * Returns the copy of an internal value of this field.
     *
     * @return the copy of an internal value of this field.
     */
    public final FloatArray copyValue() {
        return new FloatArray(m_value);
    }

    /**
     * Attaches the value from another field.
     *
     * <p>This method is mainly used in the Proto structure implementation.</p>
     *
     * @param value source to attach the value from.
     */
    protected final void attachValue(final MFVec3f value) {
        // The two fields then share one FloatArray, and writes through either are seen by both.
        m_value = value.m_value;
    }

    public final Object getOpaqueValue() {
        return new FloatArray(m_value);
    }

    public final void setOpaqueValue(final Object value) {
        // The given array is stored by reference, not copied, and on this field rather than the
        // topmost one.
        m_value = (FloatArray) value;
        whenValueChanged();
    }

    public final void readValue(FieldValueProvider p) {
        p.getFloatArray(m_value, 3);
        whenValueChanged();
    }

    public final void stringize(final StringBuffer out, final int tupleIndex) {
        m_value.stringize(out, 3);
    }

    private void checkIndex(final int item) {
        // The check covers only the first float of the item: with 6 floats, item 1 is valid and
        // item 2 throws.
        if (item < 0 || item * 3 >= m_value.size()) {
            throw new ArrayIndexOutOfBoundsException(item);
        }
    }

    public int getTupleSize() {
        return 3;
    }

    public float[] getValue() {
        return m_value.toArray();
    }

    public void setValue(final float[] value) {
        final MFVec3f root = (MFVec3f) topmost();
        // Trailing floats that do not fill a whole item are dropped: 7 floats become 6, which is 2
        // items.
        root.m_value.assign(value, value.length - (value.length % 3));
        root.whenValueChanged();
    }

    public float[] getItem(final int index) {
        checkIndex(index);
        final float[] value = new float[3];
        getAt(index, value);
        return value;
    }

    public final void setItem(final int index, final float[] item) {
        checkIndex(index);
        setAt(index, item);
    }

    public final void addItem(final float[] value) {
        add(value);
    }

    public final float getElement(final int item, final int element) {
        checkIndex(item);
        return getAt(item, element);
    }

    public final void setElement(final int item, final int element, final float value) {
        checkIndex(item);
        setAt(item, element, value);
    }

    public final void insertItem(final int index, final float[] value) {
        // The index must name an existing item, so appending at the end throws; use addItem for
        // that.
        checkIndex(index);
        final MFVec3f root = (MFVec3f) topmost();
        root.m_value.insertAt(index * 3, value);
        root.whenValueChanged();
    }

    public final void removeItem(final int index) {
        checkIndex(index);
        final MFVec3f root = (MFVec3f) topmost();
        // All three floats of the item are removed: item 2 removes floats 6 through 8.
        root.m_value.removeAt(index * 3, 3);
        root.whenValueChanged();
    }

    private FloatArray m_value = new FloatArray();
}
