/*
 * Block wrapping a parsed SVG element. createSvg deep-imports a copy into the target document,
 * leaving the cached element untouched, and wraps it in the same translate and rotate group used
 * for raster blocks.
 */
package com.milaren.util.gui.blocknew;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SvgImageBlock extends Block {

	private final Element image;

	SvgImageBlock(Element image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "SvgImageBlock[" + super.toString() + "]";
	}

	@Override
	protected Element createSvg(Document doc) {
		Node n = doc.importNode(image, true);

		Element elm = doc.createElementNS("http://www.w3.org/2000/svg", "g");
		elm.setAttributeNS(null, "transform", "translate(" + getXPos() + " " + getYPos() +
				") rotate("+ getRotation() + ")");

		elm.appendChild(n);
		return elm;
	}
}
