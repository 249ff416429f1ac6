/*
 * Holds a dialog proto's settings: dialog class, option type, message level, extra dataset,
 * display settings and title. Type names map to int codes by their index in a string table,
 * matched case-insensitively. Unknown names log an error and give 0 ("not set"), and out-of-range
 * codes log an error and give null. A shared static DEFAULTMESSAGEDATA is preset with the default
 * message level and ok/cancel options.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogData extends GUIProto {

    private static final Logger logger = LoggerFactory.getLogger(DialogData.class.getName());


    public static final int DIALOG_INFO     = 1;
    public static final int DIALOG_CONFIRM  = 2;
    public static final int DIALOG_OPTION   = 3;
    public static final int DIALOG_COMPLETE = 4;
    public static final int DIALOG_FAIL     = 5;
    public static final int DIALOG_CUSTOM   = 6;

    /**
     * The array index is the matching DIALOG_* constant, with 0 meaning not set.
     */
    private static final String DIALOGCLASSES[] = {
        "not set", "info", "confirm", "option", "complete", "fail", "custom"
    };
    /**
     * "Confirm" returns 2; a null or unknown name matches nothing, logs, and returns 0.
     */
    public static final int dialogclass(String type) {
        for (int i=0; i<DIALOGCLASSES.length; i++) {
            if (DIALOGCLASSES[i].equalsIgnoreCase(type)) return i;
        }
        logger.error("Unrecognized type : {}", type);
        return 0;
    }
    /**
     * For example, -1 or 7 is out of range and returns null.
     */
    public static final String dialogclass(int type) {
        if (type<0||type>=DIALOGCLASSES.length) {
            logger.error("out of bounds : {}", type);
            return null;
        }
        return DIALOGCLASSES[type];
    }

    private int dialogclass = 0;
    void setDialogClass(String type) {
        dialogclass = dialogclass(type);
    }
    void setDialogClass(int type) {
        dialogclass = type;
    }
    public int getDialogClass() {
        return dialogclass;
    }

    public static final int OPTIONTYPE_ACCEPT       = 1;
    public static final int OPTIONTYPE_OK_CANCEL    = 2;
    public static final int OPTIONTYPE_YES_NO       = 3;
    public static final int OPTIONTYPE_YES_NO_CANCEL= 4;

    /**
     * Index 5, "custom", has no OPTIONTYPE_* constant.
     */
    private static final String OPTIONTYPES[] = {
        "not set", "accept", "okcancel", "yesno", "yesnocancel", "custom"
    };
    public static final int optiontype(String type) {
        for (int i=0; i<OPTIONTYPES.length; i++) {
            if (OPTIONTYPES[i].equalsIgnoreCase(type)) return i;
        }
        logger.error("Unrecognized type : {}", type);
        return 0;
    }
    public static final String optiontype(int type) {
        if (type<0||type>=OPTIONTYPES.length) {
            logger.error("out of bounds : {}", type);
            return null;
        }
        return OPTIONTYPES[type];
    }

    /**
     * Unlike dialogclass, this starts at accept (1) rather than 0.
     */
    private int optiontype = OPTIONTYPE_ACCEPT;

    void setOptionType(String op) {
        optiontype = optiontype(op);
    }

    public int getOptionType() {
        return optiontype;
    }

    public static final String DEFAULT_MESSAGELEVEL = "error";

    /**
     * Null unless set; DEFAULT_MESSAGELEVEL is applied only to DEFAULTMESSAGEDATA.
     */
    private String messagelevel = null;

    void setMessageLevel(String level) {
        messagelevel = level;
    }

    public String getMessageLevel() {
        return messagelevel;
    }

    private Dataset extraData = null;

    void setExtraData(Dataset data) {
        extraData = data;
    }

    public Dataset getExtraData() {
        return extraData;
    }



    /**
     * Package-private, so instances are created only within this package.
     */
    DialogData() {
        super(GuiProtoType.GUI_DIALOG);
    }

    private DisplayData display = null;

    void setDisplay(DisplayData display) {
        this.display = display;
    }

    public DisplayData getDisplay() {
        return display;
    }

    private String title = null;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class DisplayData {

        /**
         * Created with the DialogData class name, so DisplayData messages are logged under the
         * outer class's logger.
         */
        private static final Logger logger = LoggerFactory.getLogger(DialogData.class.getName());


        public static final int DISPLAY_MESSAGE = 1;
        public static final int DISPLAY_TEXTAREA = 2;
        public static final int DISPLAY_HTML = 3;
        public static final int DISPLAY_MESSAGETABLE = 4;

        public static final int DISPLAY_CUSTOM = 5;

        /**
         * The index matches the DISPLAY_* constants, so "htmlarea" gives DISPLAY_HTML (3).
         */
        private static final String DISPLAYTYPES[] = {
            "not set", "message", "textarea", "htmlarea", "messagetable", "custom"
        };
        public static final int displaytype(String type) {
            for (int i=0; i<DISPLAYTYPES.length; i++) {
                if (DISPLAYTYPES[i].equalsIgnoreCase(type)) return i;
            }
            logger.error("Unrecognized type : {}", type);
            return 0;
        }
        public static final String displaytype(int type) {
            if (type<0||type>=DISPLAYTYPES.length) {
                logger.error("out of bounds : {}", type);
                return null;
            }
            return DISPLAYTYPES[type];
        }

        private int displaytype = 0;

        void setDisplayType(String type) {
            displaytype = displaytype(type);
        }

        public int getDisplayType() {
            return displaytype;
        }

        private String templatefile = null;

        void setTemplate(String file) {
            templatefile = file;
        }

        public String getTemplate() {
            return templatefile;
        }

        private Dataset extraData = null;

        void setExtraData(Dataset data) {
            extraData = data;
        }

        public Dataset getExtraData() {
            return extraData;
        }

    }

    /**
     * A single shared instance; its package-private setters can still change it.
     */
    public static final DialogData DEFAULTMESSAGEDATA = new DialogData();

    static {
        DEFAULTMESSAGEDATA.setMessageLevel(DEFAULT_MESSAGELEVEL);
        // Turns OPTIONTYPE_OK_CANCEL (2) into "okcancel" and back to 2 through the string setter.
        // This works because OPTIONTYPES and the logger are initialised earlier in text order.
        DEFAULTMESSAGEDATA.setOptionType(optiontype(OPTIONTYPE_OK_CANCEL));
    }

}
