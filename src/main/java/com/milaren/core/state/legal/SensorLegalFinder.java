/*
 * Computes legal values for one named control of a component. legals resolves the name first as a
 * control and then as a variable. It returns an empty map if neither exists or shouldAllow refuses
 * the control, and otherwise hands the control to createResultForSingleControl.
 */
package com.milaren.core.state.legal;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.InsertControl;
import com.milaren.core.state.TypicalInsertControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SensorLegalFinder extends LegalFinder {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.inserter.LegalFinder");

    protected final BaseComponent context;

    public SensorLegalFinder(BaseComponent context) {
        this.context = context;
    }

    @Override
    public LegalMap legals(String control) {
        StateControl curControl = context.getStateVector().getControl(control);
        if (curControl == null)
            curControl = context.getStateVector().getVar(control);
        if (curControl == null) {
            logger.error("Control/Var not found: {} on comp: {}", control, context);
            return LegalMap.emptyMap();
        }

        if (!shouldAllow(curControl))
            return LegalMap.emptyMap();

        return createResultForSingleControl(curControl);
    }

    protected final boolean shouldAllow(StateControl control) {
        // Only controls that are none, or are InsertControl or TypicalInsertControl instances,
        // pass; any other control yields an empty legal map.
        if (!control.isNone()
                && !(control instanceof InsertControl)
                && !(control instanceof TypicalInsertControl)) {
            return false;
        }
        return true;
    }


}
