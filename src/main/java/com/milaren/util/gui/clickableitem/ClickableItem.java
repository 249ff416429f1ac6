package com.milaren.util.gui.clickableitem;

import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.image.CompoundFilter;
import com.milaren.util.gui.image.GrayscaleFilter;
import com.milaren.util.gui.image.RGBAdjustFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clickable item class
 * Manage the behavour on clicable item (on mouse over, pressed, clicked....)
 */
public class ClickableItem {

    private static final Logger logger = LoggerFactory.getLogger(ClickableItem.class.getName());

    private BufferedImage imgItem;
    /**
     * Holds whichever of the selected or not-selected tab images was last chosen. Enabling and
     * mouse-click restore this image.
     */
    protected BufferedImage button; // The image common to the enabled and selected buttons.
    public BufferedImage buttonDisabled; // Disabled image, null by default
    public BufferedImage imgSelectedTab;
    public BufferedImage imgNotSelectedTab;
    public Font selectedFont; // The font to use when this button is selected
    public Font nonSelectedFont; // The font to use when this button is not selected.
    public Font disabledFont; // The font to use when this button is disabled.

    public Color selectedColor = Color.black; // The color to use when this button is selected
    public Color nonSelectedColor = Color.black; // The color to use when this button is not selected.
    public Color disabledColor = Color.black; // The color to use when this button is disabled.


    public String name;
    public Point point;

    public int x = 0; // The x co-ordinate where the button is drawn on the image.
    public int y = 0; //i.e. where in the panel is the button. This will be the top left
    //corner of the button.
    private int imageWidth; // button image's width
    private int imageHeight; // button image's height
    public int placementX;
    public int placementY;
    public String id;

    /**
     * Enabled and selected are volatile so other threads see the latest value. The image fields
     * are not volatile.
     */
    private volatile boolean isEnabled = true;
    private volatile boolean isSelected = false;
    private boolean hasMouseOver = false;
    /**
     * Set true by the listener whenever visible state changes. Nothing shown here resets it.
     */
    public boolean requestRepaint = false;

    public void setEnabled(boolean b) {
        isEnabled = b;
        if(isEnabled) {
            // If setSelected has never been called, button is null and the current image becomes
            // null.
            setCurrImage(button);
        }else {
            setDisabledImage();
        }
    }

    private void setDisabledImage() {
        // The generated grey image is cached in buttonDisabled, so later disables reuse it.
        if (buttonDisabled == null)  {
            /*
             * If the model file doesn't define a disabled image,
             * a default one is generated at runtime from the not selected image.
             */
            logger.debug(DebugController.NOTE, "No disable image defined in the model, for the " + this
                    + " tab. Therefore a default disable effect is inserted.");
            GrayscaleFilter grayOp = new GrayscaleFilter();
            // Each channel is reduced by 0.1, darkening the greyscale result slightly.
            RGBAdjustFilter toneOp = new RGBAdjustFilter(-0.1F, -0.1F, -0.1F);
            CompoundFilter compoundOp = new CompoundFilter(grayOp, toneOp);
            // The image is built from the not-selected tab, whatever the current selection state.
            buttonDisabled = compoundOp.filter(imgNotSelectedTab, null);

        }
        setCurrImage(buttonDisabled);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setSelected(boolean b) {
        isSelected = b;
        // Selection swaps the common image even while disabled. The current image then shows the
        // tab rather than the disabled look.
        button = b ? imgSelectedTab : imgNotSelectedTab;
        setCurrImage(button);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setMouseOver(boolean b) {
        hasMouseOver = b;
    }

    public boolean hasMouseOver() {
        return hasMouseOver;
    }

    //Does nothing -> to be overriden
    public void setMousePressed() {}

    //Restores the button image
    public void setMouseClicked() {
        setCurrImage(button);
    }

    public void setCurrImage(BufferedImage i) {
        imgItem = i;
    }

    public BufferedImage getCurrImage() {
        return imgItem;
    }

    public String getID() {
        return id;
    }
    public String toString() {
        return id;
    }

    public void setImageWidth(int width) {
        imageWidth = width;
    }
    public void setImageHeight(int height) {
        imageHeight = height;
    }
    public int getImageWidth() {
        return imageWidth;
    }
    public int getImageHeight() {
        return imageHeight;
    }
}
