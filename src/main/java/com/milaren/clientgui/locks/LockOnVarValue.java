package com.milaren.clientgui.locks;

import com.milaren.clientgui.reader.LockData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateCollator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lock depending on the value of a state variable of the component.
 *
 */
public class LockOnVarValue extends CommonItemLock
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.locks.LockOnVarValue");

    // sectiontypes which we search for
    private static final String CONSTANT_VARIABLE = "variable";
    private static final String TABLE_VALUES = "values";

    // information
    private String myvar;
    private Map<String, String> valuemap = null;

    public LockOnVarValue(LockData lockdata)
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

        if (dataset.existConstant(CONSTANT_VARIABLE))
        {
            // Without the variable, or without the values table, one of the two stays null and
            // shouldLock always returns false.
            myvar = dataset.getConstantValue(CONSTANT_VARIABLE);

            if (dataset.existTable(TABLE_VALUES))
            {
                // variable exists
                // table exists
                // now create lookup table
                valuemap = dataset.getTableAsMap(TABLE_VALUES);
            }
            else
            {
                logger.error("Required table 'values' not found. Disabling lock : {}", this);
            }
        }
        else
        {
            // oops. really required.
            logger.error("required parameter '{}' not found. Disabling lock : {}", CONSTANT_VARIABLE, this);
        }
    }

    @Override
    protected boolean shouldLock(BaseComponent comp)
    {
        // lock was disabled during initialisation
        if (myvar == null || valuemap == null)
        {
            return false;
        }

        // if control not available, return default value
        if (!comp.getStateVector().isAvailable(myvar))
        {
            return lockByDefault;
        }

        // now try finding the control
        StateControl ctr = comp.getStateVector().getControl(myvar);

        // the user value
        StateValue value = ctr.getValue();
        
        // matched value
        String match = null;
        
        // Every entry is tested; when several keys are compatible, the one iterated last wins, and
        // the order follows the map returned by getTableAsMap.
        for (Map.Entry<String, String> each : valuemap.entrySet())
        {
            // the last compatible entry wins
            if (StateCollator.compatibleValue(value, each.getKey(), ctr.getValueType()))
            {
                match = each.getValue();
            }   
        }
        

        // no match. in this case, we return
        // the default value
        if (match== null)
        {
            // An unmatched value is logged as an error on every evaluation and then falls back to
            // the default.
            logger.error("matching control value  '" + value + "'. No match found, so setting default : " + lockByDefault);
            return lockByDefault;
        }
        
        // there is a match
        if (match.equalsIgnoreCase(BEHAVIOUR_LOCK))
        {
            return true;
        }
        else if (match.equalsIgnoreCase(BEHAVIOUR_UNLOCK))
        {
            return false;
        }
        else
        {
            // need to log error
            logger.error("encounted unrecognized behaviour '{}' for value : {}. Must be either 'lock' or 'unlock'.", match, valuemap);

            // return default
            return lockByDefault;
        }

    }

}
