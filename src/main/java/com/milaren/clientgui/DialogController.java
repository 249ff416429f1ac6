/*
 * Turns message requests into dialogs shown over one parent component. Dialog definitions come
 * from the GUI data as a map keyed by dialog id. An unknown id falls back to a default definition,
 * and each definition picks the content form, title, level and buttons. Plain text messages go
 * straight to a dialog factory that is created once on first use and then reused. Message holders
 * go through the inner option handler, which builds table or text-area content, maps the level
 * name to one of the integer constants, and returns the user's answer.
 */
package com.milaren.clientgui;

import com.milaren.clientgui.reader.DialogData;
import com.milaren.clientgui.reader.DialogSelectorData;
import com.milaren.clientgui.reader.GUIData;
import com.milaren.core.complete.MessageHolder;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DialogContent;
import com.milaren.util.gui.DialogFactory;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DialogController.java
 * Handles different dialog functions.
 */
public class DialogController {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.DialogController");
    private final Component parentframe;
    /**
     * Taken from the GUI control data, or a new empty instance when that control data is null.
     */
    private DialogSelectorData selectorData;
    /**
     * Raw map from dialog id to DialogData. It is never null after construction, because a missing
     * map is replaced by an empty HashMap, so an unknown id yields null rather than an exception.
     */
    private Map dialogsdata;
    /**
     * Stays null until getDialogFactory first runs.
     */
    private DialogFactory dialogFactory;

    /*
    * same values as the message types of javax.swing.JOptionPane.
    */
    public static final int MESSAGELEVEL_ERROR = 0;
    public static final int MESSAGELEVEL_INFO = 1;
    public static final int MESSAGELEVEL_WARNING = 2;
    public static final int MESSAGELEVEL_QUESTION = 3;
    public static final int MESSAGELEVEL_PLAIN = -1;


    /**
     * The data argument must not be null, since its getters are called without a check.
     */
    public DialogController(Component parentframe, GUIData data) {
        this.parentframe = parentframe;
        if (data.getGUIControlData() == null) {
            selectorData = new DialogSelectorData();
        }
        else {
            selectorData = data.getGUIControlData().getDialogSelectorData();
        }
        dialogsdata = data.getDialogs();
        if (dialogsdata == null) {
            dialogsdata = new HashMap<String, DialogData>();
        }
    }

    /**
     * Every dialog method here goes through this accessor, so all of them share one factory bound
     * to the parent component.
     */
    public DialogFactory getDialogFactory() {
        if (dialogFactory == null) {
            dialogFactory = new DialogFactory(parentframe);
        }
        return dialogFactory;
    }

    /**
     * Uses containsKey, so an id whose map value is null still counts as existing, but
     * showMessageDialog then treats it as not found.
     */
    public boolean existDialog(String dialogid) {
        return (dialogsdata != null) && dialogsdata.containsKey(dialogid);
    }

    /**
     * The cast is needed because the map is declared raw. An unknown id returns null.
     */
    private DialogData getDialogData(String dialogid) {
        return (DialogData) dialogsdata.get(dialogid);
    }

    /**
     * The three standard methods wrap the plain string as text-area content and differ only in the
     * level constant they pass on.
     */
    public void showStandardErrorMessage(String title, String message) {
        getDialogFactory().showMessage(DialogContent.area(message), title, MESSAGELEVEL_ERROR);
    }

    public void showStandardWarningMessage(String title, String message) {
        getDialogFactory().showMessage(DialogContent.area(message), title, MESSAGELEVEL_WARNING);
    }

    public void showStandardInfoMessage(String title, String message) {
        getDialogFactory().showMessage(DialogContent.area(message), title, MESSAGELEVEL_INFO);
    }


    /**
     * Shows the messages with the default dialog data.
     */
    public boolean showStandardCompleteDialog(MessageHolder completemessages, int type) {
        return getOptionHandler().showDefaultMessageDialog(completemessages, type);
    }

    /**
     * Returns a new handler on every call. It keeps no fields, so nothing carries over between
     * dialogs.
     */
    private OptionDialogHandling getOptionHandler() {
        return new OptionDialogHandling();
    }

    /**
     * Shows a message dialog by a named type in case it exist, if not a default is shown.
     *
     * @param dialogid identifies which dialog to show in the dialogs-section.
     * @param messages messages to display
     * @return the popup dialog's answer; false for embedded dialogs, true for unhandled dialog classes.
     */
    public boolean showMessageDialog(String dialogid, MessageHolder messages) {
        // A null result covers both an unknown id and a null map value.
        DialogData dialogdata = getDialogData(dialogid);
        if (dialogdata == null) {
            logger.error("MODELERROR - Dialog '{}' not found. Check your spelling.", dialogid);
            // An unknown id does not reach the caller as a failure: the default dialog is still
            // shown and its answer is returned.
            return showStandardCompleteDialog(messages, MESSAGELEVEL_WARNING);
        }

        // dialog class 3: popup
        if (dialogdata.getDialogClass() == DialogData.DIALOG_OPTION) {
            boolean ret = getOptionHandler().showMessageDialog(messages, dialogdata);
            logger.trace(DebugController.TEST, "result is : {}", ret);
            return ret;
        }
        // dialog class 5: embedded
        if (dialogdata.getDialogClass() == DialogData.DIALOG_FAIL) {
            // The dialog is still shown, but the user's answer is discarded.
            getOptionHandler().showMessageDialog(messages, dialogdata);
            return false;
        }

        // Any other dialog class shows nothing and returns true, as if the user had acknowledged
        // it.
        logger.error("unhandled dialogtype : {}", DialogData.dialogclass(dialogdata.getDialogClass()));
        return true;
    }

    /**
     * Matching ignores case, so "Warning" gives 2 and "PLAIN" gives -1. Null gives the error level
     * 0, and an unmatched word such as "fatal" is logged and gives info (1).
     */
    private static int messagelevel(String txt) {
        if (txt == null) {
            logger.error("called with null");
            return MESSAGELEVEL_ERROR;
        }
        if (txt.equalsIgnoreCase("error")) {
            return MESSAGELEVEL_ERROR;
        }
        if (txt.equalsIgnoreCase("warning")) {
            return MESSAGELEVEL_WARNING;
        }
        if (txt.equalsIgnoreCase("question")) {
            return MESSAGELEVEL_QUESTION;
        }
        if (txt.equalsIgnoreCase("info")) {
            return MESSAGELEVEL_INFO;
        }
        if (txt.equalsIgnoreCase("plain")) {
            return MESSAGELEVEL_PLAIN;
        }

        logger.error("unrecognized messagelevel '" + txt + "'. Use 'error', 'warning' or 'info'");
        return MESSAGELEVEL_INFO;
    }

    public class OptionDialogHandling {
        public OptionDialogHandling() {
        }

        /**
         * This method is the default handler.
         *
         * @param messages message-content
         * @param level    ignored; the default dialog data decides the level
         * @return true or false dependent on answer
         */
        public boolean showDefaultMessageDialog(MessageHolder messages, int level) {
            // Goes through the same path as a named dialog, using the shared default definition.
            return showMessageDialog(messages, DialogData.DEFAULTMESSAGEDATA);
        }

        /**
         * showMessageDialog with dialogdata, not just level controls how the dialog is shown.
         *
         * @param messages message-content
         * @param data     specifies how content should be displayed.
         * @return true if "yes" or just acknowledge
         */
        public boolean showMessageDialog(MessageHolder messages, DialogData data) {
            DialogContent content = createContent(messages, data.getDisplay());
            String title = data.getTitle();
            // A definition without a title falls back to the message holder's name.
            if (title == null) {
                title = messages.getName();
            }
            int level = messagelevel(data.getMessageLevel());
            int optiontype = data.getOptionType();
            // Accept dialogs always return true once closed. Ok/cancel dialogs return the
            // factory's choice, and an unknown option type is logged and also shown as an
            // ok/cancel choice.
            switch (optiontype) {
                case DialogData.OPTIONTYPE_ACCEPT: // accept
                    logger.trace(DebugController.TEST, "creating an 'accept' dialog");
                    getDialogFactory().showMessage(content, title, level);
                    return true;
                case DialogData.OPTIONTYPE_OK_CANCEL: // okcancel
                    logger.trace(DebugController.TEST, "creating an 'okcancel' dialog");
                    return getDialogFactory().showChoice(content, title, level);
                default:
                    logger.error("Unimplemented optiontype : {}. Use 'accept' or 'okcancel'.", DialogData.optiontype(optiontype));
                    return getDialogFactory().showChoice(content, title, level);
            }
        }

        private DialogContent createDefaultContent(MessageHolder messages) {
            return DialogContent.table(messages);
        }

        /**
         * Null display data yields a message table with the factory's default columns.
         */
        private DialogContent createContent(MessageHolder messages, DialogData.DisplayData data) {
            if (data == null) {
                return createDefaultContent(messages);
            }
            switch (data.getDisplayType()) {
                case DialogData.DisplayData.DISPLAY_TEXTAREA: // area
                    // The text area shows the holder's toString output, not a table of its
                    // messages.
                    return DialogContent.area(messages.toString());
                case DialogData.DisplayData.DISPLAY_MESSAGETABLE: // table
                    // A custom column layout is used only when the extra data exists and has a
                    // "columns" table. Otherwise the default table is built.
                    if (data.getExtraData() != null && data.getExtraData().existTable("columns")) {
                        return DialogContent.table(messages, data.getExtraData().getTableAsMap("columns"));
                    }
                    return DialogContent.table(messages);
                default:
                    logger.error("unhandled case : {}", DialogData.DisplayData.displaytype(data.getDisplayType()));
                    return DialogContent.area(messages.toString());
            }
        }
    }

    /**
     * Creates a new LocalIOGUI on each call, always on the same parent component.
     */
    public LocalIOGUI getLocalIOGUI() {
        return new LocalIOGUI(parentframe);
    }


}
