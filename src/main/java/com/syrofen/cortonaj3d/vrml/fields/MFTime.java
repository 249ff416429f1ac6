/*
 * Holds an ordered list of double time values as a multi-valued field, one double per item.
 * Internal methods work on raw indexes. The public interface methods add a bounds check through
 * checkIndex and then call the same DoubleArray operations. Each mutator writes to the topmost()
 * instance's array and calls whenValueChanged on it; reads use this instance's array.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.DoubleMField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.DoubleArray;

/**
 * Corresponds to MFTime field type.
 */
public class MFTime extends MField implements DoubleMField
{
    /**
     * Backing array, one double per item.
     */
    private DoubleArray m_value = new DoubleArray();
    
    public MFTime(int category)
    {
        super(category);
    }
    
    public MFTime(int category, double... value)
    {
        super(category);
        
        m_value.assign(value);
    }

    public MFTime(int category, DoubleArray value)
    {
        super(category);
        
        // Keeps the passed array itself, so later edits to the caller's DoubleArray change this
        // field.
        m_value = value;
    }
    
    @Override
    public final int getType()
    {
        // Type code that assign compares against before casting another Field to MFTime.
        return 18;
    }

    @Override
    public final int size()
    {
        return m_value.size();
    }

    @Override
    public final void resize(int value)
    {
        MFTime target = (MFTime) topmost();
        // Item count and array length are the same, so the value is passed straight through.
        target.m_value.resize(value);
        target.whenValueChanged();
    }

    @Override
    public final void clear()
    {
        MFTime target = (MFTime) topmost();
        target.m_value.clear();
        target.whenValueChanged();
    }

    public final void setAt(int index, double value)
    {
        MFTime target = (MFTime) topmost();
        target.m_value.setAt(index, value);
        target.whenValueChanged();
    }

    public final double getAt(int index)
    {
        // No index check here; getItem adds one.
        return m_value.getAt(index);
    }
    
    public final void add(double value)
    {
        MFTime target = (MFTime) topmost();
        target.m_value.add(value);
        target.whenValueChanged();
    }

    @Override
    public final void assign(Field field)
    {
        // A field with a different type code is ignored without notification.
        if (field.getType() == 18)
        {
            MFTime target = (MFTime) topmost();
            target.m_value.assign(((MFTime)field).m_value);
            target.whenValueChanged();
        }
    }

    @Override
    public final Field makeCopy()
    {
        return new MFTime(getCategory(), new DoubleArray(m_value));
    }
    
    @Override
    protected final Field makeProtoField()
    {
        return new ProtoMFTime(getCategory(), new DoubleArray(m_value));
    }

    public final DoubleArray value()
    {
        // Live backing array; edits through it bypass whenValueChanged.
        return m_value;
    }
    
    public final DoubleArray copyValue()
    {
        return new DoubleArray(m_value);
    }

    protected final void attachValue(MFTime value)
    {
        // Shares the other field's array object, so writes through either field are seen by both.
        m_value = value.m_value;
    }

    @Override
    public final Object getOpaqueValue()
    {
        return new DoubleArray(m_value);
    }

    @Override
    public final void setOpaqueValue(Object obj)
    {
        // Replaces this instance's array, not the topmost one's. obj must be a DoubleArray, such
        // as the one getOpaqueValue returns.
        m_value = (DoubleArray)obj;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider provider)
    {
        // Tuple width 1: each value read becomes one item.
        provider.getDoubleArray(m_value, 1);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level)
    {
        // Formatting is left to DoubleArray.
        m_value.stringize(buffer); 
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------
    
    private void checkIndex(int index)
    {
        // Valid indexes run from 0 to size() - 1; anything else throws
        // ArrayIndexOutOfBoundsException carrying the bad index.
        if (index < 0 || index >= m_value.size())
            throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * Returns native array containing all value.
     * Any modifications to array don't affect to this object.
     */
    @Override
    public final double[] getValue()
    {
        return m_value.toArray();
    }
    
    /**
     * Assigns doubles from a native array to this object.
     * Any modifications to passed array after assigning
     * won't affect this object.
     * 
     * @param value passed value
     */
    @Override
    public final void setValue(double[] value)
    {
        MFTime target = (MFTime) topmost();
        // Replaces the topmost array's contents with the passed values and then notifies once.
        target.m_value.assign(value);
        target.whenValueChanged();
    }
    
    /**
     * Returns an item at a specified index. 
     * 
     * @param index item's index
     */
    @Override
    public final double getItem(int index)
    {
        checkIndex(index);
        return m_value.getAt(index);
    }
    
    /**
     * Assigns a value to the given index.
     * 
     * @param index index
     * @param value value to be assigned
     */
    @Override
    public final void setItem(int index, double value)
    {
        // The check uses this instance's size, while the write goes to the topmost instance.
        checkIndex(index);
        MFTime target = (MFTime) topmost();
        target.m_value.setAt(index, value);
        target.whenValueChanged();
    }

    @Override
    public final void addItem(double value)
    {
        MFTime target = (MFTime) topmost();
        // Appending needs no index check.
        target.m_value.add(value);
        target.whenValueChanged();
    }

    @Override
    public final void insertItem(int index, double value)
    {
        // The index must name an existing item, so insertItem cannot append at the end; addItem
        // covers that.
        checkIndex(index);
        MFTime target = (MFTime) topmost();
        target.m_value.insertAt(index, value);
        target.whenValueChanged();
    }

    @Override
    public final void removeItem(int index)
    {
        // Out-of-range indexes throw before anything is removed or any notification fires.
        checkIndex(index);
        MFTime target = (MFTime) topmost();
        target.m_value.removeAt(index);
        target.whenValueChanged();
    }

}
