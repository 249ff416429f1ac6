/*
 * Node type description whose field list can grow after construction. Fields known at construction
 * count as fixed and live on the node object. Fields added later through addField are extra: each
 * instance gets its own copies of their defaults. initInstance and extend attach the extra fields
 * a node lacks.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.api.CoreException;

import java.lang.reflect.Constructor;

public class DynamicNodeTypeInfo extends NodeTypeInfo {
  private final int m_fixedFieldCount;
  
  private static Constructor<?> ctor(Class<?> cls) {
    try {
      // Requires a public (Context, NodeTypeInfo) constructor; without one, null is passed to the
      // superclass.
      return cls.getConstructor(Context.class, NodeTypeInfo.class);
    } catch (NoSuchMethodException ex) {
      return null;
    }
  }
  
  DynamicNodeTypeInfo(Class cls, String typeName) {
    super(ctor(cls), typeName);
    // Read right after the superclass constructor, so the fixed fields are exactly those
    // registered there.
    m_fixedFieldCount = getFieldCount();
  }
  
  public DynamicNodeTypeInfo(Node node) {
    super(ctor(node.getClass()), node);
    m_fixedFieldCount = getFieldCount();
  }
  
  public final int getFixedFieldCount() {
    return m_fixedFieldCount;
  }
  
  public final int getExtraFieldCount() {
    return getFieldCount() - m_fixedFieldCount;
  }  
  
  @Override
  public void initInstance(Node node) {
    // Fixed fields are bound to this node as their container.
    for(int i = 0; i < m_fixedFieldCount; i++)
      getField(node, i).setContainer(node);
    
    int count = getExtraFieldCount();
    if(count > 0) {
      Field[] fields = new Field[count];
      for(int i = 0; i < count; i++) {
        fields[i] = makeCopy(getField(i + m_fixedFieldCount).defaultValue);
        fields[i].setContainer(node);
      }
      ((WithExtraFields)node).attachExtraFields(fields);
    }
  }
  
  public final Field[] extend(Field[] fields, Node node) {
    int count = getExtraFieldCount();
    // A full-length array, or a type with no extras, comes back unchanged; a shorter array is
    // copied and padded, e.g. 1 of 3 keeps it and adds 2 default copies.
    if((count == 0) || (fields != null && fields.length == count))
      return fields;

    Field[] newFields = new Field[count];

    int i = 0;
    if(fields != null) {
      i = fields.length;
      System.arraycopy(fields, 0, newFields, 0, i);
    }
    for( ; i < count; i++) {
      newFields[i] = makeCopy(getField(i + m_fixedFieldCount).defaultValue);
      newFields[i].setContainer(node);
    }

    return newFields;
  }  

  Field makeCopy(Field field) {
    return field.makeCopy();
  }

  public final FieldEntry addField(String name, int type, int category) {
    Field field = Field.createInstance(type, category);
    return addField(name, field);
  }
  
  public final FieldEntry addField(String name, Field defaultValue) {
    FieldEntry fe = getFieldExact(name);
    // A duplicate name throws CoreException.
    if(fe != null) throw new CoreException(String.format("Field \"%s\" already exists", name));
    
    // The index counts within the extra fields, e.g. with 5 fixed and 2 extra fields the next gets
    // index 2.
    fe = new ExtraFieldEntry(name, getFieldCount() - m_fixedFieldCount, defaultValue);
    add(fe);
    return fe;
  }
}
