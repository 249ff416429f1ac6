/*
 * Declares the reads a parser offers when filling node fields: integer, float and double scalars,
 * a float tuple, quoted strings, booleans, numeric arrays, pixel images, string arrays and nodes.
 * Array and tuple methods fill a caller-supplied object instead of returning a new one, and one
 * string-array overload also takes a SourcePositionAware target.
 */
package com.syrofen.cortonaj3d.core.io;

import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.behaviours.SourcePositionAware;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.DoubleArray;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.PixelImage;

public interface FieldValueProvider
{
	int getInteger();
	
	float getFloat();
	
	double getDouble();
		
	void getFloatTuple(float r[]);
	
	String getQuotedString();
	
	boolean getBoolean();
		
	void getIntArray(IntArray val, int swapMark);
	
	void getFloatArray(FloatArray val, int swapMark);
	
	void getDoubleArray(DoubleArray val, int swapMark);
	
	void getPixelImage(PixelImage pi);
	
	void getQuotedStringArray(ArrayT<String> val);

    void getQuotedStringArray(ArrayT<String> val, SourcePositionAware node);
	
	Node getNode();
	
	void getNodeArray(ArrayT<Node> val);
	
}
