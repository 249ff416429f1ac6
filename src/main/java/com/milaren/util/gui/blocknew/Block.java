package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.MultiSelectionController;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.debug.DebugController;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.apache.batik.dom.events.DOMMouseEvent;
import org.apache.batik.dom.svg.SVGContext;
import org.apache.batik.dom.svg.SVGOMElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * The Block class forms the foundation for an
 * an item that can be drawn in a GUI panel.
 * TODO support rotation
 * TODO repaint?
 * TODO remove svgRoot?
 * TODO describe z-index with the help of compareTo
 */
abstract class Block implements Comparable<Block> {
    
    /**
     * A logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(Block.class);

    /**
     * Fallback box (20,20 sized 20x20) returned whenever the real bounds cannot be computed, so
     * callers always get a non-null rectangle.
     */
    private static final Rectangle DEFAULT_BB = new Rectangle(20, 20, 20, 20);

    /** Constant for creating XLink element */
    protected static final String NS_XLINK = "http://www.w3.org/1999/xlink";
    
    /** The absolute x position for this block */
    private int xPos = 0;

    /** The absolute y position for this block from upper left corner */
    private int yPos = 0;

    /** The rotation of the element */
    private int rotation = 0;
    
    /** The drawing layer for this block (0 for bottom) */
    private int layer = 0;  // TODO max, min

    private Element element;
    
    /**
     * Starts with an id-less anchor, so blocks are unclickable until setAnchor supplies an id.
     */
    private Anchor anchor = new Anchor();
    
    /**
     * Returns an svg shape node.
     * Shall be called only once.
     * @return an svg shape node.
     */
    protected abstract Element createSvg(final Document doc);

    /**
     * Creates the svg element of this block, attaches its listeners
     * and appends it to the given parent.
     */
    protected final void paintSvg(final Document doc, final Element parent) {
        // The element must be assigned before appending, since getBoundingBox relies on it once
        // the element is in the document.
        this.element = createSvg(doc);
        final EventTarget target = (EventTarget)this.element;
        attachListeners(target);
        parent.appendChild(this.element);
    }

    protected void attachListeners (final EventTarget target) {
        // Only blocks whose anchor has a non-empty id react to clicks; others would resolve no
        // component.
        if (!nullOrEmpty(this.anchor.getId())) {
            target.addEventListener("click", new BlockMouseClickListener(), false);
        }
    }
    
    private class BlockMouseClickListener implements EventListener {
        
        @Override
        public void handleEvent(final Event evt) {
            if (evt instanceof DOMMouseEvent) {
                final DOMMouseEvent mouseEvt = (DOMMouseEvent)evt;
                final boolean ctrlKeyDown = mouseEvt.getCtrlKey();
                // A detail of 2 marks the second click of a double click; the first click of that
                // pair has already run as a single click.
                final boolean doubleClick = mouseEvt.getDetail() == 2;
                if (doubleClick) {
                    controller.fireDoubleClickAction(anchor.getComponent());
                } else if (ctrlKeyDown) {
                    modifyMultiSelection();
                } else if (!GUIController.getInstance().getCurrentComponent().equals(anchor.getComponent())) {
                    pickComponent();
                }
            }        
        }
        
        private void modifyMultiSelection() {
            logger.info("Modifying selection for component with anchorid '" + anchor.getId() + "'");
            final MultiSelectionController c = GUIController.getInstance().getMultiSelectionController();
            c.toggleSelection(anchor.getComponent());
        }
        
        private void pickComponent() {
            logger.info("Picking component with anchorid '" + anchor.getId() + "'");
            final BaseComponent comp = anchor.getComponent();
            if (comp != null) {
                // Picking the world itself passes null, which clears the pick instead of selecting
                // the world as a component.
                if (comp.isWorld()) {
                    comp.getWorld().componentPicked(null, true);
                } else {
                    comp.getWorld().componentPicked(comp, true);
                }
            } else {
                logger.warn("Could not pick component by anchorid '" + anchor.getId() + "'.");
            }
        }
    }

    /**
     * Returns a bounding box of this block's associated element.
     * @return a bounding box of this block's associated element or
     * a small rectangle if the bounding box could not be calculated.
     */
    final Rectangle getBoundingBox() {
        if (this.element == null) {
            logger.error(DebugController.DEV, "Tried receiving bounding box before element was added to DOM"); // TODO remove
            return DEFAULT_BB;
        }
        try {
            // The cast assumes createSvg returned a Batik SVG element; a context that is still
            // null ends in the catch below.
            final SVGContext context = ((SVGOMElement)this.element).getSVGContext();
            final Rectangle2D localBoundingBox = context
                    .getBBox();
            final AffineTransform globalTransform = context
                    .getGlobalTransform();
            // TODO possible Infinity issues here, e.g. width=infinity
            final Shape globalBoundingBox = globalTransform
                    .createTransformedShape(localBoundingBox);
            // getBounds rounds outward to whole pixels, e.g. x 1.4 and width 2.2 give x 1 and
            // width 3.
            return globalBoundingBox.getBounds(); // Rectangle
        } catch (Exception e) {
            // catches NullPointer, IndexOutOfBounds and others
            logger.warn(DebugController.DEV, "Could not calculate bounding box. Using default: " + DEFAULT_BB);
            return DEFAULT_BB;
        }
    }

    /** @return the absolute x position */
    int getXPos () {
        return this.xPos;
    }
    
    Block setXPos (final int posX) {
        this.xPos = posX;
        return this;
    }

    /** @return the absolute y position */
    int getYPos () {
        return this.yPos;
    }
    
    Block setYPos (final int posY) {
        this.yPos = posY;
        return this;
    }

    /** @return rotation in degrees */
    int getRotation () {
        return this.rotation;
    }
    
    Block setRotation (final int degrees) {
        this.rotation = degrees;
        return this;
    }

    /**
     * Returns the drawing layer of this block
     * where 0 is the bottom layer.
     * @return the drawing layer
     */
    int getLayer () {
        return this.layer;
    }

    Block setLayer (final int layer) {
        this.layer = layer;
        return this;
    }
    
    /**
     * Compares this block layer with another block.
     * @param o the block to be compared
     * @return 1 if this layer is higher, 0 if equal, -1 if lower
     */
    @Override
    public int compareTo (final Block o) {
        // Orders ascending by layer, so sorting paints lower layers first and higher layers on
        // top.
        return this.layer > o.layer? 1 : this.layer == o.layer? 0 : -1;
    }

    public String toString () {
        return "Pos: x=" + this.xPos + ", y=" + this.yPos + ", rotation=" + this.rotation;
    }
    
    private boolean nullOrEmpty (final String s) {
        return s == null|| s.length() == 0;
    }

    // TODO remove later
    protected void printEventDetails (final Event evt) {
        Thread.currentThread().getStackTrace()[1].getMethodName();
        System.out.println(this);
        System.out.println("  Type     : " + evt.getType());
        System.out.println("  Target   : " + evt.getCurrentTarget());
        System.out.println("  Anchor   : " + this.anchor.getId());
        if (evt instanceof DOMMouseEvent) {
            final DOMMouseEvent mouseEvent = (DOMMouseEvent)evt;
            if ("click".equals(evt.getType())) {
                System.out.println("  # clicks : " + mouseEvent.getDetail());
            }            
        }
    }

    protected EventListener createGenericTestListener() {
        return new EventListener() {
            public void handleEvent(final Event evt) {
                printEventDetails(evt);
            }
        };
    }

    void setAnchor (final Anchor anchor) {
        this.anchor = anchor;
    }

    public Anchor getAnchor () {
        return this.anchor;
    }

    /**
     * Must be set before a double click arrives, as the click listener calls it without a check.
     */
    private ImageLayoutController controller;

    public void setController(ImageLayoutController controller) {
        this.controller = controller;
    }

}
