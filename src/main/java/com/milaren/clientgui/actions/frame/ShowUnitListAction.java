package com.milaren.clientgui.actions.frame;

import com.milaren.reader.ParserUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Sets a list of units to be shown (with automatic layout calculation). Currently uses two fields in the
 * supplementary data:
 * </p>
 * <table>
 * <caption>fields</caption>
 * <tr><td> unitlist </td><td> list of units to be viewed </td></tr>
 * <tr><td> exactly </td><td> if only the list of units should be visible (true) or also auxiliary ones (false) </td></tr>
 * </table><p/>
 * <p/>
 */

public class ShowUnitListAction extends FrameAction {

    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.frame.ShowUnitListAction");

    private static final String LIST_UNITS = "unitlist";
    private static final String PARAM_EXACTLY = "exactly";

    private List<String> units = null;
    /**
     * Defaults to true when "exactly" is absent: only the listed units are shown.
     */
    private boolean exactly = true;

    /**
     * Overrides the base init, so the missing-controller check is skipped; getExtraData() must be
     * non-null here.
     */
    public void init() {
        String listname = LIST_UNITS;
        if (this.getData().getExtraData().existList(listname)) {
            this.units = this.getData().getExtraData().getListAsStrings(listname);
        }
        else {
            // The action is still not marked unready, so execute passes a null unit list to the
            // controller.
            logger.error("no 'unitlist' provided. Action Disabled");
        }
        String conshowall = PARAM_EXACTLY;
        if (this.getData().getExtraData().existConstant(conshowall)) {
            this.exactly = ParserUtil.parseBoolean(this.getData().getExtraData().getConstantValue(conshowall));
        }
    }

    public void execute() {
        this.getFrameController().showUnits(this.units, this.exactly);
    }


}
