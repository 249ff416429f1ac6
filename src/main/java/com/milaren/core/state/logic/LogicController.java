package com.milaren.core.state.logic;

import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.CommonRuleSystem;
import com.milaren.core.state.StateVector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// concrete logic controllers implement this one.
public abstract class LogicController extends CommonRuleSystem {

    private static final Logger logger = LoggerFactory.getLogger(LogicController.class.getName());

    protected LogicController(ConstraintSetData data, StateVector state) {
        super(data, state);
    }

    /**
     * Final, so every logic controller reports rule type 1.
     */
    @Override
    public final int getRuleType() {
        return 1;
    }

    @Override
    public void init() {
        // While an instance is loading the controller stays disabled and finishing is deferred.
        if (getState().getHolder().isLoading()) {
            // disable if loading instance
            setEnabled(false);
            deferFinish();
        }
    }

    @Override
    public boolean finish() {

        // during load processing nothing needs to be done
        if (getState().getHolder().isLoading()) {
            return true;
        }

        // if not initially disabled, now is the time to enable
        if (!isDisabledInitially()) {
            setEnabled(true);
        }
        return true;
    }

    @Override
    public abstract void reset();

    @Override
    public void cleanUp() {
        super.cleanUp();
    }

    public static void setDictionary(Table table) {
    }

    public static void cleanUpStatic() {
    }

    // set on re-enable unless an instance is being loaded
    protected boolean isEnabling = false;

    @Override
    public void reenabled() {
        // Stays false during loading so re-enabling while loading is not treated as enabling.
        isEnabling = !getState().getHolder().isLoading();
    }
}
