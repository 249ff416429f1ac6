package com.milaren.clientgui.locks;

/**
 * GUI Items that can be locked, they will implement this interface.
 *
 */
public interface ILock
{

    /** The constant SYSTEM_LOCK: Default lock id, used when not specified explicitly. */
    public static final String SYSTEM_LOCK = "system_lock";

    /**
     * Perform lock modifications to the item.
     * 
     * @param lockId
     *            id of the lock in question. Allows items to react differently to different locks.
     */
    void lock(String lockId);

    /**
     * Perform unlock modifications to the item.
     * 
     * @param lockId
     *            id of the lock in question. Allows items to react differently to different locks.
     */
    void unLock(String lockId);

    /**
     * Set id of the lock.
     * 
     * @param id
     */
    void setLockId(String id);
}
