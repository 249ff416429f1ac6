/*
 * Stores rotations as a flat float array in which each item takes four consecutive floats, so item
 * i starts at float 4*i. Internal methods such as setAt, getAt and add work on raw offsets without
 * index checks. The public interface methods run checkIndex or a length test first and then
 * delegate to them. Mutators write through topmost() and call whenValueChanged on that instance;
 * reads use this instance's own array.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.FloatTupleMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.FloatArray;

/**
 * Corresponds to MFRotation field type.
 */
public class MFRotation extends MField implements FloatTupleMField
{
    /**
     * Flat float storage. size() uses integer division, so a length that is not a multiple of four
     * is floored.
     */
    private FloatArray m_value = new FloatArray();

    public MFRotation(int category)
    {
        super(category);
    }
    
    public MFRotation(int category, float... value)
    {
        super(category);
        
        m_value.assign(value);
    }
    
    public MFRotation(int category, FloatArray value)
    {
        super(category);
        
        m_value = value;
    }
    
    @Override
    public final int getType()
    {
        return 16;
    }
    
    @Override
    public final int size()
    {
        // Integer division: 10 floats report 2 items.
        return m_value.size() / 4;
    }
    
    @Override
    public final void resize(int value)
    {
        MFRotation target = (MFRotation) topmost();
        // The item count becomes a float count, e.g. resize(3) keeps 12 floats.
        target.m_value.resize(value * 4);
        target.whenValueChanged();
    }

    @Override
    public final void clear()
    {
        MFRotation target = (MFRotation) topmost();
        target.m_value.clear();
        target.whenValueChanged();
    }

    public final void setAt(int index, float[] value)
    {
        MFRotation target = (MFRotation) topmost();
        // Writes value starting at float offset 4*index, e.g. index 2 starts at float 8.
        target.m_value.setAt(index * 4, value);
        target.whenValueChanged();
    }

    public final void setAt(int index, int element, float value)
    {
        MFRotation target = (MFRotation) topmost();
        // element picks one of the four floats, e.g. item 1 element 3 is float 7. element is not
        // range checked, so element 4 reaches the next item's first float.
        target.m_value.setAt(index * 4 + element, value);
        target.whenValueChanged();
    }

    public final void getAt(int index, float[] value)
    {
        m_value.getAt(index * 4, value);
    }

    public final float getAt(int index, int element)
    {
        return m_value.getAt(index * 4 + element);
    }
    
    public final void add(float[] value)
    {
        MFRotation target = (MFRotation) topmost();
        // Appends value as given. addItem enforces four floats; this method does not.
        target.m_value.add(value);
        target.whenValueChanged();
    }

    @Override
    public final void assign(Field field)
    {
        // A field with a different type code is ignored without notification.
        if (field.getType() == 16)
        {
            MFRotation target = (MFRotation) topmost();
            target.m_value.assign(((MFRotation)field).m_value);
            target.whenValueChanged();
        }
    }

    @Override
    public final Field makeCopy()
    {
        return new MFRotation(getCategory(), new FloatArray(m_value));
    }
    
    @Override
    protected final Field makeProtoField()
    {
        return new ProtoMFRotation(getCategory(), new FloatArray(m_value));
    }

    public final FloatArray value()
    {
        return m_value;
    }
    
    public final FloatArray copyValue()
    {
        return new FloatArray(m_value);
    }

    protected final void attachValue(MFRotation value)
    {
        m_value = value.m_value;
    }

    @Override
    public final Object getOpaqueValue()
    {
        return new FloatArray(m_value);
    }

    @Override
    public final void setOpaqueValue(Object obj)
    {
        // Replaces this instance's array, not the topmost one's. obj must be a FloatArray, such as
        // the one getOpaqueValue returns.
        m_value = (FloatArray)obj;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider provider)
    {
        // Reads floats in groups of four, the tuple width.
        provider.getFloatArray(m_value, 4);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level)
    {
        // Formatting is handed to FloatArray with a group size of four.
        m_value.stringize(buffer, 4); 
    }
    
    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------
    
    private void checkIndex(int index)
    {
        // Compares the item's first float offset with the float count. With 10 floats, index 2
        // (offset 8) passes and index 3 (offset 12) throws.
        if (index < 0 || index * 4 >= m_value.size())
            throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * Returns number of values in a tuple. 
     */
    @Override
    public final int getTupleSize()
    {
        return 4;
    }
    
    /**
     * Returns native array containing all value.
     * Any modifications to array don't affect to this object.
     */
    @Override
    public final float[] getValue()
    {
        return m_value.toArray();
    }
    
    /**
     * Assigns tuples from a native array to this object.
     * Any modifications to passed array after assigning
     * won't affect this object.
     * 
     * @param value passed value
     */
    @Override
    public final void setValue(float[] value)
    {
        MFRotation target = (MFRotation) topmost();
        // Trailing floats that do not fill a whole tuple are dropped: 10 floats give 10 - 10 % 4 =
        // 8, i.e. two rotations.
        target.m_value.assign(value, value.length - value.length % 4);
        target.whenValueChanged();
        
    }
    
    /**
     * Returns an item at a specified index. 
     * 
     * @param index item's index
     */
    @Override
    public final float[] getItem(int index)
    {
        checkIndex(index);
        // A fresh four-float array, so the caller may keep or change it.
        float[] item = new float[4];
        getAt(index, item);
        return item;
    }
    
    /**
     * Assigns a tuple to the given index.
     * 
     * @param index index
     * @param value value to be assigned
     */
    @Override
    public final void setItem(int index, float[] value)
    {
        checkIndex(index);
        // Arrays of any other length are ignored without error, after the index check.
        if (value.length == 4)
        {
            setAt(index, value);
        }
    }

    @Override
    public final void addItem(float[] value)
    {
        // Only four-float arrays are appended; other lengths do nothing.
        if (value.length == 4)
        {
            add(value);
        }
    }
    
    @Override
    public final float getElement(int item, int element)
    {
        checkIndex(item);
        return getAt(item, element);
    }

    @Override
    public final void setElement(int item, int element, float value)
    {
        checkIndex(item);
        setAt(item, element, value);
    }

    @Override
    public final void insertItem(int index, float[] value)
    {
        // The index must name an existing item, so insertItem cannot append at the end; addItem
        // covers that.
        checkIndex(index);
        MFRotation target = (MFRotation) topmost();
        // Inserts at the item's first float. The length of value is not checked here.
        target.m_value.insertAt(4 * index, value);
        target.whenValueChanged();
    }

    @Override
    public final void removeItem(int index)
    {
        checkIndex(index);
        MFRotation target = (MFRotation) topmost();
        // Removes the whole four-float tuple starting at the item's offset.
        target.m_value.removeAt(4 * index, 4);
        target.whenValueChanged();
    }
}
