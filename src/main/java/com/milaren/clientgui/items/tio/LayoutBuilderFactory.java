/*
 * Maps a Placement to the layout builder that TIOComponent uses: horizontal gets the side-by-side
 * builder, and vertical and vertical-mix share the stacked one.
 */
package com.milaren.clientgui.items.tio;

import com.milaren.clientgui.Placement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayoutBuilderFactory {
	private static final Logger logger = LoggerFactory.getLogger(LayoutBuilderFactory.class);

	public static TIOLayoutBuilder createLayoutBuilder(Placement design) {

		switch (design) {
		case HORIZONTAL:
			return new TIOHorizontalLayoutBuilder();
		case VERTICAL:
		case VERTICAL_MIX:
			return new TIOVerticalLayoutBuilder();
		default:
			// Any other placement logs and throws, which aborts construction of the TIOComponent.
			logger.error("no implementation for the design type");
			throw new UnsupportedOperationException();
		}
	}
}
