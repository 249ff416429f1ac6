/*
 * Takes a screenshot from the current world's visual controller and saves it as an image file.
 * init reads an optional "resolution" constant into a fixed size. execute runs the capture later
 * on the Swing event thread. The capture uses the fixed size or, when none is set, the size of the
 * viewer component's nearest ancestor that has a height. The image is then saved to the action
 * value as a file name, or through a save dialog when that value is empty.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.reader.ParserUtil;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.RenderedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenshotAction extends IOLocalAction {
	private static final Logger logger = LoggerFactory.getLogger(ScreenshotAction.class);
	private static final String CONSTANT_RESOLUTION = "resolution";
	/**
	 * Null until init parses a valid resolution; null means the viewport size is used on each run.
	 */
	private Dimension resolution;

	public ScreenshotAction() {
		resolution = null;
	}

	@Override
	public void init() {
		super.init();
		if (hasSupData() && getSupData().existConstant(CONSTANT_RESOLUTION)) {
			String tmp = getSupData().getConstantValue(CONSTANT_RESOLUTION);
			// The value must parse to exactly two integers, width then height. Anything else is
			// logged and leaves resolution null.
			int[] size = ParserUtil.parseIntegers(tmp);
			if (size == null || size.length != 2) {
				logger.error("invalid resolution provided to the screenshot action : " + tmp);
			} else
				resolution = new Dimension(size[0], size[1]);
		}
	}

	@Override
	public void execute() {
		// Deferred with invokeLater because executeRaw reads Swing component sizes.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				executeRaw();
			}
		});
	}

	private void executeRaw() {
		Dimension myres = resolution;
		if (myres == null) {
			myres = getViewportResolution();
			if (myres == null) {
				logger.error("Cannot create screenshot: no viewport size is available.");
				return;
			}
		}

		// With no resolution configured, the viewport size is used. A viewer that is not
		// registered, or one without a visual provider, gives null, and then no screenshot is taken.
		RenderedImage image = screenshot(myres.width, myres.height);

		if (image == null) {
			logger.error("Cannot create screenshot: cortona.getRenderedImage() has returned null.");
			return;
		}

		String fixedFilename = getActionValue();

		// A null or empty action value saves as "png" through a dialog.
		if (fixedFilename == null || fixedFilename.equals("")) {
			getIOController().saveImageWithDialog("png", image);
		} else {
			getIOController().saveImage(image, fixedFilename);
		}
	}

	private RenderedImage screenshot(int width, int height) throws UnsupportedOperationException {
		VisualController visualController = GUIController.getInstance().getManager().getWorld().getVisualController();
		return visualController.screenshot(width, height);
	}

	private Dimension getViewportResolution() {
		JComponent cortona = (JComponent) getVisualProvider();

		JComponent c = getParentComponentWithSize(cortona);
		if (c == null)
			return null;
		return c.getSize();
	}

	private Component getVisualProvider() {
		// The viewer name falls back to "invisible" when the parameter is not set.
		String viewer = GUIController.getInstance().getRuntimeEnvironment().getParameter("viewer", "invisible");

		VisualConnector connector = VisualRegistry.getVisualConnector(viewer);
		if (connector == null || connector.getVisualProvider() == null)
			return null;
		return connector.getVisualProvider().getVisualizer();
	}

	private JComponent getParentComponentWithSize(JComponent c) {
		// Walks up the parents until a component has a nonzero height, returning null if none
		// does. Only the height is checked, so a zero width is accepted.
		while (c != null && c.getSize().height == 0)
			c = (JComponent) c.getParent();
		return c;
	}

}
