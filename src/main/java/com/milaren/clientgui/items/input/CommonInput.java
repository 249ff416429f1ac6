/*
 * Base for text inputs bound to a variable. The constructor reads the font, colour, size and
 * optional label image from item data, creates the ItemControlVariable that converts and validates
 * text, and sizes the panel. Subclasses supply the text component and its EDT text setter. Typed
 * text reaches the variable on a background SimpleSwingWorker; if setting fails, the control's
 * value is written back. All display changes go through displayText, which hands the actual
 * setText to GuiExecutor. The subclass initGui is not called here, so subclass constructors must
 * call it after this constructor finishes.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GuiItemType;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.util.gui.ImageCanvas;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The different input fields have a lot of code in common. Put it here.
 */

public abstract class CommonInput extends DFPanelVarItem {

	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.clientgui.items.input.CommonInput");

	/**
	 * Filled by initData and read by subclasses' initGui; a label image overwrites the canvas
	 * sizes.
	 */
	protected Font font = null;
	protected Color textColor = null;
	protected int canvasWidth = 0;
	protected int canvasHeigth = 0;
	protected boolean focusable;

	private String labelPath = null;
	private ImageCanvas imageCanvas = null;
	/**
	 * Depends on unitConversionController from the superclass and on this item's extra data, read
	 * when it is constructed.
	 */
	protected final ItemControlVariable dataController;

	protected final ItemControlVariable getDataController() {
		return dataController;
	}

	public CommonInput(GUIItemData itemData) {
		super(itemData);
		// initData must run before initCommonGui, which sizes the panel from the canvas values
		// that initData sets.
		initData(itemData);
		dataController = new ItemControlVariable(this, unitConversionController);
		initCommonGui();
	}

	private void initData(GUIItemData itemData) {
		// TIO input fields take their image, font and length from the value-specific properties;
		// every other type uses the general image, font and length. The height always comes from
		// the item.
		boolean isTio = (itemData.getItemType() == GuiItemType.TIO_INPUTFIELD);
		if (isTio) {
			labelPath = itemData.getImage("valueImage");
			font = itemData.getTIO_valueFont().getFont();
			textColor = itemData.getTIO_valueFont().getColor();
			canvasWidth = itemData.getValueLength();
		} else {
			labelPath = itemData.getImage("image");
			font = itemData.getFont().getFont();
			textColor = itemData.getFont().getColor();
			canvasWidth = itemData.getLength();
		}
		canvasHeigth = itemData.getHeight();
	}

	private void initCommonGui() {
		setLayout(new DFXYLayout());
		// Without an image path, no label is added and the size stays as configured.
		if (labelPath != null) {
			setupImageAsLabel();
		}
		Dimension dim = new Dimension(canvasWidth, canvasHeigth);
		this.setPreferredSize(dim);
		setSize(dim);
	}

	/**
	 * On success the image's size replaces the canvas width and height, so the panel size set
	 * afterwards matches the image. On any exception the error is logged and the configured sizes
	 * remain.
	 */
	private void setupImageAsLabel() {
		try {
			imageCanvas = new ImageCanvas(labelPath);
			canvasWidth = imageCanvas.getSize().width;
			canvasHeigth = imageCanvas.getPreferredSize().height;
			add(imageCanvas, new DFXYConstraints(0, 0, canvasWidth,
					canvasHeigth));
		} catch (Exception e) {
			logger.error(
					"The labelpath or url used for the image is not legal: ", e);
		}
	}

	@Override
	public abstract void doSetEnabledOnItem(boolean enable);

	@Override
	protected abstract void showIllegal(boolean showIllegal);

	protected abstract void initGui();

	public abstract String getText();

	protected abstract void displayTextEDT(String text);

	/**
	 * @param setSameValue
	 *            : whether the value is set on the control even when it is
	 *            the same as the current value.
	 */
	protected final void setTextFromInputOnVariable(final boolean setSameValue) {
		// The text is read on the calling thread, before the worker starts, so the value set is
		// what the field showed at that moment.
		final String text = getText();
		SimpleSwingWorker doit = new SimpleSwingWorker() {
			@Override
			protected Void doInBackground() {
				// The flag is inverted: when setSameValue is false, the control skips a value
				// equal to the current one and reports success.
				boolean succes = dataController.setControlValue(text,
						!setSameValue);
				// Redisplay the value when unsuccessful
				if (!succes) {
					// get the value as it is set on the control,
					// not as inserted on screen.
					displayText(dataController.getDisplayValue());
				}
				return null;
			}
		};
		doit.execute();
	}

	protected final void displayText(final String newText) {
		// This avoids a redundant update when the field already shows the text. A null newText
		// never equals the current text, so clearing always posts an update.
		if (getText().equals(newText)) {
			return;
		}
		Runnable doit = new Runnable() {
			@Override
			public void run() {
				displayTextEDT(newText);
			}
		};
		// The text change is handed to GuiExecutor instead of done on the calling thread, so this
		// method can be called from the background worker above.
		GuiExecutor.getInstance().execute(doit);
	}

	protected final void clearDisplayText() {
		displayText(null);
	}


	@Override
	protected void clearOut() {
		// The displayed text is cleared first, then the item's state is marked as cleared.
		clearDisplayText();
		setStateCleared();
	}
}
