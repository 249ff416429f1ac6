/*
 * Integer constants for camera navigation types, accepted by Cortona.setNavigationType.
 */
package com.syrofen.cortonaj3d.api;

/**
 * Camera navigation types.
 */
public interface NavigationType {
    public static final int PLAN = 0;
    public static final int PAN = 1;
    public static final int TURN = 2;
    public static final int ROLL = 3;
}
