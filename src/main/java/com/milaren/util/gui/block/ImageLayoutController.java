/*
 * Builds the block list for an image layout. At construction it loads every image named in the
 * "images" table of the extra data, keyed by id, and drops any that fail to load. getBlocks runs
 * the configured exporter and parses its text output with DFParser. It then walks the "assembly"
 * tag, turning libpart items into image blocks and text items into text blocks, and finally
 * converts every position to pixels with the BlockTranslator. Parse errors give an empty list, and
 * a broken item is logged and skipped.
 */
package com.milaren.util.gui.block;

import com.milaren.clientgui.GUIController;
import com.milaren.core.api.Dataset;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class creates the data needed for the imageLayout
 *
 */
public class ImageLayoutController {

    private static final Logger logger = LoggerFactory.getLogger(ImageLayoutController.class.getName());
    private static final String LIBPART_TAG = "libpart";
    private static final String TEXT_TAG = "text";
    private static final String ITEM_TAG = "item";
    private static final String IMAGE_TABLE = "images";

    private final BlockTranslator bt;
    /**
     * Image id to loaded image, filled once in the constructor, so later changes to the table are
     * not seen.
     */
    private final Map<String, BufferedImage> idToImage;
    private final String exporterID;

    public ImageLayoutController(BlockTranslator bt, Dataset extraData, String exporterID) {
        this.bt = bt;
        this.idToImage = getIdToImageMap(extraData);
        this.exporterID = exporterID;
    }

    private Map<String, BufferedImage> getIdToImageMap(Dataset extraData) {
        Map<String, String> imageTableAsMap = getImageTableAsMap(extraData);
        Map<String, BufferedImage> imageList = new HashMap<String, BufferedImage>();
        for (Map.Entry<String, String> entry : imageTableAsMap.entrySet()) {
            String imgId = entry.getKey();
            String imageToLoad = entry.getValue();
            BufferedImage img = GUIController.getInstance().getImage(imageToLoad);
            // A missing image is left out here, so any libpart that names that id is later logged
            // and dropped.
            if (img == null) continue;
            imageList.put(imgId, img);
        }
        return imageList;
    }

    private Map<String, String> getImageTableAsMap(Dataset ds) {
        // Without the table the map is empty and every libpart lookup fails.
        if (!ds.existProto(IMAGE_TABLE)) {
            logger.error("Missing extra data. Table is missing with id {}", IMAGE_TABLE);
            return Collections.emptyMap();
        }
        return ds.getTableAsMap(IMAGE_TABLE);
    }

    public List<Block> getBlocks() {
        String exporterText = getExporterOutput();
        // A null exporter id comes back as "", so it also ends here with an empty list.
        if (exporterText == null || exporterText.isEmpty()) return Collections.emptyList();
        List<Block> blocks = parseExporterOutput(exporterText);
        // Translation happens only after the whole tree is parsed, because the parsers store model
        // coordinates.
        translateBlocks(blocks);
        return blocks;
    }

    private void translateBlocks(List<Block> blocks) {
        for (Block block : blocks) {
            bt.translate(block);
        }
    }

    private String getExporterOutput() {
        if (exporterID == null) {
            logger.error("Missing data 'exporter_id' - not able to run exporter");
            return "";
        }
        return GUIController.getInstance().getManager().getExporterController().runExporter(exporterID);
    }

    private List<Block> parseExporterOutput(String exporterText) {
        Tag rootTag = null;
        StringReader sr = new StringReader(exporterText);
        try {
            DFParser dfParser = new DFParser(sr, "ImageLayoutReader");
            rootTag = dfParser.parse();
        } catch (Exception e) {
            logger.error("Not able to parse the exporter output ", e);
            return Collections.emptyList();
        }

        // A missing assembly tag yields null, which getShowImageList logs and treats as no items.
        Tag assemblyTag = rootTag.getSubtag("assembly");

        List<Block> imagelist = new ArrayList<Block>();
        getShowImageList(assemblyTag, imagelist);

        return imagelist;
    }

    /**
     * Walks the child tags recursively. Tags not named item (ignoring case) are skipped. An item
     * whose class is neither libpart nor text counts as a group and its own children are searched,
     * while the children of libpart and text items are not.
     */
    private void getShowImageList(Tag tag, List<Block> imagelist) {
        if (tag == null) {
            logger.warn("createImageList- No root tag in DFParser");
            return;
        }

        for (Tag itemTag : tag) {
            if (!itemTag.getName().toLowerCase().equalsIgnoreCase(ITEM_TAG)) continue;
            Block b = null;

            String partType = itemTag.getParameter("class");

            if (partType.equalsIgnoreCase(LIBPART_TAG)) {
                b = parseLibPart(itemTag);
            } else if (partType.equalsIgnoreCase(TEXT_TAG)) {
                b = parseText(itemTag);
            } else {
                getShowImageList(itemTag, imagelist);
            }

            if (b != null) {
                imagelist.add(b);
            }
        }
    }

    /**
     * Needs text, pos/translate and pos/rotate subtags with integer x, y and angle. Anything
     * missing or non-numeric throws, and the catch logs it and returns null, so the item is
     * skipped.
     */
    private TextBlock parseText(Tag tag) {
        String text = "undefined";  //only needed for error handling
        try {
            Tag textTag = tag.getSubtag(TEXT_TAG);
            Tag posTag = tag.getSubtag("pos");

            Tag translateTag = posTag.getSubtag("translate");
            String x = translateTag.getParameter("x");
            String y = translateTag.getParameter("y");

            Tag rotateTag = posTag.getSubtag("rotate");
            String angle = rotateTag.getParameter("angle");

            text = textTag.getParameter("text");

            int intX = Integer.parseInt(x);
            int intY = Integer.parseInt(y);
            int intAngle = Integer.parseInt(angle);

            TextBlock tb = new TextBlock(text, new Font("dialog", Font.PLAIN, 10));
            // Layer 1 puts text above the images, which are on layer 0.
            tb.setXPos(intX).setYPos(intY).setRotation(intAngle).setLayer(1);
            parseAnchor(tb, tag);
            return tb;
        } catch (Exception e) {
            logger.error("Error in creating data for the imageLayout. Failed for the data {}", text);
            return null;
        }
    }

    /**
     * The item's file parameter is the key into the image map. Missing subtags or bad numbers are
     * caught and return null, as in parseText.
     */
    private ImageBlock parseLibPart(Tag tag) {
        String id = "undefined"; //only needed for error handling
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

            BufferedImage image = idToImage.get(id);
            if (image == null) {
                logger.error(DebugController.MODEL, "Could not find image with id={}", id);
                return null;
            }

            ImageBlock ib = new ImageBlock(image);

            parseAnchor(ib, tag);

            ib.setXPos(intX).setYPos(intY).setRotation(intAngle).setLayer(0);
            return ib;

        } catch (Exception e) {
            logger.error("Error in creating data for the imageLayout. Failed for the data {}", id);
            return null;
        }
    }

    /**
     * Only an anchor subtag with an anchorref parameter makes the block clickable; otherwise the
     * anchor stays null.
     */
    private void parseAnchor(Block block, Tag tag) {
        String anchorid = null;
        Tag anchortag = tag.getSubtag("anchor");

        if (anchortag != null) anchorid = anchortag.getParameter("anchorref");
        if (anchorid != null) {
            addAnchor(block, anchorid);
        }

    }


    private void addAnchor(Block ib, String anchorid) {
        ib.setAnchorRef(anchorid);
    }


}
