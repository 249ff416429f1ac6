/*
 * Produces the blocks for one image layout and one model component. Each controller builds its own
 * SvgCache and parser from the layout data. getBlocks runs the configured exporter, parses its
 * output, marks every block with this controller, and then lets the translator convert all of them
 * together. The controller also resolves and runs the layout's double-click action.
 */
package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ImageLayoutData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.svg.SvgCache;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Glue between an ImageLayout and a Model Component.
 *
 * Responsible for:
 * <ol>
 * <li>Init block translator
 * <li>Init parser
 * <li>Create blocks
 * <li>Set doubleclick action
 * </ol>
 */
class ImageLayoutController {

	private static final Logger logger = LoggerFactory.getLogger(ImageLayoutController.class);

	private final String exporterId;
	private final ImageLayoutData itemData;
	private final BlockTranslator bt;
	private final SvgCache svgCache;
	private final ExporterBlockParser blockParser;

	ImageLayoutController(BlockTranslator bt, ImageLayoutData itemData) {
		this.bt = bt;
		this.itemData = itemData;
		// Each controller gets its own cache, which the parser shares for both the legacy maps and
		// the per-component lookups.
		svgCache = new SvgCache(GUIController.getInstance().getRuntimeEnvironment().getResourceLocator());
		blockParser = new ExporterBlockParser(svgCache, itemData);
		exporterId = itemData.getExporterID();
	}

	/**
	 * Returns an empty list when there is no exporter id or the exporter prints nothing. Otherwise
	 * each block is given its controller before the whole list is translated.
	 */
	List<Block> getBlocks(BaseComponent comp) {
		String exporterText = getExporterOutput();

		if (exporterText == null || exporterText.isEmpty()) {
			return Collections.emptyList();
		}

		List<Block> blocks = blockParser.parseExporterOutput(exporterText, comp);

		for (Block b : blocks) {
			b.setController(this);
		}

		bt.translateAll(blocks);

		return blocks;
	}

	/**
	 * Returns "" rather than null when the id is missing, so getBlocks takes its empty-output
	 * path.
	 */
	private String getExporterOutput() {
		if (exporterId == null) {
			logger.error("Missing exporter id - not able to run exporter");
			return "";
		}
		return GUIController.getInstance().getManager().getExporterController().runExporter(exporterId);
	}

	/**
	 *
	 * Will execute the doubleclick action for the specified BaseComponent, if any
	 *
	 * @param component
	 *            Component to handle action for
	 */
	void fireDoubleClickAction(BaseComponent component) {
		GUIAction a = itemData.resolveDoubleClickAction(component);

		// An action that resolves but is not ready is skipped without logging.
		if (a != null && a.isReady()) {
			logger.info("Executing double click action: " + a + " (component: " + component + ")");
			a.execute();
		} else if (a == null) {
			logger.debug("Could not resolve a doubleclick action for component " + component);
		}
	}
}
