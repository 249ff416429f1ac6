package com.milaren.clientgui.actions.frame;

import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.core.api.Dataset;
import com.milaren.reader.ParserUtil;

import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Set the view-related properties of a unit. Read from supplementary data. Currently
 * specified as the base constants:
 * </p>
 * <table>
 * <caption>fields</caption>
 * <tr><td> xPosition </td><td> x-position of the unit </td></tr>
 * <tr><td> yPosition </td><td> y-position of the unit </td></tr>
 * <tr><td> width </td><td> width of the unit </td></tr>
 * <tr><td> height </td><td> height of the unit </td></tr>
 * </table><p/>
 * <p/>
 */

public class SetUnitLayoutAction extends FrameAction {

    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.SetUnitLayoutAction");

    private static final String PARAM_X = "xPosition";
    private static final String PARAM_Y = "yPosition";
    private static final String PARAM_W = "width";
    private static final String PARAM_H = "height";

    private GUIUnitData.UnitLayoutData layout = null;

    /**
     * -1 marks a field not given in the extra data; it is passed into the rectangle unchanged.
     */
    private int x = -1;
    private int y = -1;
    private int w = -1;
    private int h = -1;

    /**
     * Overrides the base init without calling it, so the missing-controller check is not run for
     * this action.
     */
    public void init() {
        Dataset d = this.getData().getExtraData();
        // Without extra data the error is only logged; the layout is still built from the -1
        // defaults and the action stays enabled.
        if (d == null) {
            logger.error("No layout data attached to this action : " + this);
        }
        else {
            if (d.existConstant(PARAM_X)) {
                this.x = ParserUtil.parseInt(d.getConstantValue(PARAM_X));
            }
            if (d.existConstant(PARAM_Y)) {
                this.y = ParserUtil.parseInt(d.getConstantValue(PARAM_Y));
            }
            if (d.existConstant(PARAM_H)) {
                this.h = ParserUtil.parseInt(d.getConstantValue(PARAM_H));
            }
            if (d.existConstant(PARAM_W)) {
                this.w = ParserUtil.parseInt(d.getConstantValue(PARAM_W));
            }
        }
        // Any missing field stays -1; for example, only width 300 and height 200 given yields
        // Rectangle(-1, -1, 300, 200).
        Rectangle rec = new Rectangle(this.x, this.y, this.w, this.h);
        this.layout = new GUIUnitData.UnitLayoutData(rec);
    }

    public void execute() {
        // The action value names the unit; the layout was fixed once in init.
        this.getFrameController().setUnitLayout(this.getActionValue(), this.layout);
    }

}
