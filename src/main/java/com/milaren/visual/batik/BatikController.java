/*
 * Connects to a JSVGCanvas supplied by the connector, loads an SVG world document into it, and
 * offers node lookup, factories, caches, viewpoints, screenshots and output generation on that
 * document. connect() must run first because it sets the canvas, document, transformer, caches,
 * formatter and node factory that most other methods dereference. Style changes that need the CSS
 * engine are queued until the canvas reports a finished GVT rendering, then drained in order.
 * Other updates go through Batik's update runnable queue when the canvas has one. The plug,
 * motion-sensor and geo-unit factories are built on first request and reused.
 */
package com.milaren.visual.batik;

import com.milaren.core.IVisualMeasurementController;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.ViewpointController;
import com.milaren.core.proto.Feature;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.system.io.BufferedImageCache;
import com.milaren.core.system.io.FileReader;
import com.milaren.core.system.io.ImageCache;
import com.milaren.generator.GeneratorFactory;
import com.milaren.generator.IGenerator;
import com.milaren.reader.DFParser;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;
import com.milaren.util.svg.SvgCache;
import com.milaren.util.svg.SvgUtils;
import com.milaren.visual.AbstractVisualController;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualFormatter;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualNodeFactory;
import com.milaren.visual.batik.graphic.GraphicElement;
import com.milaren.visual.batik.style.StyleSheetNode;
import com.milaren.visual.debug.VisualGeoUnitFactory;
import com.milaren.visual.debug.VisualMotionSensorFactory;
import com.milaren.visual.debug.VisualPlugFactory;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.dom.svg.SVGOMStyleElement;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class BatikController extends AbstractVisualController {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatikController.class);
    /**
     * Default world file
     */
    private static final String DEFAULT_WORLD_FILE = "worldDefault.svg";
    /**
     * Classpath directory that holds the default world file; used both when copying it to a temp
     * directory and as the classpath fallback in getWorldUrl.
     */
    private static final String DEFAULT_WORLD_PATH = "svg";
    /**
     * Keeps track of whether valid visual-world are loaded
     */
    private boolean haveBrowser = false;
    /**
     * The canvas to draw on
     */
    private JSVGCanvas canvas;
    /**
     * For creating new nodes in the visual-world
     */
    private BatikNodeFactory nodeFactory;
    /**
     * Created on the first call to getVisualPlugFactory and reused after that.
     */
    private VisualPlugFactory plugFactory;
    /**
     * The currently active document
     */
    private SVGOMDocument doc;
    /**
     * Caches images returned for a location.
     */
    private ImageCache imageCache;
    /**
     * Caches svg documents returned for a location.
     */
    private SvgCache svgCache;
    /**
     * For doing ViewPoint operations (fit-screen, zoom on subset, zoom in etc)
     */
    private CanvasTransformer transformer;
    /**
     * Set in connect(); null until then.
     */
    private BatikVisualFormatter formatter;
    /**
     * FIFO of style changes submitted while the document has no CSS engine yet; drained by
     * processStyleQueue after each completed rendering.
     */
    private Queue<StyleRunnable> styleQueue = new LinkedList<StyleRunnable>();

    /**
     * Never reassigned in this class, so xzHack() always returns true here.
     */
    private boolean xzHack = true;

    /**
     * measurementController is inherited; this class never assigns it.
     */
    public IVisualMeasurementController getVisualMeasurementController() {
        return measurementController;
    }

    /**
     * Only canvas and haveBrowser are reset, so connect() no longer throws, but doc, caches and
     * factories keep their old values until connect() replaces them.
     */
    public void cleanUp() {
        super.cleanUp();
        canvas = null;
        haveBrowser = false;
    }

    public VisualNodeFactory getNodeFactory() {
        return nodeFactory;
    }

    public VisualPlugFactory getVisualPlugFactory() {
        if (plugFactory == null) {
            plugFactory = new BatikPlugFactory(this);
        }
        return plugFactory;
    }

    private VisualMotionSensorFactory visualMotionSensorFactory = null;

    @Override
    public VisualMotionSensorFactory getVisualMotionSensorFactory() {
        if (visualMotionSensorFactory == null) {
            visualMotionSensorFactory = new BatikMotionSensorFactory(this);
        }
        return visualMotionSensorFactory;
    }

    private VisualGeoUnitFactory visualGeoUnitFactory = null;

    @Override
    public VisualGeoUnitFactory getVisualGeoUnitFactory() {
        if (visualGeoUnitFactory == null) {
            visualGeoUnitFactory = new BatikGeoUnitFactory(this);
        }
        return visualGeoUnitFactory;
    }

    /**
     * Both update(StyleRunnable) and processStyleQueue call setCssEngineReady immediately before
     * run, so run can rely on that flag.
     */
    public interface StyleRunnable extends Runnable {

        void setCssEngineReady();
    }

    /**
     * Called from the rendering-completed listener registered in connect(). Polls until empty, so
     * runnables execute in submission order, each marked ready before it runs; forceUpdate
     * afterwards is a no-op.
     */
    private void processStyleQueue() {
        int count = 0;
        while (!styleQueue.isEmpty()) {
            StyleRunnable r = styleQueue.poll();
            r.setCssEngineReady();
            r.run();
            count++;
        }
        LOGGER.trace("Processed queue elements: " + count);
        forceUpdate();
    }

    /**
     * Needs doc to be set by connect(). Without a CSS engine the runnable waits for the next
     * completed rendering; otherwise it runs at once on the caller's thread. Overload choice is
     * static: a StyleRunnable held in a Runnable-typed variable goes to update(Runnable) and is
     * never marked ready.
     */
    public void update(StyleRunnable r) {
        if (doc.getCSSEngine() == null) {
            styleQueue.add(r);
        } else {
            r.setCssEngineReady();
            r.run();
            forceUpdate();
        }
    }

    /**
     * With an update manager, invokeLater returns immediately and the runnable later runs on
     * Batik's update thread; without one it runs synchronously on the calling thread.
     */
    public void update(Runnable r) {
        if (canvas.getUpdateManager() == null) {
            LOGGER.trace("Batik UpdateManager not available.");
            // Without an update manager the runnable is executed directly
            r.run();
        } else {
            canvas.getUpdateManager().getUpdateRunnableQueue().invokeLater(r);
        }
    }

    /**
     * Resumes processing first so a suspended canvas can drain its queue, then blocks on a no-op
     * task; since the queue runs in order, returning means every earlier runnable has run. Expects
     * the canvas to have an update manager. On interruption it only logs and carries on.
     */
    public void waitForCurrentUpdates() {
        LOGGER.trace("Waiting on thread: "+Thread.currentThread().getName());
        canvas.resumeProcessing();
        try {
            canvas.getUpdateManager().getUpdateRunnableQueue().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    LOGGER.trace("Executing dummy waiting-task.");
                }
            });
        } catch (InterruptedException e) {
            LOGGER.warn("Failed waiting for updates to finish. Non-deterministic behaviour will follow.");
            e.printStackTrace();
        }
        LOGGER.trace("All remaining updates has been executed. Continuing...");
    }

    /**
     * Currently does nothing.
     */
    private void forceUpdate() {
    }

    /**
     * Connects at most once while haveBrowser is true. If the provider has no canvas it logs and
     * returns with every other field left unset. The document is loaded before the node factory,
     * which receives it, and the image cache is built before the SVG cache, which wraps it.
     */
    protected void connect() throws Exception {
        if (haveBrowser) {
            throw new Exception("BatikController can not reconnect!");
        }
        // The provider's controller must be a JSVGCanvas, or the cast throws ClassCastException.
        canvas = (JSVGCanvas) getConnector().getVisualProvider().getController();
        if (canvas == null) {
            LOGGER.error("connect.application - The Batik provider has not been created or not been set on the system. Not able to connect the visual controller.");
            haveBrowser = false;
            return;
        }
        loadVisualWorld();
        haveBrowser = true;
        transformer = new CanvasTransformer(canvas);
        imageCache = new BufferedImageCache(visualReader.getResourceLocator());
        svgCache = new SvgCache(visualReader, this.imageCache);
        formatter = new BatikVisualFormatter(this);
        canvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            @Override
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                LOGGER.trace("SVG rendering complete - processing queue");
                processStyleQueue();
            }
        });
        nodeFactory = new BatikNodeFactory(this, doc);
    }

    /**
     * Whether the xz workaround is enabled.
     */
    boolean xzHack() {
        return xzHack;
    }

    /**
     * The name "world.wrl" counts as a request for the default world: the resource directory is
     * copied to a temp location and the file is resolved against it. Any other name is resolved
     * through getResourceUrl, falling back to the classpath default. Returns null when the copied
     * URL cannot be built.
     */
    private URL getWorldUrl() {
        String fileName = visualReader.getPathToVisualWorld();

        URL worldUrl;
        if (fileName.equals("world.wrl")) {
            URL resourceUrl = FileReader.copyResourceDirectoryToTemp(
                    DEFAULT_WORLD_PATH,
                    DEFAULT_WORLD_FILE,
                    BatikController.class.getClassLoader());

            try {
                // Resolves relative to resourceUrl, so "file:/tmp/a/svg/" gives
                // "file:/tmp/a/svg/worldDefault.svg", while a base without a trailing slash has
                // its last segment replaced.
                worldUrl = new URL(resourceUrl, DEFAULT_WORLD_FILE);
            } catch (MalformedURLException e) {
                worldUrl = null;
                LOGGER.error("Could not load copied default world.");
            }
        } else {
            worldUrl = getResourceUrl(fileName);
            if (worldUrl == null) {
                // The fallback points at the default world file in the "svg" resource directory.
                worldUrl = getClass().getClassLoader().getResource(DEFAULT_WORLD_PATH + "/" + DEFAULT_WORLD_FILE);
                LOGGER.error("Could not load world '" + fileName + "'. Loading default world.");
            }
        }
        return worldUrl;
    }

    /**
     * Tags the root element with the user data gtype=svg and sets overflow to visible so content
     * beyond the viewport is not clipped, then hands the document to the canvas, which starts
     * rendering it.
     */
    private void loadVisualWorld() {
        // Load in an empty world.
        doc = (SVGOMDocument) SvgUtils.readDocument(getWorldUrl());
        SVGOMSVGElement svg = (SVGOMSVGElement) doc.getDocumentElement();
        svg.setUserData("gtype", "svg", null);
        svg.setAttributeNS(null, "overflow", "visible");
        // Add the document to the canvas.
        canvas.setDocument(doc);
    }

    /**
     * Handles two parent kinds. For a BatikNode the wrapped GraphicElement is searched by name;
     * for a StyleSheetNode the name is parsed as a rule index, so "2" gives findRule(2). Any other
     * node type yields null, which is logged.
     */
    @Override
    public VisualNode findNamedSubNode(String name, VisualNode node) {
        VisualNode n = null;
        if (node instanceof BatikNode) {
            Element e = ((GraphicElement) node.getNode()).findSubElement(name);
            if (e != null) {
                n = nodeFactory.getNamedNodeFromElm(e);
            }
        } else if (node instanceof StyleSheetNode) {
            StyleSheetNode sn = (StyleSheetNode) node;
            int index = ParserUtil.parseInt(name);
            n = sn.findRule(index);
        }
        if (n == null) {
            LOGGER.error("Could not find sub node '{}' under node '{}'", name, node);
        }
        return n;
    }

    /**
     * Viewpoints registered by getViewpoint take precedence over element ids. A style element with
     * the id is wrapped in a new StyleSheetNode on every call; anything else is resolved by
     * nodeFactory by name.
     */
    public VisualNode getNamedNode(String name) {
        if (viewpoints.containsKey(name)) {
            return viewpoints.get(name);
        }
        Element e = doc.getElementById(name);
        VisualNode n;
        if (e instanceof SVGOMStyleElement) {
            n = new StyleSheetNode((SVGOMStyleElement) e, doc, this);
        } else {
            n = nodeFactory.getNamedNode(name);
        }
        if (n == null) {
            LOGGER.error("Could not find node '{}'", name);
        }
        return n;
    }

    /**
     * part is ignored; the file always becomes an image node, with "Batik" as the second argument.
     */
    public VisualNode getNodeFromFile(String filename, int part) {
        LOGGER.trace("filename={}", filename);
        return nodeFactory.createImage(filename, "Batik");
    }

    public String readStringFromFile(String filename) {
        LOGGER.error("Unimplemented method");
        return null;
    }

    /**
     * Returns a text node showing "X" instead of null, so callers still get a visible node.
     */
    public VisualNode createNode0(String vrml, String owner) {
        LOGGER.error(DebugController.DEV,
                "Meaningless method. Trying to create '{}' for owner '{}'. VRML is not possible in Batik.",
                vrml,
                owner);
        return createCross(owner);
    }

    /**
     * Same placeholder as createNode0; vrml and part are only logged.
     */
    public VisualNode createNode(String vrml, int part, String owner) {
        LOGGER.error(DebugController.DEV,
                "Meaningless method. Trying to create '{}' part '{}' for owner '{}'. VRML is not possible in Batik.",
                VarargHelper.va(vrml, part, owner));
        return createCross(owner);
    }

    /**
     * Creates a TEXT node for the owner with a null third argument, then sets its text to "X".
     */
    private BatikNode createCross(String owner) {
        BatikNode n = nodeFactory.createNode(BatikNodeFactory.NodeType.TEXT, owner, null);
        n.setText("X");
        return n;
    }

    @Override
    public void disableUpdates() {
        // Pauses canvas processing until enableUpdates or waitForCurrentUpdates resumes it.
        canvas.suspendProcessing();
    }

    @Override
    public void enableUpdates() {
        canvas.resumeProcessing();
    }

    /**
     * Renders a deep copy of the document root to a PNG of w by h pixels and decodes it into a
     * BufferedImage. The copy's width, height and viewBox come from the live root's bounding box
     * so the image frames the content: bbox x=-10, y=5, w=200, h=100 gives viewBox "-10.0 5.0
     * 200.0 100.0". If transcoding fails, the byte array may hold no readable image, and
     * ImageIO.read then returns null.
     */
    @Override
    public RenderedImage screenshot(int w, int h) {
        DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
        SVGOMDocument copiedDOC = (SVGOMDocument) impl.createDocument("http://www.w3.org/2000/svg", "svg", null);
        SVGOMSVGElement svg = (SVGOMSVGElement) doc.getDocumentElement();
        SVGOMSVGElement tmpsvg = (SVGOMSVGElement) copiedDOC.getDocumentElement();
        // importNode copies the live tree into the new document, so the attributes set below do
        // not change what the canvas shows.
        SVGOMSVGElement copiedSVG = (SVGOMSVGElement) copiedDOC.importNode(svg, true);
        copiedDOC.replaceChild(copiedSVG, tmpsvg);
        float height = svg.getBBox().getHeight();
        float width = svg.getBBox().getWidth();
        float x = svg.getBBox().getX();
        float y = svg.getBBox().getY();
        copiedSVG.setAttributeNS(null, "height", Float.toString(height));
        copiedSVG.setAttributeNS(null, "width", Float.toString(width));
        copiedSVG.setAttributeNS(null, "viewBox",
                Float.toString(x)
                + " " + Float.toString(y)
                + " " + Float.toString(width)
                + " " + Float.toString(height));
        TranscoderInput input = new TranscoderInput(copiedDOC);
        PNGTranscoder t = new PNGTranscoder();
        // Both hints are given, so the output size is fixed at w by h.
        t.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) h);
        t.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float) w);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        TranscoderOutput output = new TranscoderOutput(outputStream);
        try {
            t.transcode(input, output);
        } catch (TranscoderException e) {
            e.printStackTrace();
        }

        MemoryCacheImageInputStream inputStream = new MemoryCacheImageInputStream(
                new ByteArrayInputStream(outputStream.toByteArray()));

        BufferedImage buffImage = null;

        try {
            buffImage = ImageIO.read(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffImage;
    }

    /**
     * BatikField splits the field string into a field name and a Target; only the feature's colour
     * is used, and owner is ignored.
     */
    @Override
    public VisualFeature getVisualFeature(Feature feature, String field, String owner) {
        String fieldName = BatikField.parseName(field);
        Target target = BatikField.parseTarget(field);
        return new BatikFeature(feature.getColor(), fieldName, target);
    }

    /**
     * Stored under owner, replacing any earlier viewpoint for that owner, so getNamedNode(owner)
     * returns it.
     */
    @Override
    public ViewpointNode getViewpoint(Viewpoint viewpointData, String owner) {
        BatikViewpointNode viewpoint = new BatikViewpointNode(canvas, null, this, viewpointData, owner);
        viewpoints.put(owner, viewpoint);
        return viewpoint;
    }

    @Override
    public void injectViewpointController(ViewpointController viewpointController) {
        // Each call adds another listener with its own firstResize flag.
        canvas.addComponentListener(new ComponentAdapter() {
            private volatile boolean firstResize = true;

            @Override
            public void componentResized(ComponentEvent e) {
                Dimension size = canvas.getSize();
                LOGGER.trace("current size of canvas: {}", size);

                // Skips resizes to a zero width or height, so the first real layout still counts
                // as the first resize.
                if (size.width == 0 || size.height == 0) {
                    LOGGER.trace("Skipping viewpoint recalc");
                    return;
                }

                // Only the first non-zero resize applies the viewpoint; later resizes are just
                // traced.
                if (firstResize) {
                    LOGGER.trace("First resize - enforcing viewpoint");
                    firstResize = false;
                    viewpointController.thisViewpoint();
                } else {
                    LOGGER.trace("Setting viewbounds: {}", size);
                }
            }
        });
    }

    /**
     * Shows the popup later on the Swing event thread; coordinates are truncated by the int cast,
     * so (12.7, 3.2) becomes (12, 3).
     */
    void showPopup(final JPopupMenu popup, final Point2D point) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                popup.show(canvas, (int) point.getX(), (int) point.getY());
            }
        });
    }

    /**
     * Turns the value into a path relative to the visual reader, then asks its runtime environment
     * for a URL; getWorldUrl treats a null result as not found.
     */
    public URL getResourceUrl(String value) {
        String relative = visualReader.getRelativePath(value);
        return visualReader.getRuntimeEnvironment().getURL(relative);
    }

    public SvgCache svgCache() {
        return svgCache;
    }

    /**
     * The cast holds because connect() always builds a BufferedImageCache.
     */
    public BufferedImageCache imageCache() {
        return (BufferedImageCache) imageCache;
    }

    public CanvasTransformer transformer() {
        return transformer;
    }

    @Override
    public VisualFormatter getVisualFormatter() {
        return formatter;
    }

    @Override
    public void fit(List<VisualHandle> include, List<VisualHandle> exclude) {
        // Delegates to the transformer, which exists only after connect().
        transformer().fitDepthLimitedSubtree(include, exclude);
    }

    /**
     * The description is parsed into a Tag, and GeneratorFactory picks a generator from the
     * configuration, that tag and the current document. A parse failure passes a null tag on.
     */
    @Override
    public List<byte[]> generate(String desc, Configuration currentConfig) {
        GeneratorFactory factory = new GeneratorFactory(this);
        IGenerator g = factory.getGenerator(currentConfig, parseXml(desc), this.doc);
        return g.generate();
    }

    /**
     * Returns null after logging if the parser throws IOException.
     */
    private Tag parseXml(String xml) {
        InputSource is = new InputSource(new StringReader(xml));
        DFParser df = new DFParser(is);
        try {
            return df.parse();
        } catch (IOException e) {
            LOGGER.error("Could not parse output description: " + xml);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the document loaded by connect(), or null before it.
     */
    public SVGOMDocument getDocument() {
        return doc;
    }

}
