/*
 * Writes a value into the state control behind the button each time it is pressed. The constructor
 * takes the variable name from the action value, then reads on/off values, first from the button's
 * extra data and then from the action's extra data, so the action's values win. If neither gives
 * an on-value, defaults are derived from the control's value type the first time the button is
 * pressed or checked for enabling. A press runs on a background worker that fires a user action
 * and then writes the value; disableOnOther greys the button out when the value it would check is
 * outside the control's domain.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.StateConstants;
import com.milaren.util.debug.DebugController;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonSetVariable extends ItemButton {
    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.button.ButtonSetVariable");

    private static final String TABLE_VALUES    = "values";
    private static final String ENTRY_ONVALUE   = "on";
    private static final String ENTRY_OFFVALUE  = "off";

    private static final String DATA_VALUE      = "value";
    private static final String DATA_ONVALUE    = "onvalue";
    private static final String DATA_OFFVALUE   = "offvalue";
    private static final String DATA_TOGGLE     = "toggle";

    // toggle defaults true.
    private boolean on = true; // just an action value for toggle button-events
    private String onvalue = null;
    private String offvalue = null;
    private boolean isToggle = true;

    public ButtonSetVariable(final ButtonData data) {
        super(data);

        final String varName = data.getAction().getActionValue();
        if (varName == null) {
            logger.error("Missing actionValue for the action {}", data);
        } else {
            super.setVarName(varName);
        }

        // Starting toggle state from the button data; initData can only turn it off, never on.
        this.isToggle = data.isToogle();
        initData(getButtonData().getExtraData());
        if (getButtonData().getAction().getExtraData() != null) {
            initActionData(getButtonData().getAction().getExtraData());
        }
    }

    private void initData(final Dataset edata) {
        if (edata == null) {
            return;
        }

        // Any value other than "false" (in any case) leaves the toggle flag unchanged.
        if (edata.existProto(DATA_TOGGLE)) {
            final String strtoggle = edata.getConstantValue(DATA_TOGGLE);
            if (strtoggle != null) {
                if (strtoggle.equalsIgnoreCase("false")) {
                    this.isToggle = false;
                }
            } else {
                logger.error("proto 'toggle' must be a 'data' with value true or false");
            }
        }

        initActionData(edata);
    }

    private void initActionData(final Dataset edata) {
        if (edata == null) {
            return;
        }

        // When a 'values' table exists it is used instead of the value/onvalue/offvalue entries.
        if (edata.existProto(TABLE_VALUES)) {
            this.onvalue = edata.lookupInTable(TABLE_VALUES, ENTRY_ONVALUE);
            if (isToggle) {
                this.offvalue = edata.lookupInTable(TABLE_VALUES, ENTRY_OFFVALUE);
            }

            if (this.onvalue == null) {
                logger.error("MODEL ERROR - if using the 'values'-table, 'on' MUST be specified : " + this);
            }
            // A non-toggle button also ends up here, because its off-value is never looked up, and
            // is set to non-toggle again.
            if (this.offvalue == null) {
                isToggle = false; // if offvalue was required but not defined,
                                  // the button becomes a non-toggle button.
                setToggle(isToggle);
            }
        } else {
            if (edata.existProto(DATA_VALUE)) {
                onvalue = edata.getConstantValue(DATA_VALUE);
            }
            // When both 'value' and 'onvalue' are given, 'onvalue' overrides 'value'.
            if (edata.existProto(DATA_ONVALUE)) {
                onvalue = edata.getConstantValue(DATA_ONVALUE);
            }
            if (edata.existProto(DATA_OFFVALUE)) {
                offvalue = edata.getConstantValue(DATA_OFFVALUE);
            }

            if (this.onvalue != null && isToggle && this.offvalue == null) {
                logger.error(DebugController.MODEL,
                        "A (on)value has been defined on a toogle, so an offvalue also needs to be defined on: {}", this);
            }
        }
    }

    /**
     * Integer controls get on "0" and off "-1", boolean controls get on "true" and off "false".
     * For any other type it returns false and leaves onvalue null, so the next press or enable
     * check tries again.
     */
    private boolean initValuesFromControl(final StateControl sc) {
        if (sc.getValueType() == StateConstants.ValueType.VAL_INTEGER) {
            this.onvalue = "0";
            this.offvalue = "-1";
        } else if (sc.getValueType() == StateConstants.ValueType.VAL_BOOLEAN) {
            this.offvalue = "false";
            this.onvalue = "true";
        } else {
            logger.error("Only valuetypes boolean and integer supported. Otherwise define 'onvalue/offvalue' in extradata : {}", this);
            return false;
        }

        return true;
    }

    @Override
    public void buttonActivated(final ActionEvent e) {
        // The user action and the value write both run on the worker thread, in that order.
        final SimpleSwingWorker doit = new SimpleSwingWorker() {
            @Override
            protected Void doInBackground() {
                final UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_INSTANT,
                        ButtonSetVariable.this, "setvariable");
                ButtonSetVariable.this.fireUserActionEvent(ua);
                ButtonSetVariable.this.updateWith(e);

                return null;
            }
        };
        doit.execute();
    }

    void updateWith(final ActionEvent e) {
        final StateControl sc = getStateControl();
        if (sc == null) {
            return;
        }

        // The defaults are derived lazily here because the state control may not be available at
        // construction time.
        if (this.onvalue == null) {
            if (!initValuesFromControl(sc)) {
                return;
            }
        }

        // Example for an integer control: switching on sends "false", so on becomes true and "0"
        // is written; switching off writes "-1".
        if (this.isToggle) {
            // A toggle sends ACTIONCOMMAND_TOGGLE_DOWN ("false") when switched on; any other
            // command counts as off.
            this.on = e.getActionCommand().equals(ACTIONCOMMAND_TOGGLE_DOWN);

            if (this.on) {
                sc.setValue(this.onvalue);
            } else {
                sc.setValue(this.offvalue);
            }
        } else { // not toggle
            // The on-value is still written after logging an unexpected command.
            if (!e.getActionCommand().equals("pressed")) {
                logger.error("DEVERROR - surpringly received a 'toggle' event on a non-toggle button : {}", this);
            }
            sc.setValue(this.onvalue);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    protected boolean disableOnOther() {
        // Returning true disables the button; it is disabled whenever there is no state control.
        final StateControl sc = getStateControl();
        if (sc == null) {
            return true;
        }

        if (this.onvalue == null) {
            if (!initValuesFromControl(sc)) {
                logger.error("failed initializing the data. Disabling : {}", this);
                return true;
            }
        }

        boolean enable = true;
        // check if value exists in the control's domain.

        String checkvalue = this.onvalue;
        // A toggle checks the value it wrote last, and since on starts as true it checks the
        // on-value before any press.
        if (this.isToggle) {
            checkvalue = (this.on) ? this.onvalue : this.offvalue;
        }
        enable = sc.isInDomain(checkvalue);
        if (!enable) {
            logger.trace(DebugController.TEST, "Value '{}' not in the domain of '{}'. Disabling : {}", checkvalue, sc, this);
        }

        return !enable;
    }

}
