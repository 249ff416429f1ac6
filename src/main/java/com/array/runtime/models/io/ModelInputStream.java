/*
 * Reads the stream written by ModelOutputStream: the constructor consumes the header, and
 * readObject reads a class id, creates that class and lets it read its own fields.
 */
package com.array.runtime.models.io;

import java.io.DataInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;

public class ModelInputStream extends DataInputStream implements ObjectInput
{
				
	public int	VERSION;
									
	public ModelInputStream(java.io.InputStream is)
	{
		super(is);
				
		try
		{
			// Reading stops at the first mismatching byte and VERSION stays 0; an IOException
			// becomes a RuntimeException.
			if ((read() == 65) && (read() == 76) && (read() == 82) && (read() == 0))
			{
				VERSION = readInt();
			}		
		} catch (IOException e) { throw new RuntimeException("Not a proper model binary!"); }
	}
		
	public Object readObject() throws ClassNotFoundException, IOException
	{
		int			clsid = readInt();
		Externalizable	obj = null;
				
		obj = ModelOutputStream.newObjectForId(clsid);
		obj.readExternal(this);

		return obj;
	}
}
