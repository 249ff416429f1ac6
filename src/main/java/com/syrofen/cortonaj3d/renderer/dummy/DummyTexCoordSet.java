package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;

/**
 * The DummyTexCoordSet class.
 */
class DummyTexCoordSet implements RobTexCoordSet {
    /**
     * The array and count are stored separately, so count is not checked against the array length.
     */
    private float[] texCoords_;
    private int count_;

    /**
     * Sets the texture coordinates.
     *
     * @param texCoords the texture coordinates.
     * @param count     the count.
     */
    public void setTexCoords(float[] texCoords, int count) {
        // Both values are replaced together; count is kept exactly as passed, even when it is zero
        // or negative.
        texCoords_ = texCoords;
        count_ = count;
    }

    /**
     * Gets the texture coordinates.
     *
     * @return the texture coordinates.
     */
    public float[] texCoords() {
        return texCoords_;
    }

    /**
     * Gets the texture coordinates count.
     *
     * @return the texture coordinates count.
     */
    public int texCoordCount() {
        return count_;
    }
}
