/*
 * Holds an ordered list of strings as a multi-valued field whose type code is 17. Most mutators
 * resolve topmost(), change that field's list and call whenValueChanged on it, while getters such
 * as size, getAt and getValue read this instance's own list. The raw methods setAt and add store
 * nulls as given, but the array-style API stores "" in place of null. stringize writes the list as
 * text and readValue fills it from a FieldValueProvider. makeCopy, makeProtoField, copyValue and
 * getOpaqueValue wrap a new ArrayT built from the list, whereas value() returns the live list.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;
import com.syrofen.cortonaj3d.core.api.StringMField;
import com.syrofen.cortonaj3d.core.behaviours.SourcePositionAware;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.ArrayT;

/**
 * Corresponds to MFString field type.
 */
public class MFString extends MField implements StringMField
{
    /**
     * The backing list. It can be the same object as another field's list after the ArrayT
     * constructor, attachValue or setOpaqueValue.
     */
    private ArrayT<String> m_value = new ArrayT<String>();
    
    public MFString(int category)
    {
        super(category);
    }
    
    public MFString(int category, String... value)
    {
        super(category);
        
        m_value.assign(value);
    }

  
    public MFString(int category, ArrayT<String> value)
    {
        super(category);
        
        // Keeps the caller's list object as this field's list instead of building a new one.
        m_value = value;
    }
    
    @Override
    public final int getType()
    {
        return 17;
    }

    @Override
    public final int size()
    {
        return m_value.size();
    }

    @Override
    public final void resize(int value)
    {
        // Resizing goes to the topmost field. Slots past the old size are set to "", so growing
        // from 2 to 4 items makes indices 2 and 3 empty strings. When shrinking, the loop does not
        // run.
        MFString target = (MFString) topmost();
        ArrayT<String> items = target.m_value;
        final int oldSize = items.size(); 
        items.resize(value);
        for (int i = oldSize; i < value; i++)
        {
            items.setAt(i, "");
        }
        
        target.whenValueChanged();
    }

    @Override
    public final void clear()
    {
        MFString target = (MFString) topmost();
        target.m_value.clear();
        target.whenValueChanged();
    }

    public final void setAt(int index, String value)
    {
        MFString target = (MFString) topmost();
        target.m_value.setAt(index, value);
        target.whenValueChanged();
    }

    public final String getAt(int index)
    {
        return m_value.getAt(index);
    }
    
    public final void add(String value)
    {
        MFString target = (MFString) topmost();
        target.m_value.add(value);
        target.whenValueChanged();
    }

    @Override
    public final void assign(Field field)
    {
        // A field of any other type leaves the value unchanged and sends no change notification.
        if (field.getType() == 17)
        {
            MFString target = (MFString) topmost();
            target.m_value.assign(((MFString)field).m_value);
            target.whenValueChanged();
        }
    }

    @Override
    public final Field makeCopy()
    {
        return new MFString(getCategory(), new ArrayT<String>(m_value));
    }
    
    @Override
    protected final Field makeProtoField()
    {
        return new ProtoMFString(getCategory(), new ArrayT<String>(m_value));
    }

    public final ArrayT<String> value()
    {
        return m_value;
    }
    
    public final ArrayT<String> copyValue()
    {
        return new ArrayT<String>(m_value);
    }

    protected final void attachValue(MFString value)
    {
        // After this call, both fields hold the same list object, so a change through either one
        // shows in both.
        m_value = value.m_value;
    }

    @Override
    public final Object getOpaqueValue()
    {
        return new ArrayT<String>(m_value);
    }

    @Override
    public final void setOpaqueValue(Object obj)
    {
        // Unlike most setters, this one changes this instance rather than topmost() and keeps the
        // given object as the list.
        m_value = (ArrayT<String>)obj;
        whenValueChanged();
    }

    @Override
    public final void readValue(FieldValueProvider provider)
    {
        // When position tracking is on, the container is passed as the position source. Either
        // way, the provider fills m_value in place.
        if (isSourcePositionAware())
            provider.getQuotedStringArray(m_value, (SourcePositionAware)getContainer());
        else
            provider.getQuotedStringArray(m_value);
        whenValueChanged();
    }

    @Override
    public final void stringize(StringBuffer buffer, int level)
    {
        // A single string is written without brackets, and items are joined with ", ", each quoted
        // as SFString writes it.
        int count = m_value.size();
        if (count != 1)
        {
            buffer.append('[');
        }

        for (int i = 0; i < count; i++)
        {
            if (i > 0)
                buffer.append(", ");
            
            String str = m_value.getAt(i);
            // A null item adds nothing between its separators. For example, the items "a", null
            // give a quoted "a" followed by ", " and then nothing.
            if (str != null)
                com.syrofen.cortonaj3d.vrml.fields.SFString.quote(buffer, str);
        }

        if (count != 1)
        {
            buffer.append(']');
        }
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------
    
    private void checkIndex(int index)
    {
        // Bounds are checked against this instance's own list, even where the write goes to
        // topmost().
        if (index < 0 || index >= m_value.size())
            throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * Returns native array containing all value.
     * Any modifications to array don't affect to this object.
     */
    @Override
    public final String[] getValue()
    {
        return m_value.toArray(String.class);
    }
    
    /**
     * Assigns strings from a native array to this object.
     * Any modifications to passed array after assigning
     * won't affect this object.
     * 
     * @param value passed value
     */
    @Override
    public final void setValue(String[] value)
    {
        MFString target = (MFString) topmost();
        ArrayT<String> items = target.m_value;
        items.assign(value);
        // Nulls copied in from the array become "". For example, {"a", null} is stored as {"a",
        // ""}.
        for (int i = 0; i < items.size(); i++)
        {
            if (items.getAt(i) == null)
                items.setAt(i, "");
        }
        target.whenValueChanged();
    }
    
    /**
     * Returns an item at a specified index. 
     * 
     * @param index item's index
     */
    @Override
    public final String getItem(int index)
    {
        checkIndex(index);
        return m_value.getAt(index);
    }
    
    /**
     * Assigns a string to the given index.
     * 
     * @param index index
     * @param value value to be assigned
     */
    @Override
    public final void setItem(int index, String value)
    {
        checkIndex(index);
        MFString target = (MFString) topmost();
        target.m_value.setAt(index, (value != null) ? value : "");
        target.whenValueChanged();
    }

    @Override
    public final void addItem(String value)
    {
        MFString target = (MFString) topmost();
        target.m_value.add((value != null) ? value : "");
        target.whenValueChanged();
    }

    @Override
    public final void insertItem(int index, String value)
    {
        // The index must already exist, so inserting at the position equal to size() throws.
        // Appending must go through addItem.
        checkIndex(index);
        MFString target = (MFString) topmost();
        target.m_value.insertAt(index, (value != null) ? value : "");
        target.whenValueChanged();
    }

    @Override
    public final void removeItem(int index)
    {
        // The item is removed from the topmost field's list, and the items after it move down by
        // one.
        checkIndex(index);
        MFString target = (MFString) topmost();
        target.m_value.removeAt(index);
        target.whenValueChanged();
    }
 }
