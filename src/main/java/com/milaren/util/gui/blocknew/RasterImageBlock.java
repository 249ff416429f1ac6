/*
 * A block for a bitmap image. In SVG it becomes a group translated and rotated by the block's
 * position and rotation, holding an image element sized to the icon's pixel dimensions and linking
 * to the stored path through xlink:href.
 */
package com.milaren.util.gui.blocknew;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class RasterImageBlock extends Block  {

	private final ImageIcon rasterImage;
	private final String path;

	RasterImageBlock(ImageIcon image, String path) {
		rasterImage = image;

		this.path = path;
	}

	@Override
	public String toString() {
		return "RasterImageBlock[" + super.toString() + "]";
	}

	@Override
	protected Element createSvg(Document doc) {
		Element group = doc.createElementNS("http://www.w3.org/2000/svg", "g");
		// In an SVG transform list the rotation is applied in the translated system, so the image
		// turns around the block's position.
		group.setAttributeNS(null, "transform", "translate(" + getXPos() + " " + getYPos() +
				") rotate("+ getRotation() + ")");

		group.appendChild(createImage(doc));

		return group;
	}

	private Element createImage(Document doc) {
		Element image = doc.createElementNS("http://www.w3.org/2000/svg", "image");
		image.setAttributeNS(null, "width", rasterImage.getIconWidth() + "");
		image.setAttributeNS(null, "height", rasterImage.getIconHeight() + "");
		// The path is written verbatim, so it must already be a form the SVG renderer can resolve.
		image.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", path);

		return image;
	}

	@SuppressWarnings("unused")
	private Element createImageArea(Document doc){
		Element rect = doc.createElementNS("http://www.w3.org/2000/svg", "rect");
		rect.setAttributeNS(null, "width", rasterImage.getIconWidth() + "");
		rect.setAttributeNS(null, "height", rasterImage.getIconHeight() + "");
		rect.setAttributeNS(null, "fill", "green");
		rect.setAttributeNS(null, "fill-opacity", "0.2");

		return rect;
	}

}
