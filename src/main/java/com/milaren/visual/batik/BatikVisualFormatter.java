/*
 * Serializes the controller's live SVG document as indented UTF-8 XML by importing a deep copy of
 * its root into a private SVG document kept for the formatter's lifetime. getScene sizes that copy
 * to the root's bounding box before writing it. getCurrentView instead sets the copy's viewBox
 * from the canvas rendering transform, then calls getScene with wholeScene cleared so that view
 * setup is not overwritten, and sets the flag back afterwards. The bounding-box queries work on a
 * separate copy of the document or on a freshly loaded template document.
 */
package com.milaren.visual.batik;

import com.milaren.util.svg.SvgUtils;
import com.milaren.visual.VisualFormatter;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualRegistry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGGraphicsElement;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.svg.SVGRect;

public class BatikVisualFormatter implements VisualFormatter {

    BatikController controller;
    private SVGOMDocument copiedDOC;
    /**
     * When true, getScene re-copies the live tree and fits it to its bounding box; getCurrentView
     * clears it only around its own getScene call.
     */
    private boolean wholeScene = true;

    public BatikVisualFormatter(BatikController controller) {
        this.controller = controller;

        // Create the (svg) document in which the copied DOM trees goes into
        DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();

        // The root element created here is only a placeholder that the first replaceChild swaps
        // out, because a document may hold just one element child.
        this.copiedDOC = (SVGOMDocument) impl.createDocument("http://www.w3.org/2000/svg", "svg", null);
    }

    @Override
    public String getScene() {


        if (wholeScene) {

            // Copy the current DOM tree
            SVGOMSVGElement svg = ((SVGOMSVGElement) controller.getDocument().getDocumentElement()); // Get self
            SVGOMSVGElement tmpsvg = (SVGOMSVGElement) copiedDOC.getDocumentElement();
            // importNode with deep=true copies the whole subtree into copiedDOC, and replaceChild
            // drops the previous copy, so each call starts from the live document's current state.
            SVGOMSVGElement copiedSVG = (SVGOMSVGElement) copiedDOC.importNode(svg, true);
            copiedDOC.replaceChild(copiedSVG, tmpsvg); // replacing the old tree

            // Set the attributes
            float height = svg.getBBox().getHeight();
            float width = svg.getBBox().getWidth();
            float x = svg.getBBox().getX();
            float y = svg.getBBox().getY();

            copiedSVG.setAttributeNS(null, "height", Float.toString(height));
            copiedSVG.setAttributeNS(null, "width", Float.toString(width));
            copiedSVG.setAttributeNS(null, "viewBox", Float.toString(x) + " " + Float.toString(y) +
                    " " + Float.toString(width) + " " + Float.toString(height));

        }


        // The svg is written into this buffer as an xml string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Prettyfy
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            // A Transformer made without a stylesheet is an identity transform, so it only
            // serializes the DOM with the properties set below.
            transformer = tf.newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }
        // newTransformer() failing leaves transformer null, and this line then throws.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This key is an Apache Xalan output property that sets the indent width to four spaces.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        try {

            // The writer uses UTF-8 to match the declared ENCODING; on either exception the trace
            // is printed and the method still returns whatever reached the buffer.
            StreamResult sr = new StreamResult(new OutputStreamWriter(baos, "UTF-8"));
            transformer.transform(new DOMSource(copiedDOC), sr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return baos.toString();
    }

    @Override
    public String getCurrentView() {

        // The controller of the "batik" provider is cast to JSVGCanvas, so this method works only
        // when that provider's controller is a canvas.
        Object canvas = VisualRegistry.getVisualConnector("batik").getVisualProvider().getController();

        // Viewport size
        int canvasHeight = ((JSVGCanvas) canvas).getHeight(); // Viewport height
        int canvasWidth = ((JSVGCanvas) canvas).getWidth(); // Viewport width

        // Get the actual transform (pan, rot, etc..)
        AffineTransform gvctransf = ((JSVGCanvas) canvas).getRenderingTransform();
        double translateX = gvctransf.getTranslateX();
        double translateY = gvctransf.getTranslateY();
        // Only the X scale is read, so the view box below treats scaling as equal on both axes.
        double scale = gvctransf.getScaleX();

        // Copy the current DOM tree
        SVGOMSVGElement svg = ((SVGOMSVGElement) controller.getDocument().getDocumentElement()); // Get self
        SVGOMSVGElement tmpsvg = (SVGOMSVGElement) copiedDOC.getDocumentElement();
        SVGOMSVGElement copiedSVG = (SVGOMSVGElement) copiedDOC.importNode(svg, true);
        copiedDOC.replaceChild(copiedSVG, tmpsvg); // replacing the old tree

        // Example: an 800x600 canvas with translation (-200, -100) and scale 2 gives viewBox
        // "100.0 50.0 400.0 300.0" at width "800.0" and height "600.0"; a scale of 0 would yield
        // infinite or NaN values.
        double viewBoxWidth = canvasWidth / scale;
        double viewBoxHeight = canvasHeight / scale;

        double viewBoxX = -translateX / scale;
        double viewBoxY = -translateY / scale;

        String viewBoxValue = Double.toString(viewBoxX) + " " + Double.toString(viewBoxY) +
                " " + Double.toString(viewBoxWidth) + " " + Double.toString(viewBoxHeight);

        copiedSVG.setAttributeNS(null, "viewBox", viewBoxValue);
        copiedSVG.setAttributeNS(null, "height", Double.toString(canvasHeight));
        copiedSVG.setAttributeNS(null, "width", Double.toString(canvasWidth));

        // Serialize the prepared view copy instead of the whole scene
        wholeScene = false;

        String svgfile = this.getScene();
        // Restored so later direct getScene calls copy and fit the whole tree again.
        wholeScene = true;

        return svgfile;
    }

    /*Get the smallest rectangle which encloses the included handles */
    @Override
    public Object getBB(List<VisualHandle> include, List<VisualHandle> exclude) {

        // Copy the DOM tree
        SVGOMDocument copiedDoc = SvgUtils.copyDom(controller.getDocument());

        // The copy is made fresh per call from the controller's current document before the
        // computation is handed to CanvasTransformer.
        return CanvasTransformer.getBB(include, exclude, copiedDoc);
    }

    // The bounding box of the drawing space element in the template
    @Override
    public Rectangle2D getElementBB(String template, String drawingSpace) {

        URL tempPath = controller.getResourceUrl(template);

        SVGOMDocument templateDoc = (SVGOMDocument) SvgUtils.readDocument(tempPath);
        // In Batik, getBBox needs a built graphics tree, which is why the template is booted
        // before the element is queried.
        SvgUtils.bootDom(templateDoc);

        // If no element has the drawingSpace id, rect is null and the getBBox call below throws a
        // NullPointerException.
        SVGGraphicsElement rect = (SVGGraphicsElement) templateDoc.getElementById(drawingSpace);

        SVGRect bBox = rect.getBBox();

        return new Rectangle2D.Float(bBox.getX(), bBox.getY(), bBox.getWidth(), bBox.getHeight());
    }
}
