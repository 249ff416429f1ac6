/*
 * Takes a screenshot of the visual world at a set resolution each time the exporter prepares data.
 * init replaces the default 1024 by 768 with the "resolution" constant when that constant parses
 * to exactly two integers. prepareData then passes those two numbers as width and height to the
 * world's visual controller.
 */
package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.reader.ParserUtil;
import com.milaren.visual.VisualController;

import java.awt.image.RenderedImage;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageExporter extends Exporter
{
	private static final Logger logger = LoggerFactory
			.getLogger(ImageExporter.class);

	private static final String CONSTANT_SOURCE = "source";
	private static final String SOURCE_SCREENSHOT = "screenshot";
	
	private static final String CONSTANT_RESOLUTION = "resolution";

	private String source = SOURCE_SCREENSHOT;
	private String exporterData;
	
	private static final int[] DEFAULT_RESOLUTION = { 1024, 768 };
	/**
	 * Index 0 is the width and index 1 the height, the order in which executeRaw passes them.
	 */
	private int[] resolution = DEFAULT_RESOLUTION;

	/**
	 * Image and image property (for now resolution) handling
	 */
	
	@Override
	public void init()
	{
		if (getData().existConstant(CONSTANT_RESOLUTION))
		{
			String tmp = getData().getConstantValue(CONSTANT_RESOLUTION);

			// For example, a value that parses to {800, 600} gives width 800 and height 600. One
			// number, three numbers or an unparseable value keeps the current resolution and logs
			// the raw text.
			int[] size = ParserUtil.parseIntegers(tmp);
			if (size != null && size.length == 2)
				resolution = size;
			else
				logger.error("invalid resolution provided to the screenshot action : "
						+ tmp);
		}
		
		if (source != SOURCE_SCREENSHOT)
		{
			logger.error("Unhandled source : {}", source);
		}
	}

	@Override
	public void prepareData(Collection<String> notUsed)
	{
		if (source == SOURCE_SCREENSHOT)
		{
			executeRaw();
		}
		else
		{
			logger.error("Unhandled source : {}", source);
		}		
	}

	private void executeRaw()
	{
		RenderedImage image = screenshot(resolution[0], resolution[1]);
		// A null image is logged and ends the step.
		if (image == null)
		{
			logger
					.error("Cannot create screenshot: cortona.getRenderedImage() has returned null.");
			return;
		}		
	}
	
	private RenderedImage screenshot(int width, int height)
			throws UnsupportedOperationException
	{
		// The controller is fetched through the manager's world on every call, not cached.
		VisualController visualController = getManager().getWorld().getVisualController();
		return visualController.screenshot(width, height);
	}
	
	/**
	 * dummy data handling for simple/default image/text exporters
	 */
	
	@Override
	public String getDataString()
	{
		return exporterData;
	}

}
