package com.milaren.clientgui.locks;

import com.milaren.clientgui.reader.LockData;
import com.milaren.core.api.BaseComponent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A group of locks, combined by a pre-defined operation such as AND, OR or NOT.
 *
 */
public class LockCombi extends CommonItemLock
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.locks.LockCombi");

    // predefined string candidates which may be defined
    // for this lock in its extra data.
    private static final String PARAM_OPERATION = "operation";
    private static final String LIST_LOCKS = "locks";

    // internal declaration
    // when a AND operation is specified
    private static final int OPERATION_AND = 0x1;

    // when a OR operation is specified
    private static final int OPERATION_OR = 0x2;

    // when a NOT operation is specified
    private static final int OPERATION_NOT = 0x3;

    // lock id's to link to
    private List<String> lockNames = new ArrayList<>();

    // locks to link to
    private final List<GUILock> locks = new ArrayList<>();

    // the operation defined in the extra data
    // by default, the lock is an AND operation
    private int operation = OPERATION_AND;

    /**
     * Sub-locks are attached later by LockController once every lock exists, because a combi may
     * name locks defined after it.
     */
    public LockCombi(LockData lockdata)
    {
        super(lockdata);
    }

    /**
     * Grab data from the configuration.
     */
    @Override
    public void init()
    {
        // also parsing lockby default
        super.init();

        // init local data
        initData();
    }

    private void initData()
    {
        LockData lockdata = getData();

        // MAY NOT HAVE EXTRA DATA
        // IN WHICH CASE, DEFAULT OPERATION IS AND
        if (lockdata.getExtraData() == null)
        {
            return;
        }

        // EXTRA DATA MAY CONTAIN THE OPERATION
        if (lockdata.getExtraData().existConstant(PARAM_OPERATION))
        {
            String tmp = lockdata.getExtraData().getConstantValue(PARAM_OPERATION);
            // An unrecognised operation is logged and the operation stays at its previous value,
            // AND by default.
            if (tmp.equalsIgnoreCase("and"))
            {
                operation = OPERATION_AND;
            }
            else if (tmp.equalsIgnoreCase("or"))
            {
                operation = OPERATION_OR;
            }
            else if (tmp.equalsIgnoreCase("not"))
            {
                operation = OPERATION_NOT;
            }
            else
            {
                logger.error("MODELERROR - unrecognized operation on combilock : {}", tmp);
            }
        }

        // EXTRA DATA MAY CONTAIN A LIST OF LOCKS
        if (lockdata.getExtraData().existList(LIST_LOCKS))
        {
            lockNames = lockdata.getExtraData().getListAsStrings(LIST_LOCKS);
        }
    }

    protected List<String> getLockIds()
    {
        return lockNames;
    }

    public void addLock(GUILock lock)
    {
        locks.add(lock);
    }

    @Override
    protected boolean shouldLock(BaseComponent comp)
    {
        // NO LOCKS => NEVER LOCK
        if (locks.isEmpty())
        {
            return false;
        }

        // ANALYZE THE DECISION BASED ON THE SPECIFIED OPERATION.
        boolean shouldlock = (operation != OPERATION_OR);

        // LOOP THROUGH ALL LOCKS, APPLY THE LOGIC
        for (GUILock lock : locks)
        {
            switch (operation)
            {
            case OPERATION_AND:
                // AND stops at the first sub-lock that says unlock, so later sub-locks are not
                // evaluated.
                if (!lock.shouldLock(comp))
                {
                    return false;
                }
                break;
            case OPERATION_NOT:
                // only the first lock is taken into account
                return !lock.shouldLock(comp);

            case OPERATION_OR:
                if (lock.shouldLock(comp))
                {
                    return true;
                }
                break;
            }
        }

        // ALL LOCKS PROCESSED WITHOUT RETURNING
        // MOST LIKELY FROM AN 'AND' OPERATION
        return shouldlock;
    }
}
