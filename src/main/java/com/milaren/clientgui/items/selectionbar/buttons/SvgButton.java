/*
 * Shows an SVG element as the embedded component of a BarButton through a Batik canvas. The
 * constructor reads the element's width and height, copies its children into a new SVG document
 * whose viewBox matches those numbers, and hands that document to the canvas. Sizes reported to
 * BarButton come from the parsed width and height, and computed sizes go back as the canvas's
 * preferred size. Because the canvas receives mouse input itself, listeners re-send each mouse and
 * wheel event to the button so its styling and click handling still react.
 */
package com.milaren.clientgui.items.selectionbar.buttons;

import com.milaren.core.api.StateValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * A button based on the SVG standard implemented with Batik.
 *
 */
public class SvgButton extends BarButton {

    /**
     * Parsed from the element's attributes; they stay 0 if neither parse succeeds.
     */
    private int imageWidth;
    private int imageHeight;
    private Element image;
    private MyJSVGCanvas canvas;

    public SvgButton(String text, Element image, StateValue stateValue, Dimension d, boolean fit) {
        super(text, new MyJSVGCanvas(), stateValue, d, fit);
        // The canvas created in the super call is fetched back here; its getMinimumSize needs the
        // button field set next.
        this.canvas = (MyJSVGCanvas)getComponent();
        this.canvas.button = this;
        this.image = image;
        // Sizes must be parsed before the document is built, since the viewBox and size attributes
        // use them.
        setImageSizes();
        initSvgCanvas();
        MouseDispatcherListener dispatcher = new MouseDispatcherListener(this);
        canvas.addMouseListener(dispatcher);
        canvas.addMouseMotionListener(dispatcher);
        canvas.addMouseWheelListener(new MouseWheelDispatcherListener(this));
    }

    /**
     * Tries an integer first, then a decimal rounded to nearest, e.g. "24.6" becomes 25; a value
     * that fails both is logged and leaves the field unchanged.
     */
    private void setImageSizes() {
        try {
            imageWidth = Integer.parseInt(image.getAttribute("width"));
        }
        catch(NumberFormatException e) {
            try {
                imageWidth = (int)Math.round(Double.parseDouble(image.getAttribute("width")));
            } catch (NumberFormatException e2) {
                logger.error("SVG image for statevalue '" + getStateValue() + "' has no width specified.");
            }
        }
        try {
            imageHeight = Integer.parseInt(image.getAttribute("height"));
        }
        catch(NumberFormatException e) {
            try {
                imageHeight = (int)Math.round(Double.parseDouble(image.getAttribute("height")));
            } catch (NumberFormatException e2) {
                logger.error("SVG image for statevalue '" + getStateValue() + "' has no height specified.");
            }
        }

    }

    @Override
    protected Dimension getOriginalComponentSize() {
        return new Dimension(imageWidth, imageHeight);
    }

    @Override
    protected void setComponentSize(Dimension d) {
        // revalidate marks the button for a new layout with the new canvas size.
        canvas.setPreferredSize(d);
        revalidate();
    }

    public void setCanvasTransparent() {
        canvas.setBackground(new Color(0, true));
    }

    @Override
    public void setText(String text) {
        // text is only set through the constructor
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(10,10);
    }

    private class MouseWheelDispatcherListener implements MouseWheelListener {

        private final Component receiver;

        public MouseWheelDispatcherListener(Component receiver) {
            this.receiver = receiver;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // Re-created with the button as source at the fixed position (1,1) inside it, so the
            // button handles the event as its own; the original coordinates are dropped.
            receiver.dispatchEvent(new MouseWheelEvent(receiver, e.getID(), e.getWhen(), e.getModifiers(),
                    1, 1, e.getClickCount(), e.isPopupTrigger(),
                    e.getScrollType(), e.getScrollAmount(), e.getWheelRotation()));
        }
    }

    private class MouseDispatcherListener implements MouseListener, MouseMotionListener {

        private static final boolean printDebug = false;

        private final Component receiver;

        public MouseDispatcherListener(Component receiver) {
            this.receiver = receiver;
        }

        @Override
        public void mouseReleased(MouseEvent e) {   dispatch(e); }

        @Override
        public void mousePressed(MouseEvent e) {    dispatch(e); }

        @Override
        public void mouseExited(MouseEvent e) {     dispatch(e); }

        @Override
        public void mouseEntered(MouseEvent e) {    dispatch(e); }

        @Override
        public void mouseClicked(MouseEvent e) {    dispatch(e); }

        @Override
        public void mouseDragged(MouseEvent e) {    dispatch(e); }

        @Override
        public void mouseMoved(MouseEvent e) {      dispatch(e); }

        private void dispatch(MouseEvent e) {
            // Same re-creation for ordinary mouse events, so the button's styling listener sees
            // enter, exit, press and move over the canvas area.
            receiver.dispatchEvent(new MouseEvent(receiver, e.getID(), e.getWhen(), e.getModifiers(),
                    1, 1, e.getClickCount(), e.isPopupTrigger()));
        }
    }

    private void initSvgCanvas() {
        DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
        String svgNS = "http://www.w3.org/2000/svg";
        Document doc = impl.createDocument(svgNS, "svg", null);
        SVGOMSVGElement svg = (SVGOMSVGElement) doc.getDocumentElement();
        // The viewBox and the size attributes use the same parsed numbers, so the copied content's
        // coordinates map onto the declared width and height unchanged.
        svg.setAttributeNS(null, "viewBox", "0 0 " + imageWidth + " " + imageHeight + "");
        svg.setAttributeNS(null, "text-rendering", "geometricPrecision");
        svg.setAttributeNS(null, "shape-rendering", "geometricPrecision");
        svg.setAttributeNS(null, "width", imageWidth + "");
        svg.setAttributeNS(null, "height", imageHeight + "");

        // Each child is deep-copied into the new document by importNode; the source element is not
        // modified.
        for (int i = 0; i < image.getChildNodes().getLength(); i++) {
            Node n = image.getChildNodes().item(i);
            Node nn = doc.importNode(n, true);
            svg.appendChild(nn);
        }
        // The document is attached to the canvas only once it is complete, as the canvas builds
        // its image from it in the background.
        canvas.setDocument(doc);
        // transparent bg
        canvas.setBackground(new Color(0, true));
    }

    /**
     * Canvas whose minimum size follows the height of the button's
     * content area while keeping the aspect ratio of the image.
     */
    private static class MyJSVGCanvas extends JSVGCanvas {

        SvgButton button;

        public MyJSVGCanvas() {
            // Constructed without a user agent and with event handling and text selection turned
            // off.
            super(null, false, false);
        }

        @Override
        public Dimension getMinimumSize() {
            // Example: an image of 48x32 and a content height of 16 give factor 2 and a minimum of
            // 24x16. Before the panel is laid out its height is 0, and the width comes out 0.
            Dimension bs = button.getContentAreaSize();
            double factor = button.imageHeight / bs.getHeight();
            int w = (int)(button.imageWidth / factor);
            return new Dimension(w, (int)bs.getHeight());
        }
    }
}
