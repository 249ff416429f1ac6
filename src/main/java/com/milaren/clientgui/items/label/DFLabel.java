/*
 * Base panel for label items, built around a component returned by the overridable
 * createLabelComponent (a JLabel here). The constructor sets colours, font and text, then uses
 * DFXYLayout to place the label. With an image path, the label sits inset over an ImageCanvas;
 * without one, it is given the requested width and the font's line height. setText applies unit
 * conversion before setComponentText. showIllegal turns the text red and later restores the
 * configured colour.
 */
package com.milaren.clientgui.items.label;

import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.ImageCanvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DFLabel extends DFPanelVarItem {

	private final JComponent label;
	private final Color txtColor;
	/**
	 * Records whether the text was turned red, so the original colour is restored only after an
	 * earlier illegal state.
	 */
	private boolean wasIllegal;
	private ImageCanvas imageCanvas;
	
protected ControlResolveBehavior getControlResolveBehavior() {
	return ControlResolveBehavior.NEVER_MULTI; 
}
	
	public DFLabel(final GUIItemData data,
							final String text,
							final String imagePath,
							final Font f,
							final int length,
							final Color clr, 
							final Color txt,
							final String tooltip) {
		super(data);
		// A null text colour falls back to black, and showIllegal restores to that colour as well.
		txtColor = txt == null ? Color.BLACK : txt;
		label = createLabelComponent();
		label.setToolTipText(tooltip);
		// The panel paints its background only when the data does not ask for transparency and a
		// colour was given; otherwise it is made non-opaque.
		if (!data.getBGTransparent() && clr != null) {
			setBackground(clr);
		} else {
			setOpaque(false);
		}
		label.setForeground(txtColor);
		// The font is applied before setupNoImage, because getTextHeight measures the label's
		// current font.
		if (f!=null) label.setFont(f);
		setComponentText(text);
		setLayout(new DFXYLayout());
		
		if (imagePath != null) {
			setupWithImage(imagePath);
		} else {
			setupNoImage(length);
		}
	}
	
	protected JComponent createLabelComponent() {
		return new JLabel();
	}
	
	private void setupWithImage(final String path) {
		imageCanvas = new ImageCanvas(path);
		final int canvasWidth = imageCanvas.getSize().width;
		final int canvasHeigth = imageCanvas.getPreferredSize().height;
		
		setSize(canvasWidth, canvasHeigth);
		// The label is inset 2 pixels on every side of the canvas; a 100x30 canvas puts it at
		// (2,2) with size 96x26.
		add(label, new DFXYConstraints(2, 2, canvasWidth -4, canvasHeigth - 4));
		add(imageCanvas, new DFXYConstraints(0, 0, canvasWidth, canvasHeigth));
	}
	
	private void setupNoImage(int length) {
		// A length below 1 is clamped to 1, so a length of 0 still gives a 1-pixel-wide label.
		final int width = length < 1 ? 1 : length;
		final int height = getTextHeight();
		setSize(width, height);
		add(label, new DFXYConstraints(0, 0, width, height));
	}
	
	public void update() {}

	
	public void setComponentText(final String text) {
		// The cast requires a JLabel, so a subclass that creates any other component must override
		// this method.
		final String txt = text == null ? "" : text;
		((JLabel)label).setText(txt);
	}

	
	public void setText(final String text) {
		String txt = text == null ? "" : text;
		txt = unitConversionController.applyUnitConversion(txt);
		setComponentText(txt);
	}
	
	public final void setImage(final String path) {
		if (imageCanvas != null) {
			imageCanvas.setImage(path);
		} else {
			// The first image creates the canvas, resizes the panel to it and places it at the
			// origin; the label's bounds are left unchanged.
			imageCanvas = new ImageCanvas(path);;
			final int canvasWidth = imageCanvas.getSize().width;
			final int canvasHeigth = imageCanvas.getPreferredSize().height;
			setSize(canvasWidth, canvasHeigth);
			add(imageCanvas, new DFXYConstraints(0, 0, canvasWidth, canvasHeigth));
		}
	}

	public void reset() {}
	
	public void doSetEnabledOnItem(boolean flag) {}

	protected void showIllegal(boolean illegal) {	
		if (illegal) {
			label.setForeground(Color.red);
			wasIllegal = true;
		} else {
			if (wasIllegal) {
				label.setForeground(txtColor);
				wasIllegal = false;
			}
		}
	}
	
	private int getTextHeight() {
		final FontMetrics fm = label.getFontMetrics(label.getFont());
		return fm.getHeight();
	}

}
