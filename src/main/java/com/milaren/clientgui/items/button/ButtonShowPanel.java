/*
 * Shows a panel when clicked: it walks up the Swing container chain to the enclosing
 * CommonPanelUnit and fires a show-panel GUI event naming that unit and the panel ID taken from
 * the action value. The event is fired from a background worker, while the parent lookup runs on
 * the calling thread before the worker starts.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.clientgui.units.CommonPanelUnit;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonShowPanel extends ItemButton {
    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonShowPanel");

    private String panelID = null;

    public ButtonShowPanel(final ButtonData data) {
        super(data);

        panelID = data.getAction().getActionValue();
        if (panelID == null) {
            logger.error("Missing panelID - should be given in the actionValue - failure on button {}", getID());
        }
    }

    @Override
    public void buttonActivated(final ActionEvent e) {
        executeAction();
    }

    @Override
    protected boolean executeAction() {

        final String parentUnit = findParentUnit();
        // Order matters: the parent unit's name comes first and the panel ID second; the panel ID
        // is null if the action value was missing.
        final List<String> who = Arrays.asList(parentUnit, panelID);
        final SimpleSwingWorker doit = new SimpleSwingWorker() {
            @Override
            protected Void doInBackground() {
                // 4: show panel event
                fireGUIEvent(DFGUI.DFGUI_SHOWPANEL, who);
                return null;
            }
        };
        doit.execute();

        return true;
    }

    @Override
    public void reset() {
    }

    private String findParentUnit() {
        Container parent = getParent();

        // The direct parent is tested first, and the loop ends only once a CommonPanelUnit is
        // found.
        do {
            if (parent instanceof CommonPanelUnit) {
                break;
            }
            parent = parent.getParent();
        } while (true);

        return ((CommonPanelUnit) parent).getName();
    }
}
