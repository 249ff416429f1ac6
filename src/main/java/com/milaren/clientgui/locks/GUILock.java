package com.milaren.clientgui.locks;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.LockData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A lock on an element of the GUI.
 *
 */
public abstract class GUILock
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.locks.GUILock");

    protected static final String BEHAVIOUR_LOCK = "lock";
    protected static final String BEHAVIOUR_UNLOCK = "unlock";

    private final LockData data;

    private final String lockId;

    private boolean isLocked = false;

    protected BaseComponent contextComponent;

    /**
     *
     * @param lockdata
     *            the data describing this lock
     */
    public GUILock(LockData lockdata)
    {
        data = lockdata;
        // Reads the id eagerly, so a null lockdata fails here with a NullPointerException.
        lockId = lockdata.getID();
    }

    /**
     * Initialize the lock after all the data has been collected.
     *
     */
    public abstract void init();

    /**
     * Evaluate whether to activate the lock using all current information,
     * and fire the lock or unlock accordingly.
     */
    public abstract void update();

    // EVALUATE WHETHER TO LOCK. DOES NOT FIRE ANY EVENT / ACTION!
    /**
     *
     * @param comp
     *            the current component
     * @return true if the item should be locked
     */
    protected abstract boolean shouldLock(BaseComponent comp);

    protected final String getLockId()
    {
        return lockId;
    }

    protected final String getLockType()
    {
        return data.getLockType();
    }

    /**
     *
     * @return the data object behind this lock.
     */
    protected LockData getData()
    {
        return data;
    }

    protected final boolean isGlobalScope()
    {
        return data.isGlobalScope();
    }

    protected final Dataset getExtraData()
    {
        return data.getExtraData();
    }

    protected final boolean isLocked()
    {
        return isLocked;
    }

    /**
     * Fire a lock through the system.
     */
    protected final void firelock()
    {
        isLocked = true;
        GUIController.getInstance().lock(getLockId());
    }

    /**
     * Fire an unlock through the system.
     */
    protected final void fireunlock()
    {
        isLocked = false;
        GUIController.getInstance().unlock(getLockId());
    }

    @Override
    public String toString()
    {
        return "Lock(" + getLockType() + ") " + getLockId();
    }

    public final void setContextComponent(BaseComponent contextComponent)
    {
        this.contextComponent = contextComponent;
    }

    /**
     * Factory to create a lock object from lock data.
     *
     * @param lockdata
     *            the data to create from
     * @return a lock or null if it failed to create.
     */
    public static GUILock createLock(LockData lockdata)
    {
        String lockid = lockdata.getID();
        
        // A lock without an id cannot be found by getLock or tracked in lockedItems, so it is
        // rejected rather than built.
        if (lockid == null)
        {
            logger.error("MODEL ERROR - Encountered a lock without an id. {}", lockdata);
            return null;
        }

        // A null lock type throws a NullPointerException on the comparisons below; matching is
        // case-insensitive.
        String type = lockdata.getLockType();
        GUILock lock = null;

        // - only constant
        if (type.equalsIgnoreCase("emptyworld"))
        {
            lock = new LockOnEmptyWorld(lockdata);
        }
        // - one constant value
        // - one table
        else if (type.equalsIgnoreCase("varvalue"))
        {
            lock = new LockOnVarValue(lockdata);
        }
        // - one constant
        else if (type.equalsIgnoreCase("toa"))
        {
            lock = new LockOnTOA(lockdata);
        }
        // - list of locks
        // - one constant value (default operation is AND)
        else if (type.equalsIgnoreCase("combi"))
        {
            lock = new LockCombi(lockdata);
        }
        else
        {
            // Unknown types return null, and the caller skips them.
            logger.error("Unrecoqnized lock type for the lock {} with type={}", lockid, type);
            return null;
        }

        // initialize
        lock.init();

        // return
        return lock;
    }

}
