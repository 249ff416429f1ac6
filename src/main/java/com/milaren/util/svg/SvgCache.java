/*
 * Turns a resource path into an SVG root element, either by parsing an SVG resource or by wrapping
 * a PNG, GIF or JPEG raster in a generated <svg> that holds one <image>. getSvg picks the route
 * from the file extension, and getUrl resolves the path through either a ResourceLocator or a
 * VisualReader. Both routes store their result in one static map keyed by the path string, so
 * every instance shares it and clear() on any instance empties it for all.
 */
package com.milaren.util.svg;

import com.milaren.core.system.io.BufferedImageCache;
import com.milaren.core.system.io.ImageCache;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.visual.VisualReader;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.util.SVGConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public class SvgCache {


    private static final Logger LOGGER = LoggerFactory.getLogger(SvgCache.class);

    private static final String NS_XLINK = "http://www.w3.org/1999/xlink";
    /**
     * Keyed by the exact path string passed to getSvg, so "a.svg" and "A.svg" are separate
     * entries; each hit returns the stored element itself, not a copy.
     */
    private static final Map<String, SVGSVGElement> CACHE = new HashMap<>();
    private static final Set<String> RASTER_FILE_EXT = new HashSet<>(Arrays.asList("png", "gif", "jpg", "jpeg"));

    private ResourceLocator locator;

    private ImageCache rasterCache;

    private VisualReader visualReader;

    public SvgCache(ResourceLocator locator) {
        this.locator = locator;
        this.rasterCache = new BufferedImageCache(locator);
    }

    public SvgCache(ResourceLocator locator, ImageCache imageCache) {
        this.locator = locator;
        this.rasterCache = imageCache;
    }

    /**
     * Leaves locator null, so getUrl must take its VisualReader branch; the other two constructors
     * leave visualReader null and resolve through the locator.
     */
    public SvgCache(VisualReader vr, ImageCache imageCache) {
        this.visualReader = vr;
        this.rasterCache = imageCache;
    }

    /**
     * The SVG test runs first and only checks that the lower-cased path ends in "svg", so no dot
     * is needed; a path whose extension is not png, gif, jpg or jpeg yields null.
     */
    public Element getSvg(final String path){

        SVGSVGElement svg;

        if(isSvg(path)){
            svg = getSvgElement(path);
        }
        else if(isRaster(path)){
            svg = getSvgElementFromRasterImage(path);
        }
        else{
            svg = null;
        }

        return svg;
    }

    private SVGSVGElement getSvgElementFromRasterImage(String file) {

        SVGSVGElement elm = CACHE.get(file);
        // An unresolvable path is logged and nothing is stored, so each later call repeats the
        // lookup and again returns null.
        if (elm == null) {
            URL url = getUrl(file);
            if(url == null){
                LOGGER.error("Could not find the file: " + file);

            }
            else {

                String path = url.toString();
                path = path.replace("file:/", "file:///");

                BufferedImage img = (BufferedImage) rasterCache.getImage(file);
                Dimension boundingBox = new Dimension(img.getWidth(), img.getHeight());

                DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
                Document doc = impl.createDocument(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_SVG_TAG, null);

                elm = (SVGOMSVGElement) doc.getDocumentElement();

                // Dimension.getWidth returns a double, so a 640x480 image gives width "640.0" and
                // height "480.0" on both the root and the image element.
                elm.setAttributeNS(null, "width", boundingBox.getWidth() + "");
                elm.setAttributeNS(null, "height", boundingBox.getHeight() + "");

                Element image = doc.createElementNS(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_IMAGE_TAG);
                image.setAttributeNS(null, "width", boundingBox.getWidth() + "");
                image.setAttributeNS(null, "height", boundingBox.getHeight() + "");
                image.setAttributeNS(NS_XLINK, "xlink:href", path);

                elm.appendChild(image);

                CACHE.put(file, elm);
            }
        }
        return elm;
    }

    private SVGSVGElement getSvgElement(final String name){

        SVGSVGElement elm = CACHE.get(name);
        if(elm == null) {

            URL elmUrl = getUrl(name);
            if(elmUrl == null){
                return null;
            }
            // readDocument returns null when parsing fails; nothing is cached then, so a broken
            // file is read again on each call.
            SVGDocument doc = SvgUtils.readDocument(elmUrl);
            if(doc != null) {
                elm = (SVGSVGElement) doc.getDocumentElement();
                CACHE.put(name, elm);
            }

        }

        return elm;
    }

    private URL getUrl(String file) {
        URL url;
        // A VisualReader, when set, takes priority: it first makes the path relative, then its
        // runtime environment resolves it.
        if(visualReader == null) {
            url = locator.getResource(file);
        }
        else {
            String f = visualReader.getRelativePath(file);
            url = visualReader.getRuntimeEnvironment().getURL(f);
        }
        return url;
    }

    public void clear(){
        CACHE.clear();
    }

    private static boolean isSvg(String file){
        return file.toLowerCase().endsWith("svg");
    }

    private static boolean isRaster(String file){
        String ext = getExtension(file.toLowerCase());
        return RASTER_FILE_EXT.contains(ext);
    }


    private static String getExtension(String file){

        int lastDot = file.lastIndexOf('.');

        String ext = "";
        // Requiring lastDot > 0 means a leading dot does not count, so ".png" and "png" both give
        // "", while "photo.png" gives "png".
        if(lastDot > 0){
            ext = file.substring(lastDot+1);
        }

        return ext;
    }
}
