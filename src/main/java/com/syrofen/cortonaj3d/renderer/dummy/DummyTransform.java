package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobTransform;

/**
 * The DummyTransform class.
 */
class DummyTransform implements RobTransform {
    /**
     * Holds the caller's matrix array by reference, without copying or checking its length.
     */
    private float[] transform_;
    private int choice_;
    private int mode_;

    /**
     * Sets the transform.
     *
     * @param matrix the transform.
     */
    public void setTransform(float[] matrix) {
        transform_ = matrix;
    }

    /**
     * Gets the transform.
     *
     * @return the transform.
     */
    public float[] transform() {
        return transform_;
    }

    /**
     * Sets the whichChoice.
     *
     * @param choice the whichChoice.
     */
    public void setWhichChoice(int choice) {
        // Kept as a plain int with no range check; any meaning of the value is left to the caller.
        choice_ = choice;
    }

    /**
     * Gets the whichChoice.
     *
     * @return the whichChoice.
     */
    public int whichChoice() {
        return choice_;
    }

    /**
     * Sets the mode.
     *
     * @param mode the mode.
     */
    public void setMode(int mode) {
        mode_ = mode;
    }

    /**
     * Gets the mode.
     *
     * @return the mode.
     */
    public int mode() {
        return mode_;
    }
}
