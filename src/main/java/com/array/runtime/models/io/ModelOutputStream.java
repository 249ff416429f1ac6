/*
 * Writes a model as binary data: the constructor first emits a fixed four-byte header and an int
 * version, then each writeObject call emits an int class id followed by the object's own
 * externalized fields. Two static maps, filled once when the class loads, pair every registered
 * class with its id in both directions. writeObject uses the class-to-id map, while newObjectForId
 * uses the id-to-class map to create an empty instance for a given id. Both maps are shared by
 * every stream instance.
 */
package com.array.runtime.models.io;

import com.array.runtime.models.base.Column;
import com.array.runtime.models.base.ElemDate;
import com.array.runtime.models.base.ElemInterval;
import com.array.runtime.models.base.ElemNaN;
import com.array.runtime.models.base.ElemValue;
import com.array.runtime.models.base.GenericConstraintHeader;
import com.array.runtime.models.base.Relation;
import com.array.runtime.models.base.VBool;
import com.array.runtime.models.base.VByte;
import com.array.runtime.models.base.VDate;
import com.array.runtime.models.base.VEnum;
import com.array.runtime.models.base.VInteger;
import com.array.runtime.models.base.VInterval;
import com.array.runtime.models.base.VLink;
import com.array.runtime.models.base.VReal;
import com.array.runtime.models.base.VShort;
import com.array.runtime.models.base.Variable;
import com.array.runtime.models.editable.EditableModel;
import com.array.runtime.models.formula.FormulaConstraint;
import com.array.runtime.models.formula.FormulaElement;
import com.array.runtime.models.linear.EqConstraint;
import com.array.runtime.models.linear.LinearConstraint;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutput;

public class ModelOutputStream extends DataOutputStream implements ObjectOutput
{				
	/**
	 * Written as an int straight after the header bytes, so every stream begins with the same
	 * eight bytes.
	 */
	public static final int	VERSION = 1;

	// Registered classes in model
	private static java.util.Hashtable<Class<?>, Integer>	g_ClassToID = new java.util.Hashtable<Class<?>, Integer>();
	/**
	 * Reverse of g_ClassToID, built from it at class load. It lets an int id be turned back into a
	 * class without scanning the forward map.
	 */
	private static java.util.Hashtable	g_IDToClass = new java.util.Hashtable();

	// Ids for the externalizable classes 
	protected static int							CLASS_EditableModel = 0;
	protected static int							CLASS_Variable = 1;
	protected static int							CLASS_ElemDate = 2;
	protected static int							CLASS_ElemInterval = 3;
	protected static int							CLASS_ElemNaN = 4;
	protected static int							CLASS_ElemValue = 5;
	protected static int								CLASS_Relation = 6;
	protected static int CLASS_VBool = 7;
	protected static int CLASS_VByte = 8;
	protected static int CLASS_VDate	= 9;
	protected static int CLASS_VEnum = 10;
	protected static int CLASS_VInteger = 11;
	protected static int CLASS_VInterval = 12;
	protected static int CLASS_VLink = 13;
	protected static int CLASS_VReal = 14;
	protected static int CLASS_VShort = 15;			
	protected static int CLASS_GenericConstraintHeader = 16;
	protected static int CLASS_Column = 17;
				
	/**
	 * The formula classes FormulaConstraint and FormulaElement are registered under these ids 20
	 * and 21.
	 */
	protected static int CLASS_EqConstraint = 18;
	protected static int CLASS_LinearConstraint = 19;
	protected static int CLASS_ExpressionConstraint = 20;
	protected static int CLASS_ExpressionElement = 21;

	/**
	 * Fills both maps once, when the class loads. The id fields are copied into Integer objects
	 * here, so changing a field later does not change the maps. Each id must be unique: if two
	 * classes shared an id, the reverse map would keep only the last one visited.
	 */
	static
	{
		g_ClassToID.put(EditableModel.class, new Integer(CLASS_EditableModel));
					
		g_ClassToID.put(ElemDate.class, new Integer(CLASS_ElemDate));
		g_ClassToID.put(ElemInterval.class, new Integer(CLASS_ElemInterval));
		g_ClassToID.put(ElemNaN.class, new Integer(CLASS_ElemNaN));
		g_ClassToID.put(ElemValue.class, new Integer(CLASS_ElemValue));
		g_ClassToID.put(Relation.class, new Integer(CLASS_Relation));
		g_ClassToID.put(Variable.class, new Integer(CLASS_Variable));
		g_ClassToID.put(VBool.class, new Integer(CLASS_VBool));
		g_ClassToID.put(VByte.class, new Integer(CLASS_VByte));
		g_ClassToID.put(VDate.class, new Integer(CLASS_VDate));
		g_ClassToID.put(VEnum.class, new Integer(CLASS_VEnum));
		g_ClassToID.put(VInteger.class, new Integer(CLASS_VInteger));
		g_ClassToID.put(VInterval.class, new Integer(CLASS_VInterval));
		g_ClassToID.put(VLink.class, new Integer(CLASS_VLink));
		g_ClassToID.put(VReal.class, new Integer(CLASS_VReal));
		g_ClassToID.put(VShort.class, new Integer(CLASS_VShort));
		g_ClassToID.put(GenericConstraintHeader.class, new Integer(CLASS_GenericConstraintHeader));
		g_ClassToID.put(Column.class, new Integer(CLASS_Column));

		g_ClassToID.put(EqConstraint.class, new Integer(CLASS_EqConstraint));
		g_ClassToID.put(LinearConstraint.class, new Integer(CLASS_LinearConstraint));
		g_ClassToID.put(FormulaConstraint.class, new Integer(CLASS_ExpressionConstraint));
		g_ClassToID.put(FormulaElement.class, new Integer(CLASS_ExpressionElement));
					
		// Copies each (class, id) pair into the reverse map as (id, class).
		java.util.Iterator it = g_ClassToID.entrySet().iterator();
		while(it.hasNext())
		{
			java.util.Map.Entry e = (java.util.Map.Entry)it.next();
			g_IDToClass.put(e.getValue(), e.getKey());
		}
	}

	/**
	 * Used on the reading side to create an empty object that can then fill itself from the
	 * stream. The class needs a no-argument constructor that newInstance can call.
	 */
	protected static Externalizable	newObjectForId(int id) throws ClassNotFoundException
	{
		Class cls = (Class)g_IDToClass.get(new Integer(id));
				
		// An id that no registered class uses, for example 99, fails here and the error names the
		// id.
		if (cls == null)
			throw new ClassNotFoundException("Class ID:" + id);
		try
		{
			// Any instantiation failure, including a class that is not Externalizable, is reported
			// as ClassNotFoundException with the cause in its message.
			return (Externalizable)cls.newInstance();
		} catch (Exception ex)
		{
			throw new ClassNotFoundException("Failed to instantiate " + cls + ", cause:" + ex);
		}		
	}

	public ModelOutputStream(java.io.OutputStream os) throws IOException
	{
		super(os);

		// Four fixed header bytes, then the int VERSION, are written before any object.
		writeByte(65);
		writeByte(76);
		writeByte(82);
		writeByte(0);
		writeInt(VERSION);
	}
		
	/**
	 * Each object is written as its int id followed by whatever its writeExternal writes. Nested
	 * objects go through this same method when writeExternal calls writeObject on this stream.
	 */
	public void writeObject(Object obj) throws IOException
	{
		try
		{
			// An unregistered class gets null from the map, so intValue throws and the error is
			// handled in the generic catch below.
			int	id = g_ClassToID.get(obj.getClass()).intValue();

			writeInt(id);
			((Externalizable)obj).writeExternal(this);
		} catch (IOException ex)
		{
			// I/O errors from the underlying stream or from writeExternal are rethrown unchanged,
			// so they are not reported as a missing class id.
			throw ex;
		} catch (Exception ex)
		{
			// An unregistered class is reported and the write fails, since the stream would
			// otherwise lack that object.
			ex.printStackTrace();
			com.array.shared.CONST.println("ModelOutputStream.writeObject(), No ID for class : " + obj.getClass().getName());
			throw new IOException("No ID for class : " + obj.getClass().getName(), ex);
		}
	}	
}
