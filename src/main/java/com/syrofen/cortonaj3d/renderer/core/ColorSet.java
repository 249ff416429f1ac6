/*
 * Per-vertex color data for geometries: it passes colors and their count directly to the shared
 * attribute storage, which notifies the geometries using it.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;

/// COLOR SET

public class ColorSet extends AttributeSet<Geometry> implements RobColorSet {
    protected ColorSet() {
    }

    @Override
    public void setColors(float[] colors, int count) {
        setAttributes(colors, count);
    }

    @Override
    public final float[] colors() {
        return attributes();
    }

    @Override
    public final int colorCount() {
        return count();
    }
}
