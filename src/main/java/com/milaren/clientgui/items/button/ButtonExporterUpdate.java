/*
 * Runs a data exporter by its id through the API and shows the returned text in a given label. A
 * button built with button data does this when clicked, after firing an INSTANT user action. A
 * button built without data runs the exporter in preUpdate and returns false there. The exporter
 * itself runs on the calling thread, and only the label update is handed to GuiExecutor.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.label.DFLabel;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonExporterUpdate extends ItemButton {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonExporterUpdate");

    /**
     * The label is not checked for null, and runExporter calls setText on it.
     */
    private final DFLabel updateLabel;

    private final String exporterID;

    /**
     * True only for the constructor without button data. preUpdate switches on this flag.
     */
    private final boolean isFake;

    public ButtonExporterUpdate(ButtonData data, String exporterID, DFLabel updateLabel) {
        super(data);
        this.isFake = false;
        this.exporterID = exporterID;
        this.updateLabel = updateLabel;
    }

    /**
     * Creates a button without button data. It runs the exporter on every
     * update.
     */
    public ButtonExporterUpdate(String exporterID, DFLabel updateLabel) {
        this.isFake = true;
        this.exporterID = exporterID;
        this.updateLabel = updateLabel;
    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.milaren.clientgui.items.button.ItemButton#buttonActivated(java.
     * awt.event.ActionEvent)
     */
    public void buttonActivated(ActionEvent e) {

        SimpleSwingWorker doit = new SimpleSwingWorker() {
            protected Void doInBackground() {
                // INSTANT marks a one-off action, so no STOP event follows. The component argument
                // is null.
                UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_INSTANT, ButtonExporterUpdate.this, null);
                fireUserActionEvent(ua);
                executeAction();
                return null;
            }
        };
        doit.execute();
    }

    @Override
    protected boolean executeAction() {
        // This reports success even when runExporter only logs a missing exporter id.
        runExporter();
        return true;
    }

    private void runExporter() {
        if (exporterID == null) {
            logger.error("Missing data exporter_id - not able to run exporter");
            return;
        }
        // The exporter call runs on the current thread. The text is captured in a final local so
        // that the Runnable below can read it.
        final String exporterText = getAPI().runExporter(exporterID);
        Runnable doit = new Runnable() {
            public void run() {
                updateLabel.setText(exporterText);
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#preUpdate()
     */
    // A button without data runs the exporter and skips the rest of the update
    @Override
    protected boolean preUpdate() {
        // In this mode the exporter runs synchronously on whatever thread calls the update.
        if (isFake) {
            executeAction();
            return false;
        }
        return true;
    }

}
