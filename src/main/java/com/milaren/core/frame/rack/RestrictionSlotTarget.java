package com.milaren.core.frame.rack;

/**
 * The slots a restriction filter targets.
 *
 */
public enum RestrictionSlotTarget
{
    /**
     * Targets every slot.
     */
    ALL,
    /**
     * Targets unoccupied slots.
     */
    UNOCCUPIED,
    /**
     * Targets distinct slots.
     */
    DISTINCT
}
