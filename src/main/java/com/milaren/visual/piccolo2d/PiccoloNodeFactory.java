/*
 * Builds Piccolo2D scene nodes for the visual layer and wraps each one in a PiccoloNode tied to
 * the shared controller and an owner string. Transforms and sensors are plain PNodes, and a
 * transform can also get a translation, center and rotation. Spheres and boxes are filled PPath
 * shapes whose paint comes from an RGB vector plus a transparency. Images are loaded through the
 * reader's relative path and the image cache. createNodeType maps a type name onto the NodeType
 * enum. It then either builds a transform from the handle data's coordinate system or creates the
 * enum's PNode class by reflection, and attaches the handle's field table.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.core.proto.HandleData;
import com.milaren.core.system.io.ImageCache;
import com.milaren.util.VarargHelper;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.CommonVisualNodeFactory;
import com.milaren.visual.LightNode;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualReader;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.nodes.PText;

import java.awt.Color;
import java.awt.Image;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PiccoloNodeFactory extends CommonVisualNodeFactory {
    private final static Logger logger = LoggerFactory.getLogger(PiccoloNodeFactory.class.getName());
    private final PiccoloController controller;
    private final ImageCache imageCache;
    private final VisualReader visualReader;
    
    public PiccoloNodeFactory(PiccoloController controller, VisualReader reader, ImageCache imageCache) {
    	this.controller = controller;
    	visualReader = reader;
    	this.imageCache = imageCache;
    }
    		
	@Override
	public TransformNode createTransform(Vector3f pos, Vector3f center, Rotation rotation, String owner) {
		logger.trace("Creating transform with pos={} and rot={} for owner: {}", VarargHelper.va(pos, rotation, owner));
		// Any argument left null keeps the wrapped PNode's default for that property, so callers
		// may pass only the parts they need.
		PiccoloNode newnode = PiccoloNode.wrapNode(new PNode(), controller, owner);
		if (pos != null)
			newnode.setTranslation(pos);
		if (center != null)
			newnode.setCenter(center);
		if (rotation != null)
			newnode.setRotation(rotation);
		return newnode;
	}

	@Override
	public SensorNode createSensor(String owner) {
		logger.trace("newSensor");
		return PiccoloNode.wrapNode(new PNode(), controller, owner);
	}

	@Override
	public SensorNode createDragSensor() {
		logger.trace("newDragSensor");
		return PiccoloNode.wrapNode(new PNode(), controller, "DragSensor: NEVER CALLED");
	}

	@Override
	public LightNode createLight() {
		logger.error("newLight - unimplemented method");
		return null;
	}

	@Override
	public LightNode createLight(float intensity, Vector3f color, Vector3f direction, String owner) {
		logger.error("newLight - unimplemented method");
		return null;
	}

	@Override
	public ShapeNode createImage(String path, String owner) {
		PNode imageNode = createImageNode(path);		
		return PiccoloNode.wrapNode(imageNode, controller, owner);
	}

    PNode createImageNode(String fileName) {
    	Image image = loadImage(fileName);
    	return new PImage(image);
    }

	/**
	 * The visual reader first makes the file name relative, and that relative path is the key
	 * passed to the image cache.
	 */
	Image loadImage(String fileName) {
    	String filePath = visualReader.getRelativePath(fileName);

    	logger.info("createImageNode - loading : " + filePath);
    	return imageCache.getImage(filePath);
	}

	URL getUrl(String value) {
		// Resolution takes two steps: the reader turns the value into a relative path, then its
		// runtime environment maps that path to a URL.
		String relative = visualReader.getRelativePath(value);
		return visualReader.getRuntimeEnvironment().getURL(relative);
	}
	
	URI getUri(String value) {
		// A null URL from getUrl surfaces here as a NullPointerException from toURI, and it is
		// turned into a null result just like a malformed URI.
		try {
			URL url = getUrl(value);
			return url.toURI();
		} catch (URISyntaxException e) {
			logger.error("Could not construct URI from: {}", value, e);
			return null;
		} catch (NullPointerException e) {
			logger.error("Could not construct URI from: {}", value);
			return null;
		}
	}
			
	
	@Override
	public ShapeNode createSphere(float radius, Vector3f color, float transparency) {
		// The ellipse takes width and height, so the circle's diameter is twice the radius,
		// anchored at 0,0.
		PPath node = PPath.createEllipse(0, 0, 2 * radius, 2 * radius);
		node.setPaint(color(color, transparency));
		return PiccoloNode.wrapNode(node, controller, "createSphere");
	}

	@Override
	public ShapeNode createBox(Vector3f size, Vector3f rgb, float transparency) {
		// Only x and y of size are used: the box is a rectangle anchored at 0,0 with width size.x
		// and height size.y, and z is ignored.
		PPath node = PPath.createRectangle(0, 0, size.x, size.y);
    	node.setPaint(color(rgb, transparency));
		return PiccoloNode.wrapNode(node, controller, "createBox");
	}

    private final Color color(Vector3f color, float transparency) {
    	// Channels are floats in 0..1; alpha is 1 minus transparency, so 0 is opaque and
    	// 1 invisible.
    	return new Color(color.x, color.y, color.z, 1f - transparency);
    }
	
    /**
     * Each constant holds the PNode subclass that createNodeType creates for it through
     * newInstance, so that class needs an accessible no-argument constructor.
     */
    enum NodeType {
    	TRANSFORM(PNode.class),
    	TOUCHSENSOR(PNode.class),
    	SWITCH(PNode.class),
    	TEXT(PText.class),
    	IMAGE(PImage.class),
    	SVG(PSvgNode.class),
    	LINE(CustomPNodeFactory.PLine.class),
    	POLYLINE(CustomPNodeFactory.PPolyLine.class),
    	ELLIPSE(CustomPNodeFactory.PEllipse.class),
    	BOX(CustomPNodeFactory.PBox.class);
    	
    	private Class<?> cls;
    			
    	private NodeType(Class<?> cls) {
    		this.cls = cls;
    	}
    	
    	static NodeType parse(String value) {
    		try {
				// Upper-casing makes the lookup case-insensitive, so "image" and "Image" both give
				// IMAGE; an unknown name is logged and gives null instead of throwing.
				return NodeType.valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				logger.error("Unknown NodeType {}", value);
				return null;
			}
    	}
    }
    
	@Override
	public VisualNode createNodeType(String type, HandleData handleData, String owner) {
    	NodeType ntype = NodeType.parse(type);
    	if (ntype == null) {
    		logger.error("Unrecognized nodetype: {}", type);
    		return null;
    	}
    	
    	PiccoloNode node = null;
    	try {
    		// TRANSFORM goes through createTransform with the handle's coordinate system so that
    		// its placement is applied; every other type gets a fresh instance of its enum class
    		// with default settings.
    		if (ntype == NodeType.TRANSFORM)
    			node = (PiccoloNode)createTransform(handleData.getCoordSys(), owner);
    		else {
    			PNode pNode = (PNode)ntype.cls.newInstance();
    			node = PiccoloNode.wrapNode(pNode, controller, owner);
    		}
    		// This line is reached only when construction succeeded; if instantiation throws, node
    		// stays null and the method returns null without a field table.
    		node.setFieldsTable(handleData.getFieldTable());
		} catch (InstantiationException e) {
			logger.error("createNodeType - error", e);
		} catch (IllegalAccessException e) {
			logger.error("createNodeType - error", e);
		}
    	
    	return node;
	}
}
