/*
 * Turns exporter text into a list of positioned blocks for an image layout. The constructor picks
 * one of two image lookup schemes: with a resource map, image ids are resolved per component at
 * parse time; without one, an id-to-file table from the layout's extra data is loaded once into
 * SVG, raster and path maps. parseExporterOutput parses the text with DFParser, then walks the
 * assembly tag recursively. Libpart items become SVG or raster image blocks and text items become
 * text blocks, each with position, rotation, layer and optional anchor. Items that fail to parse
 * are logged and skipped.
 */
package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ImageLayoutData;
import com.milaren.clientgui.reader.ResourceMapData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;
import com.milaren.util.svg.SvgCache;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

class ExporterBlockParser {

	private static final Logger logger = LoggerFactory.getLogger(ExporterBlockParser.class);

	private static final String LIBPART_TAG = "libpart";
	private static final String TEXT_TAG = "text";
	private static final String ITEM_TAG  = "item";
	private static final String IMAGE_TABLE = "images";

	/**
	 * These four maps are filled only when the layout has no resource map, and are keyed by the id
	 * found in a libpart's file parameter.
	 */
	@Deprecated
	private Map<String, Element> idToSvg;
	@Deprecated
	private Map<String, ImageIcon> idToImage;
	@Deprecated
	private Map<String,String> idToImagePath;
	@Deprecated
	private Map<String, String> imageTableAsMap;

	private SvgCache svgCache;
	private ResourceMapData resourceMap;

	/**
	 * When a resource map exists the legacy maps stay null, so every lookup in parseLibPart must
	 * branch on resourceMap before touching them.
	 */
	public ExporterBlockParser(SvgCache svgCache, ImageLayoutData itemData) {
		this.svgCache = svgCache;

		resourceMap = itemData.getResourceMap();
		if (resourceMap == null) {
			logger.warn("Missing resource map for imagelayout: " + itemData.getID() + ". Trying old format.");

			Dataset extraData = itemData.getExtraData();

			imageTableAsMap = getImageTableAsMap(extraData);
			idToSvg = getIdToSvgMap();
			idToImage = getIdToImageMap();
			idToImagePath = getIdToImagePathMap();
		}
	}

	/**
	 * If DFParser throws, an empty immutable list is returned; a null assembly tag is caught by
	 * the null check in the recursive walk, which logs a warning and returns an empty list.
	 */
	List<Block> parseExporterOutput(String exporterText, BaseComponent comp) {
		Tag rootTag = null;
		StringReader sr = new StringReader(exporterText);

		try {
			DFParser dfParser = new DFParser(sr, "ImageLayoutReader");
			rootTag = dfParser.parse();
		} catch (Exception e) {
			logger.error("Not able to parse the exporter output ", e);
			return Collections.emptyList();
		}

		Tag assemblyTag = rootTag.getSubtag("assembly");
		return getShowImageList(assemblyTag, comp);
	}

	/**
	 * Keeps only entries whose file name ends with svg; names the cache cannot supply are logged
	 * and dropped, so parseLibPart then tries the raster map for that id.
	 */
	private Map<String, Element> getIdToSvgMap() {
		Map<String, Element> imageList = new HashMap<>();

		for (Map.Entry<String, String> entry : imageTableAsMap.entrySet()) {

			String imgId = entry.getKey();
			String imageToLoad = entry.getValue();

			if (!(imageToLoad.endsWith("svg"))) {
				continue;
			}

			Element img = svgCache.getSvg(imageToLoad);
			if (img == null) {
				logger.error("Could not find SVG file: " + imageToLoad);
				continue;
			}

			imageList.put(imgId, img);
		}

		return imageList;
	}

	/**
	 * Skips svg entries and silently drops names that GUIController cannot load as icons.
	 */
	private Map<String, ImageIcon> getIdToImageMap() {
		Map<String, ImageIcon> imageList = new HashMap<>();

		for (Map.Entry<String, String> entry : imageTableAsMap.entrySet()) {
			String imgId = entry.getKey();
			String imageToLoad = entry.getValue();

			if (imageToLoad.endsWith("svg")) {
				continue;
			}

			ImageIcon img = GUIController.getInstance().getImageIcon(imageToLoad);
			if (img == null) {
				continue;
			}

			imageList.put(imgId, img);
		}

		return imageList;
	}

	/**
	 * Unlike the two maps above, every entry is considered here, svg files included.
	 */
	private Map<String, String> getIdToImagePathMap() {
		Map<String, String> imageList = new HashMap<>();

		for (Map.Entry<String, String> entry : imageTableAsMap.entrySet()) {
			String imgId = entry.getKey();
			String imageToLoad = entry.getValue();

			URL imgUrl = GUIController.getInstance().getResourceUrl(imageToLoad);
			if (imgUrl == null) {
				continue;
			}

			String path = "file:///" + imgUrl.getPath().replaceFirst("/", "");
			imageList.put(imgId, path);
		}

		return imageList;
	}

	/**
	 * An absent images table yields an empty map, which leaves all three legacy maps empty so
	 * every libpart lookup fails.
	 */
	private Map<String, String> getImageTableAsMap(Dataset ds) {
		if (!ds.existProto(IMAGE_TABLE)) {
			logger.error("Missing extra data. Table is missing with id {}", IMAGE_TABLE);
			return Collections.emptyMap();
		}
		return ds.getTableAsMap(IMAGE_TABLE);
	}

	private List<Block> getShowImageList(Tag tag, BaseComponent comp) {
		List<Block> imagelist = new ArrayList<>();
		getShowImageList(tag, imagelist, comp);
		return imagelist;
	}

	/**
	 * Depth-first walk over the tag's children: only tags named item count; libpart and text items
	 * become blocks, any other class is treated as a group whose own items are walked in turn, so
	 * blocks keep document order.
	 */
	private void getShowImageList(Tag tag, List<Block> imagelist, BaseComponent comp) {
		if (tag == null) {
			logger.warn("createImageList- No root tag in DFParser");
			return;
		}

		for (Tag itemTag : tag) {
			if (!(itemTag.getName().toLowerCase().equalsIgnoreCase(ITEM_TAG))) {
				continue;
			}

			Block b = null;

			String partType = itemTag.getParameter("class");
			if (partType.equalsIgnoreCase(LIBPART_TAG)) {
				b = parseLibPart(itemTag, comp);
			} else if (partType.equalsIgnoreCase(TEXT_TAG)) {
				b = parseText(itemTag);
			} else {
				getShowImageList(itemTag, imagelist, comp);
			}

			if (b != null) {
				imagelist.add(b);
			}
		}
	}

	/**
	 * A missing subtag or a non-numeric coordinate or angle throws into the outer catch and the
	 * item is dropped as null; only an unparsable size is tolerated, falling back to 10.
	 */
	private TextBlock parseText(Tag tag) {
		String text = "undefined";

		try {
			Tag posTag = tag.getSubtag("pos");

			Tag translateTag = posTag.getSubtag("translate");
			String x = translateTag.getParameter("x");
			String y = translateTag.getParameter("y");

			Tag rotateTag = posTag.getSubtag("rotate");
			String angle = rotateTag.getParameter("angle");

			Tag textTag = tag.getSubtag("text");
			text = textTag.getParameter("text");
			int size;
			try {
				size = Integer.parseInt(textTag.getParameter("size"));
			}catch (NumberFormatException e) {
				size = 10;
			}

			Tag styleTag = textTag.getSubtag("style");

			TextBlock.HAlignment halign = TextBlock.HAlignment.fromSyntax(styleTag.getParameter("halign"));
			TextBlock.VAlignment valign = TextBlock.VAlignment.fromSyntax(styleTag.getParameter("valign"));
			TextBlock.Orientation orientation = TextBlock.Orientation.fromSyntax(styleTag.getParameter("orientation"));

			int intX = Integer.parseInt(x);
			int intY = Integer.parseInt(y);
			int intAngle = Integer.parseInt(angle);

			TextBlock tb = new TextBlock(text, size, halign, valign, orientation);
			// Text goes on layer 1, above image blocks on layer 0.
			tb.setXPos(intX).setYPos(intY).setRotation(intAngle).setLayer(1);

			parseAnchor(tb, tag); // parse and store anchor

			return tb;
		} catch (Exception e) {
			// The message shows "undefined" when the failure happens before the text parameter is
			// read.
			logger.error("Error in creating data for the imageLayout. Failed for the data '{}'", text);
			return null;
		}
	}

	private Block parseLibPart(Tag tag, BaseComponent comp) {
		String id = "undefined";

		try {
			id = tag.getParameter("file");

			Tag posTag = tag.getSubtag("pos");

			Tag translateTag = posTag.getSubtag("translate");
			String x = translateTag.getParameter("x");
			String y = translateTag.getParameter("y");

			Tag rotateTag = posTag.getSubtag("rotate");
			String angle = rotateTag.getParameter("angle");

			int intX = Integer.parseInt(x);
			int intY = Integer.parseInt(y);
			int intAngle = Integer.parseInt(angle);

			boolean newWay = (resourceMap != null);

			String idWithPattern = null;
			if (newWay) {
				// The resolved key, not the raw id, is used for the SVG, icon and resource URL
				// lookups of the new scheme.
				idWithPattern = resourceMap.resolveWithKey(comp, id);
			}

			// An SVG image takes priority; the raster lookup runs only when no SVG is found for
			// the id.
			Element imageSvg = newWay ? svgCache.getSvg(idWithPattern) : idToSvg.get(id);

			Block block;

			if (imageSvg != null) {
				logger.trace("Found SVG image");
				block = new SvgImageBlock(imageSvg);
			} else {
				ImageIcon image = newWay ? GUIController.getInstance().getImageIcon(idWithPattern) : idToImage.get(id);
				if (image == null) {
					logger.error(DebugController.MODEL, "Could not find image with id={}", id);
					return null;
				}
				logger.trace("Found raster image");
				String path = newWay ? GUIController.getInstance().getResourceUrl(idWithPattern).getPath() : idToImagePath.get(id);
				block = new RasterImageBlock(image, path);
			}

			parseAnchor(block, tag);

			block.setXPos(intX).setYPos(intY).setRotation(intAngle).setLayer(0);

			return block;

		} catch (Exception e) {
			logger.error("Error in creating data for the imageLayout. Failed for the data: {}", id);
			return null;
		}
	}

	/**
	 * The block is anchored only when an anchor subtag exists; the anchorref value is passed to
	 * Anchor unchecked, even if null.
	 */
	private void parseAnchor(Block block, Tag tag){
		String anchorId = null;
		Tag anchorTag = tag.getSubtag("anchor");

		if (anchorTag != null) {
			anchorId = anchorTag.getParameter("anchorref");
			block.setAnchor(new Anchor(anchorId));
		}
	}
}
