package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.reader.ParserUtil;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This GUIItem can display an image, using several icons stored in
 * ImageIcon objects <br>
 * The current state of its var determines the picture to be displayed <br>
 * You can customize the modification by using the extra data tags in the
 * attribute section
 */
public class ImageDisplayer extends DFPanelVarItem {

    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ImageDisplayer.class);

    /**
     * Constants
     */
    private static final String KEYWORD_SHOWTEXT = "showtext";
    private static final String KEYWORD_HORIZONTAL_ALIGNMENT = "horizontalalignment";
    private static final String KEYWORD_VERTICAL_ALIGNMENT = "verticalalignment";
    private static final String KEYWORD_HORIZONTAL_TEXT_POSITION = "horizontaltextposition";
    private static final String KEYWORD_VERTICAL_TEXT_POSITION = "verticaltextposition";
    private static final String TABLENAME_IMAGEMAP = "imagetable";

    /**
     * Label displaying the stuff and its composition
     */
    private JLabel label;

    /**
     * Mapping between the various states and the corresponding picture
     */
    private Map<String, ImageIcon> imageMap = null;

    // Even though every extra data can be specified,
    // by the user, through the usage of extra tags in the attributes section,
    // each variable will be directly initialized to defaults,
    // enabling the user to modify only the features he wishes not to be default ones

    // whether to display or not the valueset text
    private boolean showText = false;
    // alignments
    private int horizontalAlignment = SwingConstants.CENTER;
    private int verticalAlignment = SwingConstants.CENTER;
    private int horizontalTextPosition = SwingConstants.TRAILING;
    private int verticalTextPosition = SwingConstants.CENTER;
    // Fonts used for displaying
    private Font normalFont = null;
    private Font uhOhFont = null;


    /**
     * @param itemData
     *            The object describing me
     */
    public ImageDisplayer(GUIItemData itemData) {
        super(itemData);
        // When the image table is missing, initGui never runs, so label and normalFont stay null
        // and later updates leave the display untouched.
        boolean resolved = resolveExtraData(itemData);
        if (resolved) {
            initGui(itemData);
        }
    }

    /**
     * Reads and resolve the extra data passed when defining this element.<br>
     * Accepted tag names are "showtext", "horizontalalignment", "verticalalignment", "horizontaltextposition" and
     * "verticaltextposition"<br>
     * The image table is taken from the extra data itself or, if only its
     * name is given there, from the Dataset containing the rest of the GUI
     * definition
     *
     * @param itemData
     *            The object describing me
     * @return True if we have all the required data, false otherwise
     */
    private boolean resolveExtraData(GUIItemData itemData) {
        Dataset extraData = itemData.getExtraData();
        // The image table tag is the only required extra data; checking it first skips parsing the
        // optional tags when it is absent.
        if (!extraData.existProto(TABLENAME_IMAGEMAP)) {
            logger.error("Missing vital data in item {} You must define the {} tag",  getID(), TABLENAME_IMAGEMAP);
            return false;
        }

        GUIController gControl = GUIController.getInstance();

        if (extraData.existConstant(KEYWORD_SHOWTEXT)) {
            String showTextData = extraData.getConstantValue(KEYWORD_SHOWTEXT);
            showText = ParserUtil.parseBoolean(showTextData);
        }
        // Alignments possible forms are "center", "left", "right" and "top",
        // "bottom"
        if (extraData.existConstant(KEYWORD_HORIZONTAL_ALIGNMENT)) {
            String ha = extraData.getConstantValue(KEYWORD_HORIZONTAL_ALIGNMENT);
            // Any value other than "center" or "right" falls back to LEFT, so a typo gives left
            // alignment rather than an error.
            horizontalAlignment = ha.equalsIgnoreCase("center") ? SwingConstants.CENTER
                    : (ha.equalsIgnoreCase("right") ? SwingConstants.RIGHT : SwingConstants.LEFT);
        }

        if (extraData.existConstant(KEYWORD_VERTICAL_ALIGNMENT)) {
            String va = extraData.getConstantValue(KEYWORD_VERTICAL_ALIGNMENT);
            // Unrecognised values fall back to CENTER, matching the default.
            verticalAlignment = va.equalsIgnoreCase("top") ? SwingConstants.TOP
                    : (va.equalsIgnoreCase("bottom") ? SwingConstants.BOTTOM : SwingConstants.CENTER);
        }
        if (extraData.existConstant(KEYWORD_HORIZONTAL_TEXT_POSITION)) {
            String htp = extraData.getConstantValue(KEYWORD_HORIZONTAL_TEXT_POSITION);
            // Unrecognised values fall back to RIGHT, while the field default is TRAILING; these
            // match only for left-to-right orientation.
            horizontalTextPosition = htp.equalsIgnoreCase("left") ? SwingConstants.LEFT
                    : (htp.equalsIgnoreCase("center") ? SwingConstants.CENTER : SwingConstants.RIGHT);
        }
        if (extraData.existConstant(KEYWORD_VERTICAL_TEXT_POSITION)) {
            String vtp = extraData.getConstantValue(KEYWORD_VERTICAL_TEXT_POSITION);
            verticalTextPosition = vtp.equalsIgnoreCase("top") ? SwingConstants.TOP
                    : (vtp.equalsIgnoreCase("bottom") ? SwingConstants.BOTTOM : SwingConstants.CENTER);
        }
        // Now we have to identify the table. It can be embedded in the
        // extra data of the item, or be declared
        // in the GUI dataset under the given name
        Map<String, String> tableAsMap = null;
        // An inline table wins over a constant of the same name; the constant is taken as the name
        // of a table in the GUI dataset.
        if (extraData.existTable(TABLENAME_IMAGEMAP)) {
            tableAsMap = extraData.getTableAsMap(TABLENAME_IMAGEMAP);
        } else if (extraData.existConstant(TABLENAME_IMAGEMAP)) {
            String tableName = extraData.getConstantValue(TABLENAME_IMAGEMAP);
            Dataset guiData = gControl.getGUIDataset();
            tableAsMap = guiData.getTableAsMap(tableName);
        } else {
            logger.error("No table found");
            return false;
        }
        // One icon per table row, keyed by state value ID; a row whose image cannot be loaded is
        // still stored with whatever getImageIcon returns.
        imageMap = new HashMap<String, ImageIcon>(tableAsMap.size());
        for (Map.Entry<String, String> e : tableAsMap.entrySet()) {
            String key = e.getKey();
            String imagePath = e.getValue();
            ImageIcon value = gControl.getImageIcon(imagePath);
            imageMap.put(key, value);
        }

        return true;
    }

    /**
     * Initialize the gui
     *
     * @param data
     *            the guoiItemData containing the startup info
     */
    private void initGui(GUIItemData data) {

        // set the layout
        setLayout(new DFXYLayout());
        // The item length is used as the width, so the label fills exactly the item area.
        Dimension size = new Dimension(data.getLength(), data.getHeight());
        setSize(size);
        setOpaque(false);

        // this is the item
        label = new JLabel();
        label.setHorizontalAlignment(horizontalAlignment);
        label.setVerticalAlignment(verticalAlignment);
        label.setHorizontalTextPosition(horizontalTextPosition);
        label.setVerticalTextPosition(verticalTextPosition);

        Font font = data.getFont().getFont();
        // Keeps the label's own font when none is configured, so setUhOhText always has a font to
        // derive from.
        normalFont = font == null ? label.getFont() : font;

        Color color = data.getFont().getColor();
        if (color != null) {
            label.setForeground(color);
        }
        label.setFocusable(false);

        label.setBorder(null);

        // All four sizes are pinned so the layout cannot stretch or shrink the label away from the
        // item size.
        label.setSize(size);
        label.setPreferredSize(size);
        label.setMinimumSize(size);
        label.setMaximumSize(size);

        // Width and height of -1 are passed to DFXYLayout with the label's fixed size already set.
        add(label, new DFXYConstraints(0, 0, -1, -1));
    }

    @Override
    protected void showIllegal(boolean illegal) {
    }

    @Override
    public void doSetEnabledOnItem(boolean enable) {}



    /**
     * Updates the displayed image from the current value of the variable
     */
    @Override
    public void update() {
        // A null StateControl means no variable is attached, so the display is reset instead of
        // showing a value.
        StateControl sc = getStateControl();
        if (sc == null) {
            reset();
            return;
        }
        updateVisual(sc.getValue());
    }

    /**
     * Shows the image, and optionally the text, for the given value
     *
     * @param value
     *            StateValue to describe my needed content
     */
    private void updateVisual(final StateValue value) {
        if (imageMap == null) {
            return;
        }
        // The icon is looked up on the calling thread; only the Swing changes are handed to the
        // GUI executor.
        final ImageIcon icon = imageMap.get(value.getID());
        Runnable doit = new Runnable() {
            @Override
            public void run() {
                label.setIcon(icon);
                // The text is shown only with a found image; without one, the italic fallback text
                // always appears, whatever showText says.
                if (icon != null) {
                    if (showText) {
                        // Falls back to the value ID when the value has no name.
                        String text = value.getName();
                        if (text == null) {
                            text = value.getID();
                        }
                        label.setText(text);
                        label.setFont(normalFont);
                    } else {
                        // Clears any earlier text, including a previous "(no image)" message.
                        label.setText(null);
                    }
                } else {
                    // we don't have a default image!
                    setUhOhText(value.getID() + " (no image)");
                }
            }
        };

        GuiExecutor.getInstance().execute(doit);
    }

    private void setUhOhText(String uhOhText) {
        if (uhOhFont == null) { // first time
            // Derived once and reused, since the italic font never changes for this item.
            uhOhFont = normalFont.deriveFont(Font.ITALIC);
        }
        label.setFont(uhOhFont);
        label.setText(uhOhText);
    }

    /**
     * Called whenever a clear comes in
     */
    @Override
    protected void clearOut() {
        // Only the state flag is cleared; the last icon and text stay on the label.
        setStateCleared();
    }
}
