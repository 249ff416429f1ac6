package com.syrofen.cortonaj3d.drawing2d;

/**
 * Line type of rendered mesh edges.
 */
public enum LineType
{
    /**
     * Contour line.
     */
    LT_CONTOUR,

    /**
     * Rib line.
     */
    LT_RIB,

    /**
     * External line.
     */
    LT_EXTERNAL
}
