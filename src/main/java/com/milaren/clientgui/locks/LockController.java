package com.milaren.clientgui.locks;

import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.LockData;
import com.milaren.core.api.BaseComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks after locks in the GUI
 *
 */
public class LockController
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.locks.LockController");

    // lock items.
    //
    // when there is a global lock for a certain lock,
    // that includes all the items in the gui NOT JUST THOSE IN THE CURRENT TAB/SCREEN.
    // but there may still be items in the GUI that have not been activated at that time.
    // such as a new tab which is created based on a new space being created.
    // to introduce those items into a lock which is activated, we need to
    // have access to their source and content.
    // we keep a reference to all locked items here.
    public Map<String, List<ILock>> lockedItems = new HashMap<String, List<ILock>>();

    // contains a list of all behaviours.
    // each behaviour is applied to the specific set of values that is assigned to it.
    //
    // the list should be depended on scope as well.
    // each new item may require the behaviour to be assigned to it as well.
    // by keeping a reference to all behaviours, they can be reintialized on re-load
    private List<GUILock> locks = Collections.emptyList();

    /**
     * Locks all lockable items in the given list.
     * 
     * @param lockId
     *            an id to identify the lock
     * @param guiItems
     *            the items we want to lock
     */
    public void globalLock(String lockId, List<GUIItem> guiItems)
    {
        // EACH ITEM WHICH IS LOCKABLE IS LOCKED
        List<ILock> lockedGuiItems = new ArrayList<ILock>();
        // Items that do not implement ILock are skipped and are not recorded.
        for (GUIItem guiItem : guiItems)
        {
            if (guiItem instanceof ILock)
            {
                ILock guiLock = (ILock) guiItem;
                guiLock.lock(lockId);
                lockedGuiItems.add(guiLock);
            }
        }

        // PUT ACTIVATED LOCK IN THE MAP
        lockedItems.put(lockId, lockedGuiItems);
    }

    /**
     * Unlock the gloabl lock.
     * 
     * @param lockId
     */
    public void globalUnlock(String lockId)
    {
        // RETRIEVE STORED ITEM MAP UNDER THE ID
        List<ILock> lockedGuiItems = lockedItems.remove(lockId);

        // unlock was called before lock.
        if (lockedGuiItems == null)
        {
            return;
        }

        // TIME TO UNLOCK
        for (ILock guiLock : lockedGuiItems)
        {
            guiLock.unLock(lockId);
        }
    }

    /**
     * Updates all contextual behaviours for the given component.
     * 
     * @param contextComponent
     *            the component the behaviours should apply to
     */
    public void updateBehaviours(BaseComponent contextComponent)
    {
        // ensure current context for the update operation
        for (GUILock lock : locks)
        {
            lock.setContextComponent(contextComponent);
            lock.update();
        }
    }

    /**
     * Create current behaviours object based on currently loaded locks.
     * 
     * @param lockList
     *            the locks we have loaded
     */
    public void createBehaviours(List<LockData> lockList)
    {
        // INIT LIST
        locks = new ArrayList<GUILock>();

        // CREATE ALL BEHAVIOURS
        for (LockData lockdata : lockList)
        {
            GUILock lock = GUILock.createLock(lockdata);

            // null => the creation has failed
            if (lock == null)
            {
                logger.error("unable to create behaviour : {}", lockdata);
            }
            else
            {
                locks.add(lock);
            }
        }

        // NOW BIND DEPENDANT BEHVIOURS WITH THEIR LISTS OF OTHER BEHAVIOURS
        initDependantBehaviours();
    }

    private GUILock getLock(String id)
    {
        // return null based on not existing
        for (GUILock lock : locks)
        {
            // Returns the first lock with a matching id; duplicate ids shadow later ones.
            if (lock.getLockId().equals(id))
            {
                return lock;
            }
        }

        // not found
        logger.warn("Lock not found : {}", id);

        // return
        return null;
    }

    private void initDependantBehaviours()
    {
        // TRAVERSE THE LOCK LIST, HOOK UP DEPENDANT LOCKS AFTER ALL LOCKS ARE CREATED
        for (GUILock lock : locks)
        {
            // Dispatch is on the declared type string, which createLock maps one-to-one to
            // LockCombi, so the cast holds.
            if (!lock.getLockType().equalsIgnoreCase("combi"))
            {
                continue;
            }

            addDependantLocksToCombiLock((LockCombi) lock);
        }
    }

    private void addDependantLocksToCombiLock(LockCombi combiLock)
    {
        for (String lockId : combiLock.getLockIds())
        {
            GUILock depLock = getLock(lockId);

            if (depLock == null)
            {
                logger.error("MODELERROR - Dependant lock not '{}' not found. Ignoring on {}", lockId, combiLock);
                continue;
            }

            // A combi that names itself or forms a cycle would recurse without end in shouldLock.
            combiLock.addLock(depLock);
        }

    }
}
