package com.milaren.visual.batik;

import static com.milaren.util.debug.DebugController.DEV;
import static com.milaren.util.svg.SvgNavigation.getElementFromDom;
import static com.milaren.util.svg.SvgNavigation.getPathFromRoot;

import com.milaren.util.svg.SvgNavigation.ElementPath;
import com.milaren.util.svg.SvgNavigation.PathComparator;
import com.milaren.util.svg.SvgUtils;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.batik.graphic.GraphicElement;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.dom.svg.SVGOMElement;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.swing.JSVGCanvas;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class CanvasTransformer {
    private static final Logger LOGGER = LoggerFactory.getLogger(CanvasTransformer.class);

    private static final int BB_PADDING = 5;

    private final JSVGCanvas canvas;

    /**
     * @param canvas the canvas whose rendering transform is changed (i.e. pan and zoom)
     */
    public CanvasTransformer(JSVGCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Removes the excluded elements from the given document, then calculates the bounding box of the included
     * elements and returns it
     * @param include
     * @param exclude
     * @param document 
     * @return
     */
    public static Rectangle2D getBB(List<VisualHandle> include, List<VisualHandle> exclude, SVGOMDocument document) {
        // Booting the DOM builds the SVG contexts that largestBB reads bounding boxes and global
        // transforms from.
        SvgUtils.bootDom(document);

        // Both lists are resolved against the booted copy, so the removals in getFinalBB change
        // only this document and never the live canvas DOM.
        List<ElementPath> elementsWithPathFromRootExclude = retrievePaths(exclude, document, false);
        List<ElementPath> elementsWithPathFromRootInclude = retrievePaths(include, document, true);

        List<ElementPath> elementsWithPathFromRoot = new ArrayList<>();
        elementsWithPathFromRoot.addAll(elementsWithPathFromRootExclude);
        elementsWithPathFromRoot.addAll(elementsWithPathFromRootInclude);

        Collections.sort(elementsWithPathFromRoot, new PathComparator());
        // Sorted by path and then reversed, so deeper elements (and later siblings) come before
        // their ancestors; an excluded child is then detached before its parent, and an include is
        // measured only after every excluded node sorting ahead of it is gone.
        Collections.reverse(elementsWithPathFromRoot);

        return getFinalBB(elementsWithPathFromRoot);
    }



    /**
     * @param pathElements
     * @return the BoundingBox of the given elements
     */
    private static Rectangle2D getFinalBB(List<ElementPath> pathElements) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        Rectangle2D finalBB = null;

        // One pass both removes excluded elements and grows the box over included ones; the result
        // is null when nothing is included or no included element has a box.
        for (ElementPath elementInfo : pathElements) {
            if (elementInfo.isInInclude()) {
                SVGOMElement svgElement = elementInfo.getSVGElement();

                LOGGER.trace("Updating BB for element: " + elementInfo);

                // The first included element starts from the infinite sentinels, so any real box
                // replaces them at once.
                if (finalBB == null) {
                    if (svgElement.getSVGContext().getBBox() != null) {
                        finalBB = largestBB(svgElement, minX, minY, maxX, maxY);
                    }
                } else {
                    finalBB = largestBB(svgElement, finalBB.getX(), finalBB.getY(), finalBB.getMaxX(), finalBB.getMaxY());
                }
            } else {
                Node parent = elementInfo.getSVGElement().getParentNode();
                // A parent can already be gone when an ancestor of this element was removed
                // earlier in the same pass.
                if (parent == null) {
                    LOGGER.error(DEV,"Could not remove child node of null parent. " +
                            "Child's parent was most likely already removed from the tree.");
                } else {
                    elementInfo.getSVGElement().getParentNode().removeChild(elementInfo.getSVGElement());
                }
            }
        }

        return finalBB;
    }



    /**
     * @param svgElement
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     * @return a rectangle with the largest bounding volume of all the svg eleemnt handled conf far and the given
     *         svgElementBB
     */
    public static Rectangle2D largestBB(SVGOMElement svgElement, double minX, double minY, double maxX, double maxY) {
        // Each call builds a new box holding the running extent plus this element; the inputs are
        // not changed.
        Rectangle2D updatedBbox = new Rectangle();
        Rectangle2D bBoxCurrentElement = svgElement.getSVGContext().getBBox();


        // With no own box the running extent passes through unchanged; on the first element that
        // is infinite, e.g. width NEGATIVE_INFINITY minus POSITIVE_INFINITY.
        if (bBoxCurrentElement == null) {
            LOGGER.trace("Failed getting boundingbox for " + svgElement + ". " +
                    "Most likely this is because the element has no graphics e.g. a group-element without any graphic " +
                    "nodes. If that is the case it's OK.");

            updatedBbox.setFrame(minX, minY, maxX - minX, maxY - minY);
            return updatedBbox;
        }

        double w = bBoxCurrentElement.getWidth();
        double h = bBoxCurrentElement.getHeight();

        /**
         * We cant simply compare the min maxes of the incoming BB because the incoming element can exceed the old
         * max and visversa
         */

        double transX = svgElement.getSVGContext().getGlobalTransform().getTranslateX();
        // Only the translation of the global transform is added, so scale or rotation on the
        // element or its ancestors is not applied to the box.
        double tmpMinX = transX + bBoxCurrentElement.getX();
        if (tmpMinX < minX) {
            minX = tmpMinX;
        }

        double transY = svgElement.getSVGContext().getGlobalTransform().getTranslateY();
        double tmpMinY = transY + bBoxCurrentElement.getY();
        if (tmpMinY < minY) {
            minY = tmpMinY;
        }

        // The maximum is taken from the new element's own corner, not from the old max, so the box
        // can grow on either side.
        double tmpMaxX = tmpMinX + w;
        if (tmpMaxX > maxX) {
            maxX = tmpMaxX;
        }

        double tmpMaxY = tmpMinY + h;
        if (tmpMaxY > maxY) {
            maxY = tmpMaxY;
        }

        updatedBbox.setFrame(minX, minY, maxX - minX, maxY - minY);
        return updatedBbox;
    }



    /**
     * @param include the elements that should be included
     * @param exclude the elements that should not be included
     */
    public synchronized void fitDepthLimitedSubtree(List<VisualHandle> include, List<VisualHandle> exclude) {
        // Work on a copy because getBB removes excluded nodes from the document it is given.
        SVGOMDocument copiedDoc = SvgUtils.copyDom(canvas.getSVGDocument());

        Rectangle2D bBox = getBB(include, exclude, copiedDoc);

        // getBB can return null when nothing measurable is included; then no fit is done.
        if (bBox != null) {
            AffineTransform transform = new AffineTransform();
            transform.setToTranslation(bBox.getX(), bBox.getY());

            fitRegion(transform, bBox.getHeight(), bBox.getWidth());
        } else {
            LOGGER.info(DEV,"Could not fit because no included element had a bounding box.");
        }

        // Both lists are emptied here, so callers must not reuse them after fitting.
        include.clear();
        exclude.clear();
    }



    /**
     * @param transform
     * @param regionHeight
     * @param regionWidth
     */
    private synchronized void fitRegion(AffineTransform transform, double regionHeight, double regionWidth) {
        // Padding is BB_PADDING percent of each side, e.g. a 200 wide region gains 10, becoming
        // 210, with 5 on each side via the shifted origin below.
        double additionalHeight = regionHeight / 100 * BB_PADDING;
        double additionalWidth = regionWidth / 100 * BB_PADDING;

        regionHeight += additionalHeight;
        regionWidth += additionalWidth;

        double translateX2 = transform.getTranslateX();
        double translateY2 = transform.getTranslateY();

        // recreate transform to make it left top to right bottom when applied to an element.

        transform.setToTranslation(translateX2 - additionalWidth / 2, translateY2 - additionalHeight / 2);

        // calculate the factor needed to scale the whole sub-tree to fill up the
        // whole canvas's height
        // or width. The factor will be the smallest of these two factors
        double scaleFactorH = getCanvasHeight() / regionHeight;
        double scaleFactorW = getCanvasWidth() / regionWidth;
        // Taking the smaller factor keeps the whole region visible and the aspect ratio unchanged;
        // an empty region (zero size) makes this infinite.
        double scaleFactor = Math.min(scaleFactorH, scaleFactorW);

        AffineTransform scale = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);

        double targetWidth = regionWidth * scaleFactor;
        double targetHeight = regionHeight * scaleFactor;

        // Offsets that centre the scaled region in the canvas along the side with slack.
        double translateX = (getCanvasWidth() - targetWidth) / 2;
        double translateY = (getCanvasHeight() - targetHeight) / 2;

        // Translate point in panel coordinates to svg coordinates
        Point2D pointInPanel = new Point((int) translateX, (int) translateY);
        Point2D pointForSvgPix = null;
        try {
            pointForSvgPix = transform.inverseTransform(pointInPanel, null);
        } catch (NoninvertibleTransformException e1) {
            LOGGER.error(DEV,"Could not convert between coordinate systems. Aborting fit.");
            e1.printStackTrace();
            return;
        }

        // Maps the inverted point through the same scale about the centring offset, giving the
        // final pan in canvas pixels.
        double translateXpix = (pointForSvgPix.getX() - translateX) * scaleFactor + translateX;

        double translateYpix = (pointForSvgPix.getY() - translateY) * scaleFactor + translateY;

        AffineTransform translateToCenter = AffineTransform.getTranslateInstance(translateXpix, translateYpix);

        AffineTransform destination = new AffineTransform();
        destination.concatenate(translateToCenter);
        destination.concatenate(scale);

        // Guards against a zero scale, e.g. when the canvas has zero width or height before
        // layout.
        if (destination.getDeterminant() == 0) {
            LOGGER.error(DEV,"Determinant is 0. Aborting fit.");
            return;
        }

        canvas.setRenderingTransform(destination);
    }



    /**
     * @param node the node to fit
     */
    public synchronized void fitSubtree(BatikNode node) {
        GraphicElement gnode = node.getNode();

        SVGOMElement groupElement = (SVGOMElement) gnode.element;

        fitSvgElement(groupElement);
    }



    /**
     * Fits the whole root node
     */
    public synchronized void fitRoot() {
        SVGOMDocument tmp = (SVGOMDocument) canvas.getSVGDocument();

        SVGOMSVGElement documentElement = (SVGOMSVGElement) tmp.getDocumentElement();

        fitSvgElement((SVGOMElement) documentElement);
    }



    /**
     * @param groupElement the element to fit
     */
    private void fitSvgElement(SVGOMElement groupElement) {
        Rectangle2D bBox = groupElement.getSVGContext().getBBox();

        if (bBox == null) {
            LOGGER.info(DEV,"Could not fit element because it had no bounding box. " +
                    "Most likely it contained no graphics.");
            return;
        }

        double objectHeight = bBox.getHeight();
        double objectWidth = bBox.getWidth();

        AffineTransform transform = new AffineTransform();

        double translateX = groupElement.getSVGContext().getGlobalTransform().getTranslateX();
        double translateY = groupElement.getSVGContext().getGlobalTransform().getTranslateY();
        // The context is queried again, so the null check above is assumed to still hold.
        double x = groupElement.getSVGContext().getBBox().getX();
        double y = groupElement.getSVGContext().getBBox().getY();
        transform.setToTranslation(translateX + x, translateY + y);

        double scaleX = groupElement.getSVGContext().getGlobalTransform().getScaleX();
        double scaleY = groupElement.getSVGContext().getGlobalTransform().getScaleY();
        // Unlike getBB, the element's global scale is folded in here, so inverting in fitRegion
        // also undoes that scale.
        transform.scale(scaleX, scaleY);

        fitRegion(transform, objectHeight, objectWidth);
    }



    /**
     * Retrieves the paths from the given nodes to a root element.
     * 
     * @param handles
     * @param document the document to retrieve the paths with respect to
     * @param isInInclude indicates if the given list is in include or exclude
     * @return
     */
    @Deprecated @SuppressWarnings("javadoc")
    public static List<ElementPath> retrievePaths(List<VisualHandle> handles, SVGOMDocument document, boolean isInInclude) {
        List<ElementPath> paths = new ArrayList<>();

        for (VisualHandle handle : handles) {
            BatikNode bn = (BatikNode) handle.getNode();

            GraphicElement ge = bn.getNode();

            SVGOMElement existingElement = (SVGOMElement) ge.element;

            // retrieve the path to root of the element in the DOM of the actual document:
            List<Integer> path = getPathFromRoot(existingElement).getPath();

            // retrieve the element living at the given path in the given document
            SVGOMElement foundElement = getElementFromDom((SVGOMElement) document.getRootElement(), path);

            paths.add(new ElementPath(path, foundElement, isInInclude));
        }

        return paths;
    }



    /**
     * Retrieves the paths from the given nodes to a root element.
     * 
     * @param handles
     * @param document the document to retrieve the paths with respect to
     * @return
     */
    public static List<ElementPath> retrievePaths(List<VisualHandle> handles, SVGOMDocument document) {
        List<ElementPath> paths = new ArrayList<>();

        for (VisualHandle handle : handles) {
            BatikNode bn = (BatikNode) handle.getNode();

            GraphicElement ge = bn.getNode();

            SVGOMElement existingElement = (SVGOMElement) ge.element;

            // retrieve the path to root of the element in the DOM of the actual document:
            List<Integer> path = getPathFromRoot(existingElement).getPath();

            // retrieve the element living at the given path in the given document
            SVGOMElement foundElement = getElementFromDom((SVGOMElement) document.getRootElement(), path);

            paths.add(new ElementPath(path, foundElement));
        }

        return paths;
    }



    /**
     * 
     * @return the height of the canvas we are rendering to
     */
    private int getCanvasHeight() {
        return canvas.getHeight();
    }



    /**
     * 
     * @return the width of the canvas we are rendering to
     */
    private int getCanvasWidth() {
        return canvas.getWidth();
    }



    /**
     * @param pointInPanel the point where the scaling will be centered.
     * @param scaleFactor the factor to scale the canvas with.
     */
    public synchronized void scaleAtPoint(Point pointInPanel, double scaleFactor) {
        AffineTransform at = canvas.getRenderingTransform();

        Point2D pointInSvg = null;
        try {
            pointInSvg = at.inverseTransform(pointInPanel, null);
        } catch (NoninvertibleTransformException ex) {
            ex.printStackTrace();
            return;

        }

        // Zoom compounds on the current X scale; any rotation or skew in the old transform is
        // dropped when it is rebuilt.
        double scale = at.getScaleX() * scaleFactor;

        // Rebuilt as translate(panel point) * scale * translate(-svg point), so the SVG point
        // under the cursor stays at the same panel position.
        at.setToIdentity();
        at.translate(pointInPanel.getX(), pointInPanel.getY());
        at.scale(scale, scale);
        at.translate(-pointInSvg.getX(), -pointInSvg.getY());

        canvas.setRenderingTransform(at);
    }
}
