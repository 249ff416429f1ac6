package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

import java.util.Arrays;

/** VRML node "CoordinateInterpolator". */
public final class CoordinateInterpolator extends Node {
	/**
	 * A SFFloat field value in the range [0, 1] specifies the interpolation fraction.
	 */
    public final SFFloat set_fraction = new SFFloat(1);

	/**
	 * The MFFloat field must contains number of floating point key values ranging from 0 to 1. 
	 * Each value must be equal or greater then previous and less than next.
	 */
    public final MFFloat key = new MFFloat(3);

	/**
	 * The MFVec3f field must contains group of 3D points. Each group represents value point corresponding key element.
	 */
    public final MFVec3f keyValue = new MFVec3f(3);

	/**
	 * The MFVec3f output field.
	 */
	public final MFVec3f value_changed = new MFVec3f(2);

	/**
	 * @see com.syrofen.cortonaj3d.core.Node#initFixedTypeInfo()
	 */
	public void initFixedTypeInfo() {
		_ti = new NodeTypeInfo(this);
	}

	/**
	 * @see com.syrofen.cortonaj3d.core.Node#getTypeInfo()
	 */
	public NodeTypeInfo getTypeInfo() {
		return _ti;
	}

	private static NodeTypeInfo _ti;

	/**
	 * Constructor.
	 * 
	 * @param context -
	 *            execution context
	 */
	public CoordinateInterpolator(Context context) {
		super(context);
	}
	
	/** @see com.syrofen.cortonaj3d.core.Node#completeChanges */
	protected void completeChanges() {
		FloatArray keyArray = key.value();
		int count = keyArray.size();
		if (count == 0) return;
		FloatArray valueArray = keyValue.value();
		// The number of points per key: for example, 4 keys with 12 points in keyValue give 3
		// points, or 9 floats, per key. Extra points that do not fill a whole group are ignored.
		int tupleSize = (keyValue.size()/count)*3;
		// Fewer points than keys means no complete tuple, so no output is produced.
		if (tupleSize == 0) return;
		float keys[] = keyArray.data(), values[] = valueArray.data();
		float fraction = set_fraction.value();
		FloatArray resultArray = ((MFVec3f)value_changed.topmost()).value();
		// Fractions outside the key range clamp to the first or last tuple.
		if (fraction <= keys[0]) resultArray.assign(values, 0, tupleSize);
		else if (fraction >= keys[count-1]) resultArray.assign(values, (count-1)*tupleSize, tupleSize);
		else {
			// Keys must be sorted ascending for the binary search; a negative result encodes the
			// insertion point.
			int n = Arrays.binarySearch(keys, 0, count, fraction);
			if (n < 0) {
				// n is the first key greater than fraction. It is at least 1 here, because
				// fraction is above keys[0].
				n = -(n + 1);
				float d = keys[n]-keys[n-1];
				// Equal adjacent keys give d == 0, so the lower tuple is used instead of dividing
				// by zero.
				fraction = d > 0 ? (fraction - keys[n-1])/d : 0;
				resultArray.resize(tupleSize);
				float res[] = resultArray.data();
				n *= tupleSize;
				int k = n - tupleSize;
				int i = 0;
				do res[i] = values[k++]*(1-fraction) + values[n++]*fraction;
				while (++i < tupleSize);
			}
			else resultArray.assign(values, n*tupleSize, tupleSize);
		}
		// Output is sent only when a value was computed; the early returns above leave
		// value_changed as it was.
		value_changed.commit();
	}
   	
	/** @see com.syrofen.cortonaj3d.core.Node#field */
	public Field field(String name) {
		Field result = null;
		String expected = null;
		switch (name.length()) {
		case 3:
			expected = "key";
			result = key;
			break;
		case 8:
			expected = "keyValue";
			result = keyValue;
			break;
		case 12:
			expected = "set_fraction";
			result = set_fraction;
			break;
		case 13:
			expected = "value_changed";
			result = value_changed;
			break;
		}
		if (expected != null && expected != name && !expected.equals(name)) result = null;
		return result;
	}
}
