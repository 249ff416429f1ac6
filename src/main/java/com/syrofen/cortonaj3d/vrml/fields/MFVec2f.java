package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.FloatTupleMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.FloatArray;

/**
 * Implements the MFVec2f VRML field.
 *
 * <p>MFVec2f can be used as an array of 2-tuple.</p>
 *
 * <p>The following example show how to access/modify MFVec2f value:</p>
 * <pre>{@code
 *  MFVec2f field = ...
 *  // Access a single element of the array
 *  float fx = field.getElement(0, 0);
 *  float fy = field.getElement(0, 1);
 *  // Access the item in the array as a tuple
 *  float[] vec = field.getItem(0);
 *  // Modify a single element of the array
 *  field.insertItem(1, new float[] { 0, 0 });
 *  field.setElement(1, 1, -1);
 * }</pre>
 */
public class MFVec2f extends MField implements FloatTupleMField {
    /**
     * Constructor for internal usage.
     *
     * @param category expose category.
     */
    public MFVec2f(int category) {
        super(category);
    }

    /**
     * Constructor with initial value.
     *
     * @param category expose category.
     * @param value    initial array value.
     */
    public MFVec2f(int category, float... value) {
        super(category);
        m_value.assign(value);
    }

    /**
     * Constructor from the internal value storage.
     *
     * @param category expose category.
     * @param value    initial array value.
     */
    public MFVec2f(final int category, final FloatArray value) {
        super(category);
        m_value = value;
    }

    @Override
    public final int getType() {
        return 19;
    }

    @Override
    public final int size() {
        // Items are stored flat, two floats per item, so a backing array of 5 floats reports 2
        // items and the trailing float is not counted.
        return m_value.size() / 2;
    }

    @Override
    public final void resize(final int value) {
        // Writes go to the topmost field, so a field whose storage is shared through a proto sees
        // the change too.
        final MFVec2f root = (MFVec2f) topmost();
        // Like the other mutators, this calls whenValueChanged, so listeners and associated
        // fields are notified of a resize.
        root.m_value.resize(value * 2);
        root.whenValueChanged();
    }

    @Override
    public final void clear() {
        final MFVec2f root = (MFVec2f) topmost();
        root.m_value.clear();
        root.whenValueChanged();
    }

    /**
     * Sets the array element from 2D tuple.
     *
     * @param index index of the array element.
     * @param value value of the element.
     */
    public final void setAt(final int index, final float[] value) {
        final MFVec2f root = (MFVec2f) topmost();
        // The item index is scaled to a float offset: item 3 starts at float 6.
        root.m_value.setAt(index * 2, value);
        root.whenValueChanged();
    }

    /**
     * Sets the array value as a element component.
     *
     * @param index index of the array element.
     * @param element component of the element from 0 to 1 included.
     * @param value   value to set.
     */
    public final void setAt(final int index, final int element, final float value) {
        final MFVec2f root = (MFVec2f) topmost();
        // There is no range check on element, so element 2 of item 1 writes float 4, which is
        // element 0 of item 2.
        root.m_value.setAt(index * 2 + element, value);
        root.whenValueChanged();
    }

    /**
     * Gets the array element as 2D tuple.
     *
     * @param index index of the array element.
     * @param value storage for the element.
     */
    public final void getAt(final int index, final float[] value) {
        // This reads from this field's own storage, not from the topmost field.
        m_value.getAt(index * 2, value);
    }

    /**
     * Gets the array element as single component.
     *
     * @param index   index of the array element.
     * @param element component index of the element from 0 to 1 included.
     */
    public final float getAt(final int index, final int element) {
        return m_value.getAt(index * 2 + element);
    }

    /**
     * Adds the array element.
     *
     * @param value value of the added element.
     */
    public final void add(final float[] value) {
        final MFVec2f root = (MFVec2f) topmost();
        root.m_value.add(value);
        root.whenValueChanged();
    }

    @Override
    public final void assign(final Field src) {
        // Fields of any other type are ignored silently; nothing is thrown.
        if (src.getType() == 19) {
            final MFVec2f root = (MFVec2f) topmost();
            root.m_value.assign(((MFVec2f) src).m_value);
            root.whenValueChanged();
        }
    }

    @Override
    public final Field makeCopy() {
        // The copy gets its own storage, so later edits on either field do not affect the other.
        return new MFVec2f(getCategory(), new FloatArray(m_value));
    }

    @Override
    protected final Field makeProtoField() {
        return new ProtoMFVec2f(getCategory(), new FloatArray(m_value));
    }

    /**
     * Returns the reference to an internal value of this field.
     *
     * @return the reference to an internal value of this field.
     */
    public final FloatArray value() {
        // The live array is returned, so edits through it skip whenValueChanged.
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
    protected final void attachValue(final MFVec2f value) {
        // After this call both fields share one FloatArray, so a write through either one is seen
        // by both.
        m_value = value.m_value;
    }

    @Override
    public final Object getOpaqueValue() {
        // A copy is returned, so the caller cannot change this field through it.
        return new FloatArray(m_value);
    }

    @Override
    public final void setOpaqueValue(final Object value) {
        // The given array is kept by reference rather than copied, and the write goes to this
        // field, not to the topmost one.
        m_value = (FloatArray) value;
        whenValueChanged();
    }

    @Override
    public final void readValue(final FieldValueProvider p) {
        // The 2 is the tuple size handed to the provider.
        p.getFloatArray(m_value, 2);
        whenValueChanged();
    }

    @Override
    public final void stringize(final StringBuffer out, final int tupleIndex) {
        m_value.stringize(out, 2);
    }

    private void checkIndex(final int item) {
        // An item is valid only if its first float lies inside the array: with 4 floats, item 1
        // passes and item 2 throws.
        if (item < 0 || item * 2 >= m_value.size()) {
            throw new ArrayIndexOutOfBoundsException(item);
        }
    }

    public final int getTupleSize() {
        return 2;
    }

    public final float[] getValue() {
        return m_value.toArray();
    }

    public final void setValue(final float[] value) {
        final MFVec2f root = (MFVec2f) topmost();
        // A trailing odd float is dropped: an input of 5 floats stores 4, which is 2 items.
        root.m_value.assign(value, value.length - (value.length % 2));
        root.whenValueChanged();
    }

    public final float[] getItem(final int index) {
        checkIndex(index);
        final float[] vector = new float[2];
        getAt(index, vector);
        return vector;
    }

    public final void setItem(final int index, final float[] vector) {
        checkIndex(index);
        setAt(index, vector);
    }

    public final void addItem(final float[] value) {
        add(value);
    }

    public final float getElement(final int index, final int element) {
        checkIndex(index);
        return getAt(index, element);
    }

    public final void setElement(final int index, final int element, final float value) {
        checkIndex(index);
        setAt(index, element, value);
    }

    public final void insertItem(final int index, final float[] value) {
        // Insertion is allowed only before an existing item, so inserting into an empty field or
        // appending at the end throws; use addItem for those cases.
        checkIndex(index);
        final MFVec2f root = (MFVec2f) topmost();
        root.m_value.insertAt(index * 2, value);
        root.whenValueChanged();
    }

    public final void removeItem(final int index) {
        checkIndex(index);
        final MFVec2f root = (MFVec2f) topmost();
        // This removes both floats of the item: item 1 removes floats 2 and 3.
        root.m_value.removeAt(index * 2, 2);
        root.whenValueChanged();
    }

    private FloatArray m_value = new FloatArray();
}
