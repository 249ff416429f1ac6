package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.core.util.ArrayT;

/**
 * Shape lighting information.
 */
public class LightInfo
{
    // Lights affecting this geometry
    public ArrayT<Light> lights = new ArrayT<Light>(8);

    /**
     * Positions of lights in lights list.
     * <p>
     * No translation is needed for lights with isDirectional flag set.
     * Direction should be up to length one before scale factor.
     */
    public ArrayT<double[]> positions = new ArrayT<double[]>(8);

    /**
     * Model normal transform of lights in lights list.
     * Normal transform is model position without position cell.
     * to transform direction, a vector should be reduced down to length 1 and multiplied with this matrix.
     */
    public ArrayT<double[]> normalTransforms = new ArrayT<double[]>(8);

    /**
     * Flag means no distance attenuation for any light in the list.
     */
    public boolean isDirectional = false;

    /**
     * Just a hint that the shape is far away relative to its size and complexity.
     */
    public boolean isDraft = false;
}
