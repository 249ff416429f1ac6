/*
 * Integer constants for orthogonal and perspective projection, used with Cortona.setProjectionType
 * and getProjectionType.
 */
package com.syrofen.cortonaj3d.api;

public interface ProjectionType {
    /**
     * Orthogonal projection.
     */
    public static final int ORTHOGONAL = 0;
    /**
     * Perspective projection.
     */
    public static final int PERSPECTIVE = 1;
}
