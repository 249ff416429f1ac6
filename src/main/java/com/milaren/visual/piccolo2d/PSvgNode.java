package com.milaren.visual.piccolo2d;

import com.kitfox.svg.SVGCache;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Renders an SVG image.
 */
class PSvgNode extends PNode implements CustomPNodeFactory.CustomPNode {
	/** Class Logger. */
	private static final Logger				logger			= LoggerFactory.getLogger(CustomPNodeFactory.class);
	/** The PChangeEvent key for the pURI property of this node.*/
	private static final String				PROPERTY_IMAGE	= "image";
	/** The code for the pURI property of this node. */
	private static final int				PROPERTY_CODE_IMAGE	= 1 << 15;
	/**
	 * The universe comes from SVGCache, so diagrams loaded by URI are shared through that cache.
	 */
	private SVGUniverse	svgUniverse	= SVGCache.getSVGUniverse();
	/** The image displayed by this node*/
	private URI				svgURI				= null;

	/** Construit une forme sans image.
	 * 
	 */
	public PSvgNode() {
	}

	/** Construit une forme par obtenue a partir d'une URI.
	 * 
	 * @param	svgURI		L'URI d'un fichier SVG géré.
	 */
	public PSvgNode(URI svgURI) {
		setSvgURI(svgURI);
	}

	@Override
	public boolean hasField(final String fieldName) {
		return false;
	}

	@Override
	public void setField(final String field, final String value) {
		logger.error("setField - unrecognized field : " + field);
	}

	/**
	 * Set the URI of the image associated to this node. 
	 * The node is then positioned relatively to this image
	 * @param	svgURI	A new image location
	 */
	public void setSvgURI(URI svgURI) {
		URI old = this.svgURI;
		this.svgURI = svgURI;
		// A null URI keeps the current bounds and paint; only the property change is fired.
		if (svgURI != null) {
			SVGDiagram diagram = svgUniverse.getDiagram(svgURI);
			if (diagram == null) {
				// An unloadable diagram gives an empty bounds rectangle, and paint then draws
				// nothing.
				this.setBounds(0, 0, 0, 0);
			} else {
				Rectangle2D rect = diagram.getViewRect();
				this.setBounds(rect);
			}
			invalidatePaint();
		}
		// This fires even for null, so listeners always see the old and new URI.
		firePropertyChange(PROPERTY_CODE_IMAGE, PROPERTY_IMAGE, old, this.svgURI);
	}

	/** Render the SVG file.
	 *
	 * @param	paintContext	The paint context specifies all the context to correctly render this node.
	 */
	@Override
	protected void paint(final PPaintContext paintContext) {
		// The diagram is looked up again on each paint instead of being held by the node.
		SVGDiagram diagram = svgUniverse.getDiagram(svgURI);
		if (diagram == null) {
			return;
		}
		final Graphics2D g = paintContext.getGraphics();
		try {
			diagram.render(g);
		} catch (SVGException e) {
			logger.error("paint - unhandled exception", e);
			// Render failures are rethrown unchecked, so they propagate out of the paint call.
			throw new RuntimeException(e);
		}
	}

}
