package com.syrofen.cortonaj3d.api;

/**
 * Values for setNavigationMode and getNavigationMode; other ints are outside this set.
 */
public interface NavigationMode {
    /**
     * Camera navigation is disabled
     */
    public static final int NONE = 0;
    /**
     * Camera direction is always perpendicular to the plane, user can't change it.
     */
    public static final int FLY = 1;
    /**
     * Camera direction is always perpendicular to the plane, user can change it.
     */
    public static final int WALK = 2;
    /**
     * Camera can be moved around origin point.
     */
    public static final int EXAMINE = 3;
}
