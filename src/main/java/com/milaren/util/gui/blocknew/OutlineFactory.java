/*
 * Builds SVG rect elements that outline groups of blocks, for a picked component, for alternative
 * components, or as an invisible bound. Blocks are matched to a component by comparing their
 * anchor id with the component id. The matched blocks' combined bound from BlockTranslator is
 * grown by a padding, and a rect is created in the given DOM document. Stroke colour and thickness
 * come from the style outline data or from defaults, and are recomputed on each call.
 */
package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.reader.StyleOutlineData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.debug.DebugController;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class OutlineFactory {
	private static final Logger logger = LoggerFactory.getLogger(OutlineFactory.class);

	/**
	 * Taken from the Swing look and feel and used only when no outline data is given.
	 */
	private static final Color DEFAULT_COLOR = UIManager.getColor("List.selectionBackground");
	private static final int DEFAULT_THICKNESS = 5;
	private static final int DEFAULT_OUTSIDE_PADDING = 1;
	private static final int DEFAULT_OPACITY = 160;
	private static final int DEFAULT_ALTERNATIVE_OPACITY = 70;
	private static final int EXTRA_WIDTH = 200; // extra width added to the rectangle
	private final StyleOutlineData outline;
	private final Document doc;

	OutlineFactory(StyleOutlineData outline, Document doc) {
		this.doc = doc;
		this.outline = outline;
	}

	/**
	 * Returns null when no block is anchored to the component.
	 */
	Element createPickedOutline(Collection<Block> blocks, BaseComponent component){
		Collection<Element> outlines = createOutline(blocks, true, Arrays.asList(component), color());

		if (outlines.size() > 1) {
			logger.error(DebugController.DEV, "Multiple 'picked' outlines was created");
		}

		Iterator<Element> iterator = outlines.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}

	Collection<Element> createAlternativeOutlines(Collection<Block> blocks, Collection<BaseComponent> components){
		return createOutline(blocks, true, components, colorAlternative());
	}

	/**
	 * The fully transparent colour gives an opacity of 0, and all blocks are bounded together
	 * whatever their anchors.
	 */
	Element createTransparentOutline(Collection<Block> blocks) {
		int padding = padding(true);

		return createOutline(blocks, padding, new Color(0, true));
	}

	/**
	 * Components with no anchored blocks produce no rect; results are collected in a set.
	 */
	private Collection<Element> createOutline(Collection<Block> blocks, boolean outside, Collection<BaseComponent> components, Color c) {
		Set<Element> outlines = new HashSet<>();

		for (BaseComponent component: components){
			Collection<Block> componentBlocks = getAnchoredBlocks(blocks, component);
			if (!componentBlocks.isEmpty()) {
				int padding = padding(outside);
				Element newBlock = createOutline(componentBlocks, padding, c);
				outlines.add(newBlock);
			}
		}

		return outlines;
	}

	private static Collection<Block> getAnchoredBlocks(Collection<Block> blocks, BaseComponent component) {
		Set<Block> componentBlocks = new HashSet<>();
		for (Block block: blocks) {
			Anchor a = block.getAnchor();
			if (a != null && a.getId() != null && a.getId().equals(component.getID())) {
				componentBlocks.add(block);
			}
		}
		return componentBlocks;
	}

	/**
	 * Example: a bound at (10,20) sized 30x40 with padding 3 becomes (7,17) sized 36x46.
	 */
	private Element createOutline(Collection<Block> blocks, int padding, Color c) {
		Rectangle blocksBound = BlockTranslator.calculateBound(blocks);

		Rectangle outerBound = new Rectangle(blocksBound.x-padding, blocksBound.y-padding,
				blocksBound.width+(padding*2), blocksBound.height+(padding*2));

		return createVisualSelectionRectangle(outerBound, c, thickness());
	}

	private Element createVisualSelectionRectangle(Rectangle d, Color c, int thickness) {
		Element rect = doc.createElementNS("http://www.w3.org/2000/svg", "rect");

		rect.setAttribute("x", String.valueOf(d.getX()));
		rect.setAttribute("y", String.valueOf(d.getY()));

		// Width gains EXTRA_WIDTH plus twice the thickness while height gains only twice the
		// thickness; x and y are not shifted to match.
		rect.setAttribute("width", String.valueOf(d.getWidth() + EXTRA_WIDTH + thickness * 2));
		rect.setAttribute("height", String.valueOf(d.getHeight() + thickness * 2));

		rect.setAttribute("fill", "none");
		rect.setAttribute("stroke", "rgb(" + c.getRed() +"," + c.getGreen() + "," + c.getBlue() + ")");
		rect.setAttribute("stroke-width", Integer.toString(thickness));

		rect.setAttribute("stroke-linejoin", "round");

		// Maps alpha from 0..255 onto 0..1, so the default alpha 160 gives an opacity of about
		// 0.627.
		String o = mapRange(c.getAlpha(), 0, 255, 0, 1) + "";

		rect.setAttribute("opacity", o);

		return rect;
	}

	private static double mapRange(double number, double inMin, double inMax, double outMin, double outMax) {
		return (number - inMin) * (outMax - outMin) / (inMax - inMin) + outMin;
	}

	/**
	 * With the default thickness 5, integer division gives 5/2 = 2, plus 1, for a padding of 3;
	 * inside outlines get no padding.
	 */
	private int padding(boolean outside) {
		int padding = 0;

		if (outside) {
			padding = (thickness()/2)+DEFAULT_OUTSIDE_PADDING;
		}

		return padding;
	}

	private int thickness() {
		int thickness = DEFAULT_THICKNESS;
		if (outline != null) {
			thickness = outline.getThickness();
		}
		return thickness;
	}

	/**
	 * The outline colour's own alpha is ignored and replaced with 160.
	 */
	private Color color() {
		Color c = DEFAULT_COLOR;

		if (outline != null) {
			int r = outline.getColor().getRed();
			int g = outline.getColor().getGreen();
			int b = outline.getColor().getBlue();
			int a = DEFAULT_OPACITY;
			c = new Color(r,g,b,a);
		}

		return c;
	}

	/**
	 * Keeps the RGB of color() but uses alpha 70, an opacity of about 0.27.
	 */
	private Color colorAlternative() {
		Color c = color();
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		int a = DEFAULT_ALTERNATIVE_OPACITY;
		c = new Color(r,g,b,a);
		return c;
	}

}
