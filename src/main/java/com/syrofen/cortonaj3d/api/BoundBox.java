package com.syrofen.cortonaj3d.api;

/**
 * Axis-aligned bounding box in world coordinates, returned as float arrays.
 */
public interface BoundBox {
    /**
     * @return lower margin of BB
     */
    public float[] getBBMin();

    /**
     * @return upper margin of BB
     */
    public float[] getBBMax();

    /**
     * @return center coords of BB
     */
    public float[] getBBCenter();

    /**
     * @return size of BB
     */
    public float[] getBBSize();
}
