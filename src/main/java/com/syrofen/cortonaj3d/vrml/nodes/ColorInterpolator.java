/*
 * Maps an input fraction to a colour by interpolating between key colours in HSV space and posts
 * the result to value_changed. completeChanges does the work. Outside the key range it clamps to
 * the first or last key colour, on an exact key match it returns that key's colour, and otherwise
 * it blends the two surrounding colours. field resolves a name by its length and then checks the
 * exact string.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.Color3f;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.vrml.fields.MFColor;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

import java.util.Arrays;

public final class ColorInterpolator extends Node {

  public final SFFloat set_fraction = new SFFloat(1);
  public final MFFloat key = new MFFloat(3);
  public final MFColor keyValue = new MFColor(3);
  public final SFColor value_changed = new SFColor(2);

  private static NodeTypeInfo _ti;

  @Override
  public void initFixedTypeInfo() {
    _ti = new NodeTypeInfo(this);
  }

  @Override
  public NodeTypeInfo getTypeInfo() {
    return _ti;
  }

  public ColorInterpolator(Context context) {
    super(context);
  }

  @Override
  protected void completeChanges() {
    FloatArray keysArray = key.value();
    float[] keys = keysArray.data();
    // Keys or key colours beyond the shorter list are ignored; with none at all, value_changed is
    // left unchanged.
    int count = Math.min(keysArray.size(), keyValue.size());
    if (count == 0)
      return; // null data

    float[] value0 = new float[3];
    float fraction = set_fraction.value();

    if (fraction <= keys[0]) // [0..0] index
      keyValue.getAt(0, value0);
    else if (fraction >= keys[count - 1]) // [last..last] index
      keyValue.getAt(count - 1, value0);
    else {
      // The binary search assumes the keys are in ascending order.
      int n = Arrays.binarySearch(keys, 0, count, fraction);
      if (n < 0) { // insert position as -(n + 1)
        // Example: with keys 0, 0.5, 1 and fraction 0.25 the search returns -2, so n becomes 1 and
        // the local fraction is (0.25 - 0) / 0.5 = 0.5.
        n = -(n + 1); // key[n - 1] < fraction < key[n]
        // get intermediate color
        float d = keys[n] - keys[n - 1];
        // Equal neighbouring keys would divide by zero, so in that case the lower colour is used
        // unchanged.
        fraction = d > 0 ? (fraction - keys[n - 1]) / d : 0;
        float[] value1 = new float[3];
        keyValue.getAt(n - 1, value0);
        keyValue.getAt(n, value1);

        // interpolate in HSV space
        Color3f.rgb2hsv(value0, value0);
        Color3f.rgb2hsv(value1, value1);

        // a grey color takes the hue of the other one
        if (value0[1] < Float.MIN_VALUE)
          value0[0] = value1[0];
        if (value1[1] < Float.MIN_VALUE)
          value1[0] = value0[0];

        // take the shorter way around the hue circle
        if (Math.abs(value0[0] - value1[0]) > 0.5f) {
          if (value1[0] < value0[0])
            value1[0] += 1.0f;
          else
            value0[0] += 1.0f;
        }

        // interpolate linearly
        value0[0] = value0[0] * (1 - fraction) + value1[0] * fraction;
        value0[1] = value0[1] * (1 - fraction) + value1[1] * fraction;
        value0[2] = value0[2] * (1 - fraction) + value1[2] * fraction;
        if (value0[0] > 1.0f)
          value0[0] -= 1.0f; // normalize [0..1]

        Color3f.hsv2rgb(value0, value0);
      }
      else // exact key found
        keyValue.getAt(n, value0);
    }
    value_changed.setValue(value0);
  }

  @Override
  public Field field(String name) {
    // Note: fieldName == field.getId()
    String fieldName = null;
    Field field = null;
    switch(name.length()) {
      case 12:
        fieldName = "set_fraction";
        field = set_fraction;
        break;
      case 3:
        fieldName = "key";
        field = key;
        break;
      case 13:
        fieldName = "value_changed";
        field = value_changed;
        break;
      case 8:
        fieldName = "keyValue";
        field = keyValue;
        break;
    }
    // A name of a known length but a different spelling yields null.
    if (fieldName != null && fieldName != name && !fieldName.equals(name))
      field = null; // not found
    return field;
  }

}
