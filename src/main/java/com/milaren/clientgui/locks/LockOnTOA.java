package com.milaren.clientgui.locks;

import com.milaren.clientgui.reader.LockData;
import com.milaren.core.TOAMatcher;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lock depending on the type of actor of the component.
 *
 */
public class LockOnTOA extends CommonItemLock
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.locks.LockOnTOA");

    // sectiontypes which we search for
    private static final String CONSTANT_TOA = "toa";
    private static final String TABLE_TOA = "toatable";

    // information
    private String toa = null;

    // information for advanced mapping
    private TOAMatcher toamatcher = null;

    public LockOnTOA(LockData lockdata)
    {
        super(lockdata);
    }

    @Override
    public void init()
    {
        super.init();

        initData();
    }

    private void initData()
    {
        Dataset dataset = getExtraData();

        if (dataset == null)
        {
            return;
        }

        // read data
        if (dataset.existConstant(CONSTANT_TOA))
        {
            toa = dataset.getConstantValue(CONSTANT_TOA);
        }
        if (dataset.existTable(TABLE_TOA))
        {
            toamatcher = new TOAMatcher(dataset.getTableAsMap(TABLE_TOA));
        }

        // With neither source configured, shouldLock always returns false.
        if (toa == null && toamatcher == null)
        {
            logger.error("neither 'toa' nor 'toatable' has been specified. Disabling lock : {}", this);
            return;
        }

        // When both are present, toa is still non-null, so shouldLock uses toa and the table is
        // never consulted.
        if (toa != null && toamatcher != null)
        {
            logger.error("both 'toa' and 'toatable' found. 'toa' is ignored (value={}) on : {}", toa, this);
            return;
        }
    }

    @Override
    protected boolean shouldLock(BaseComponent comp)
    {
        // USER OF OBJECTS EXTENDING THIS CLASS
        // MAY BE GUARANTEED THAT COMP IS PRESENT.
        if (toa != null)
        {
            // simple behaviour.
            // if type == toa, then return true;
            boolean flag = comp.isTypeOfActor(toa);

            // lockByDefault inverts the simple rule: lock every actor type except toa.
            if (lockByDefault)
            {
                return !flag;
            }

            return flag;
        }
        else
        {
            // lock was disabled during initialisation
            if (toamatcher == null)
            {
                return false;
            }

            // A null answer means no table row matched this component.
            String answer = toamatcher.tryMatch(comp);

            // if not found, check whether we need to lock by default
            if (answer == null)
            {
                return lockByDefault;
            }

            // if found, return map to boolean
            else if (answer.equalsIgnoreCase(BEHAVIOUR_LOCK))
            {
                return true;
            }
            else if (answer.equalsIgnoreCase(BEHAVIOUR_UNLOCK))
            {
                return false;
            }
            else
            {
                // need to log error
                logger.error("encounted unrecognized behaviour '{}' for component : {}", answer, comp);

                // return default
                return lockByDefault;
            }
        }
    }

}
