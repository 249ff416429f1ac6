package com.milaren.util;

/** IPos is for all objects that have a "position" (integer) information.
 * This should work ok with the QuickSort Algorithm.
 */
public interface IPos {
    /** Returns the "position", an integer
     */
    int getPos();
}
