package com.syrofen.cortonaj3d.renderer.core;

/**
 * Structure describing a spatial position or orientation.
 */
public class Position extends Dimension {
    /** Original matrix. */
    private float[] m_matrix;
    /** Matrix double precision version. */
    private double[] m_pos;
    /** Inverse matrix. */
    private double[] m_posI;

    Position() {
        super();
    }

    /**
     * Sets the matrix.
     *
     * @param value Matrix as a float array.
     */
    public void setTransform(float[] value) {
        m_matrix = value;
        // Keeps the float array by reference and builds a double copy, clearing the cached inverse
        // so that it is recomputed.
        m_pos = m_matrix != null ? posMath().newPos(m_matrix) : null;
        m_posI = null;
    }

    /**
     * Gets the matrix.
     *
     * @return Matrix as a float array.
     */
    public float[] transform() {
        return m_matrix;
    }

    /**
     * Gets the matrix.
     *
     * @return Matrix as a double array.
     */
    public final double[] pos() {
        return m_pos;
    }

    /**
     * Gets the inverse matrix.
     *
     * @return Matrix as a double array.
     */
    public final double[] posI() {
        // The inverse is computed lazily on first use and stays null while there is no matrix.
        if (m_posI == null && m_pos != null) {
            m_posI = posMath().newPos();
            posMath().invert(m_posI, m_pos);
        }
        return m_posI;
    }

    public final int dim() {
        // A 6-entry matrix means 2D; anything else, including null, is treated as 3D.
        return (m_matrix != null && m_matrix.length == 6) ? 2 : 3;
    }
}
