/*
 * Shows whether an external calculation, named by the configured calculation id, is currently
 * valid for this item's component, either as a text label with a background color or as an image.
 * The constructor first reads the item's extra data: the calculation id, optional color, text and
 * image tables, and the indicator type. It builds the label and sets enabled only when the id is
 * present. Each update() asks the external calculation API whether the calculation is invalid and
 * treats a missing component as valid. It then hands a task to the GUI executor that applies the
 * matching valid or invalid text, color or image.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.conf.awt.Decoder;
import com.milaren.clientgui.items.label.DFLabel;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalculationStatusItem extends DFPanelGUIItem implements ItemListener {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.clientgui.items.CalculationStatus");

    /**
     * Image key looked up in the item data for the text-mode label.
     */
    private static final String LABELIMAGE = "labelImage";

    /**
     * Constant whose value, compared case-insensitively with "text" or "image", selects how the
     * status is shown.
     */
    private static final String CONSTANT_ITEMTYPE = "indicator";

    private static final String TYPE_TEXT = "text";

    private static final String TYPE_IMAGE = "image";

    private static final String CONSTANT_CALCULATIONID = "calculationid";

    /**
     * Table names in the extra data; inside each table the valid and invalid keys below hold the
     * entries.
     */
    private static final String TABLE_TEXT = "text";

    private static final String TABLE_COLOR = "color";

    private static final String TABLE_IMAGE = "image";

    private static final String PARAM_INVALID = "invalid";

    private static final String PARAM_VALID = "valid";

    private Font font;

    /**
     * Taken from the item data length and used as the width of both the label and the panel in
     * text mode.
     */
    private int width = 0;

    /**
     * Fixed label and panel height in text mode; image mode takes its size from the label instead.
     */
    private static final int SUPER_SECRET_HEIGHT_VALUE = 18;

    private DFLabel statusLabel;

    private String validText = ""; // this is the default text on a new
                                   // created component, it needs to be set

    private String invalidText = ""; // this is the default text on a new
                                     // created component, it needs to be set

    private Color validColor = null;

    /**
     * Stays null unless the color table has an invalid entry, in which case the text label's
     * background is set to null while invalid.
     */
    private Color invalidColor = null;

    private String validImage = null;

    private String invalidImage = null;

    private String calculationid;

    /**
     * With no indicator constant the item is in text mode; a constant that is neither text nor
     * image clears both flags, so initGui adds no label.
     */
    private boolean texttype = true;

    private boolean imagetype = false;

    /**
     * Set only after initGui has run; queued status tasks check it, so without a calculation id
     * they never touch the label.
     */
    private boolean enabled = false;

    public CalculationStatusItem(final GUIItemData guiItemData) {
        super(guiItemData);

        // Extra data must be resolved before the GUI is built, because initGui reads the mode
        // flags and the valid text, color and image set here.
        final boolean resolved = initData(guiItemData);

        if (resolved) {
            initGui(guiItemData);
            enabled = true;
        }
    }

    private boolean initData(final GUIItemData guiItemData) {
        font = guiItemData.getFont().getFont();
        width = guiItemData.getLength();
        final Dataset ds = guiItemData.getExtraData();
        return resolveExtraData(ds);
    }

    // create the gui
    private void initGui(final GUIItemData guiItemData) {
        final String lblPath = guiItemData.getImage(LABELIMAGE);

        setBackground(Color.blue);

        if (texttype) {

            // Text mode shows the valid text and color until the first update decides the real
            // status.
            statusLabel = new DFLabel(guiItemData, validText, lblPath, font, width, validColor, null, null);

            // the label gets the configured width and a fixed height
            add(statusLabel, new DFXYConstraints(0, 0, width, SUPER_SECRET_HEIGHT_VALUE));

            setLayout(new DFXYLayout());
            setVisible(true);
            setSize(width, SUPER_SECRET_HEIGHT_VALUE);
        }
        if (imagetype) {

            // Image mode starts with the valid image and no text, and the label is not opaque so
            // the area around the image is not painted by it.
            statusLabel = new DFLabel(guiItemData, "", validImage, font, width, validColor, null, null);

            statusLabel.setOpaque(false);

            add(statusLabel);

            setLayout(new DFXYLayout());
            setVisible(true);
            // The panel adopts whatever size the label reports, rather than the fixed height used
            // in text mode.
            final Dimension dim = statusLabel.getSize();
            setSize(dim);
        }

    }

    private boolean resolveExtraData(final Dataset ds) {
        // extra data
        if (ds.existConstant(CONSTANT_CALCULATIONID)) {
            calculationid = ds.getConstantValue(CONSTANT_CALCULATIONID);

        } else {
            // Without a calculation id there is nothing to query, so returning false makes the
            // constructor skip the GUI and leave enabled false.
            logger.error("CALCULATIONID missing on {}", this);
            return false;
        }

        // custom color valid and custom collor valid
        if (ds.existTable(TABLE_COLOR)) {

            resolveColors(ds.getTableAsMap(TABLE_COLOR));

        }

        // custom text valid and custom text invalid
        if (ds.existTable(TABLE_TEXT)) {

            resolveText(ds.getTableAsMap(TABLE_TEXT));

        }

        // custom image valid and custom image invalid
        if (ds.existTable(TABLE_IMAGE)) {

            resolveImages(ds.getTableAsMap(TABLE_IMAGE));

        }

        // custom type text or image
        if (ds.existConstant(CONSTANT_ITEMTYPE)) {
            // Both flags compare the same constant, so at most one is true; e.g. "IMAGE" gives
            // texttype false and imagetype true.
            texttype = ds.getConstantValue(CONSTANT_ITEMTYPE).equalsIgnoreCase(TYPE_TEXT);
            imagetype = ds.getConstantValue(CONSTANT_ITEMTYPE).equalsIgnoreCase(TYPE_IMAGE);
        }
        return true;
    }

    /**
     * If the map contains a VALID and/or INVALID entry, that particular color
     * will be resolved
     * 
     * @param map
     *            A map of String->Color, which contains VALID and or INVALID
     */
    private void resolveColors(final Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (map.containsKey(PARAM_VALID)) {
            // Color names are turned into Color objects through Decoder; a missing key leaves the
            // earlier value, null by default.
            validColor = getColor(map.get(PARAM_VALID));
        }

        if (map.containsKey(PARAM_INVALID)) {
            invalidColor = getColor(map.get(PARAM_INVALID));
        }
    }

    /**
     * If the Map contains a VALID and/or INVALID entry, the text will be
     * resolved
     * 
     * @param map
     *            A map of String->String
     */
    private void resolveText(final Map<String, String> map) {
        if (null == map) {
            return;
        }
        if (map.containsKey(PARAM_VALID)) {
            validText = map.get(PARAM_VALID);
        }
        if (map.containsKey(PARAM_INVALID)) {
            invalidText = map.get(PARAM_INVALID);
        }
    }

    /**
     * If the Map contains a VALID and/or INVALID entry, the image will be
     * resolved
     * 
     * @param map
     *            A map of String->String
     */
    private void resolveImages(final Map<String, String> map) {
        if (null == map) {
            return;
        }
        if (map.containsKey(PARAM_VALID)) {
            validImage = map.get(PARAM_VALID);
        }
        if (map.containsKey(PARAM_INVALID)) {
            invalidImage = map.get(PARAM_INVALID);
        }
    }

    /**
     * Looks the named image up through the GUI controller and logs an error when it is not found,
     * still returning null in that case.
     */
    private BufferedImage getImage(final String name) {

        final BufferedImage image = GUIController.getInstance().getImage(name);
        if (image == null) {
            logger.error("resolveImages - image '{}' not found", name);
        }
        return image;

    }

    private Color getColor(final String colorName) {
        return Decoder.getColor(colorName);
    }

    @Override
    public void reset() {
    }

    @Override
    protected void showIllegal(final boolean value) {
    }

    @Override
    public void update() {
        logger.trace(DebugController.MARK, "update");

        // Without a component there is no calculation to check, so the item falls back to the
        // valid display.
        final BaseComponent component = getGenericComponent();
        if (null != component) {
            final boolean isInValid = getAPI().getExternalCalculationAPI().isInvalid(component, calculationid);
            setValidStatus(!isInValid);
        } else {
            setValidStatus(true);
        }
    }

    /**
     * The label change is handed to GuiExecutor instead of being applied directly, and the enabled
     * check happens when the task runs.
     */
    private void setValidStatus(final boolean flag) {
        final Runnable doit = new Runnable() {
            @Override
            public void run() {
                if (!enabled) {
                    return;
                }
                updateStatusLabel(flag);
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    private void updateStatusLabel(final boolean valid) {

        // Picks the valid or invalid values; e.g. flag false with no text table gives the empty
        // invalidText and, without a color table, a null color.
        final String text = valid ? validText : invalidText;
        final Color color = valid ? validColor : invalidColor;
        final String image = valid ? validImage : invalidImage;

        // Text mode ignores the image values and image mode ignores the text and color.
        if (texttype) {
            statusLabel.setText(text);
            statusLabel.setBackground(color);
        }
        if (imagetype) {
            statusLabel.setImage(image);
        }
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        logger.trace(DebugController.MARK, "itemStateChanged {}", e);
    }
}
