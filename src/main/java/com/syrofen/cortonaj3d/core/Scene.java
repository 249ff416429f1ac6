package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.api.CortonaRuntimeException;
import com.syrofen.cortonaj3d.core.api.BindableNodesCollection;
import com.syrofen.cortonaj3d.core.api.CoreException;
import com.syrofen.cortonaj3d.core.api.InvalidFileFormatException;
import com.syrofen.cortonaj3d.core.api.NodeFactory;
import com.syrofen.cortonaj3d.core.api.NodesCollection;
import com.syrofen.cortonaj3d.core.api.ParseException;
import com.syrofen.cortonaj3d.core.api.RendererException;
import com.syrofen.cortonaj3d.core.api.UnknownNodeTypeException;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.io.Parser;
import com.syrofen.cortonaj3d.core.io.VrmlParser;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.vrml.nodes.Layer3D;
import com.syrofen.cortonaj3d.vrml.nodes.ViewportSensor;

import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds VRML scene graph.
 *
 */
public final class Scene implements ResourceUrl {

    /**
     * False until validateGraph runs; invalidateGraph resets it so the next validateGraph rebuilds
     * layers, viewport sensors and the mouse-sensitive flag.
     */
    private boolean m_validGraph = false;
    /**
     * Bumped on every rebuild and handed to GraphValidatorState, so each validation pass carries a
     * version number different from every earlier pass.
     */
    private int m_graphVersion = 0;
    private Context m_context;
    private Layer3D m_layer;
    private RobLayer m_rootRobLayer;
    private final ProtosCollection m_protos = new ProtosCollection();
    private Collider m_collider;
    private boolean m_hasMouseSensitiveNodes = false;
    private String m_baseUrl;
    private String m_documentUrl;
    private View m_lastUsedView;
    private ArrayT<ViewportSensor> m_viewportSensors = new ArrayT<ViewportSensor>();
    private ViewerStatistics m_viewerStatistics = new ViewerStatistics();
    private NodeFactory[] m_nodeFactoryCache;
    private FetcherImpl m_fetcher;

    /**
     * Loads the scene from a multi-URL and reports the outcome to the context once fetching ends;
     * construction starts the fetch at once.
     */
    private class FetcherImpl extends Fetcher {

        private Exception m_lastError = null;
        private boolean m_didLoadScene = false;

        FetcherImpl(String baseUrl, ArrayT<String> url) {
            super(getContext().getTransport(), baseUrl);
            fetch(url);
        }

        @Override
        protected boolean willFetchData(final String baseUrl, String url) {
            // A URL starting with '#' names a viewpoint in the current scene, so nothing is
            // fetched and only the bound viewpoint changes. An empty URL throws here because
            // charAt(0) has nothing to read.
            if (url.charAt(0) != '#') {
                return true;
            } else {
                switchToViewpoint(url.substring(1));
                return false;
            }
        }

        @Override
        protected boolean didFetchData(String url, InputStream data) {
            try {
                // Set before read so that a parse failure still counts as a loaded scene and is
                // reported through didLoadScene with the error.
                m_didLoadScene = true;
                m_lastError = null;
                // Detached while reading so that clear(), called by read, leaves this fetcher
                // alone, and attached again afterwards, so that after a failed read a new load
                // still cancels it while it tries the other urls.
                m_fetcher = null;
                try {
                    read(data, url);
                } finally {
                    if (m_fetcher == null) {
                        m_fetcher = this;
                    }
                }
                return true;
            } catch (Exception e) {
                m_lastError = e;
                return false;
            }
        }

        @Override
        protected void whenFetchComplete(int status) {
            // Cleared first so that clear() below, which calls cancelDownload, does not cancel
            // this fetcher while it is finishing.
            m_fetcher = null;
            String message;
            switch (status) {
                // STATUS_COMPLETED returns early without clearing the scene; a parse error is
                // wrapped but leaves whatever read produced in place.
                case Transport.STATUS_COMPLETED:
                    if (m_lastError != null) {
                        m_lastError = new CoreException("An error occurred while loading scene from URL", m_lastError);
                    }
                    // didLoadScene is skipped when no data ever reached didFetchData, so with
                    // STATUS_COMPLETED and no data the context gets no notice.
                    if(m_didLoadScene) {
                        m_context.didLoadScene(status, m_lastError);
                    }
                    Log.info("Scene file loading ends");
                    return;
                case Transport.STATUS_CANCELLED:
                    message = "Scene file loading was cancelled";
                    Log.info(message);
                    break;
                case Transport.STATUS_FILENOTFOUND:
                    message = "Scene file was not found";
                    Log.error(message);
                    break;
                default:
                    message = "Scene file loading failed";
                    Log.error(message);
                    break;
            }
            // Every status other than STATUS_COMPLETED clears the scene and reports a
            // CoreException carrying the logged message.
            clear();
            m_context.didLoadScene(status, new CoreException(message));
        }
    }

    /**
     * One layer met during graph validation, together with the node path leading to it; the path
     * is used to build that layer's frustum.
     */
    private static final class LayerOccurrence {

        Layer layer;
        Node[] transforms;

        LayerOccurrence(Layer layer, Node[] path) {
            this.layer = layer;
            this.transforms = path;
        }
    }

    /**
     * Rebuilt from scratch on every validateGraph; indexes used with getLayer or getLayerPath hold
     * only until the next rebuild.
     */
    private final ArrayT<LayerOccurrence> m_layers = new ArrayT<LayerOccurrence>();

    /*package*/ void addLayer(Layer layer, Node[] path) {
        m_layers.add(new LayerOccurrence(layer, path));
    }

    /*package*/ int getLayerCount() {
        return m_layers.size();
    }

    /*package*/ Layer getLayer(int index) {
        return m_layers.getAt(index).layer;
    }

    /*package*/ Node[] getLayerPath(int index) {
        return m_layers.getAt(index).transforms;
    }

    /**
     * Create new scene object.
     *
     * Renderer assigned to context
     * must support {@link RobLayer} drawing.
     * @param context scene context.
     */
    public Scene(Context context) {
        m_context = context;
        try {
            // Any failure while building the root layer is logged and rethrown as
            // RendererException, so a Scene never exists without a layer.
            m_layer = new Layer3D(context);
            Node.blessInstance(m_layer);
            m_layer.activateFirstResizeJ3DHack();
            m_layer.initialize();
        } catch (Throwable t) {
            String message = "Renderer initialization failed";
            Log.fatal("Renderer initialization failed", t);
            throw new RendererException("Renderer initialization failed", t);
        }
    }

    /**
     * Get the worlds's layer node.
     *
     * @return world's layer node
     */
    public Layer3D getLayer() {
        return m_layer;
    }

    /**
     * Get the root {@link RobLayer}, creating it on first use.
     *
     * @return root layer object created by the render workshop.
     */
    public RobLayer getRobThing() {
        // Created lazily; whenRendererChanged sets it back to null so the next call builds one
        // from the new render workshop.
        if (m_rootRobLayer == null) {
            m_rootRobLayer = m_context.getRenderWorkshop().newLayer2D();
        }
        return m_rootRobLayer;
    }

    public Context getContext() {
        return m_context;
    }

    public ViewerStatistics getViewerStatistics() {
        return m_viewerStatistics;
    }

    public boolean hasMouseSensitiveNodes() {
        return m_hasMouseSensitiveNodes;
    }

    /*package*/ void markAsMouseSensitiveContainer() {
        m_hasMouseSensitiveNodes = true;
    }

    /**
     * Query that can tell if scene graph recompilation is needed.
     *
     * @return <code>true</code> if scene graph is valid
     */
    public boolean isGraphValid() {
        return m_validGraph;
    }

    /**
     * Instructs Cortona to rebuild scene graph
     */
    public void invalidateGraph() {
        m_validGraph = false;
    }

    /**
     * Update internal data structures and graph state.
     *
     * This method should be called once before
     * handling of events from rasterizers and sensors.
     */
    public void validateGraph() {
        // Runs only when invalidated, so repeated calls within one frame cost nothing.
        if (!m_validGraph) {            
            ++m_graphVersion;
            // Reset here and set again by markAsMouseSensitiveContainer while the graph is walked.
            m_hasMouseSensitiveNodes = false;
            m_context.setNeedRedraw();
            m_layers.clear();
            m_viewportSensors.clear();

            try {
                GraphValidatorState state = new GraphValidatorState(m_graphVersion, this);
                // The root layer is emptied and refilled on every rebuild, and the validator's own
                // layer is added before the 3D layer fills it.
                RobLayer rootRobLayer = getRobThing();
                rootRobLayer.startLayer();
                rootRobLayer.addLayer(state.robLayer);
                m_layer.validateGraph(state);
                rootRobLayer.finishLayer();
            } catch (NodeLoopException e) {
                clear();
                Log.warn(e);
            } catch (CoreException e) {
                Log.warn(e);
            }

            // Set even after an error, so a broken graph is not retried every frame; only
            // invalidateGraph forces another attempt.
            m_validGraph = true;
        }
    }

    /**
     * Delete objects assigned to scene.
     *
     * Active view and layer will lose bindings.
     */
    public void clear() {
        // Order matters: the pending load is stopped first so it cannot fill the scene again, then
        // the nodes and protos are dropped, then an empty graph is rebuilt.
        cancelDownload();
        m_layer.clearLayer(false);
        m_protos.clear();
        invalidateGraph();
        getContext().didClearScene();
        validateGraph();

        // The view is reinitialized so it drops bindings to the old scene; this is skipped when no
        // frame has been made yet.
        if (m_lastUsedView != null) {
            m_lastUsedView.reinitialize();
            m_lastUsedView = null;
        }

        if (m_viewerStatistics != null) {
            m_viewerStatistics.clearFrameMarks();
        }
    }

    /**
     * Replace world with the given root nodes.
     */
    public void replaceWorld(ArrayT<Node> rootNodes) {
        clear();
        // clear() leaves the graph marked valid, so the new children show only after something
        // invalidates it again.
        m_layer.children.setValue(rootNodes);
    }

    /**
     * Creates scene from VRML fragment provided in <code>syntax</code>.
     *
     * @param syntax VRML syntax
     * @param useSceneProtos enable access to scene protos
     * @param res objects collected from file will be put into <code>res</code>.
     */
    public void createVrmlFromString(String syntax, boolean useSceneProtos, ArrayT<Node> res) {
        VrmlParser parser = new VrmlParser(m_context, m_baseUrl);
        if (useSceneProtos) {
            parser.extend(m_protos);
        }

        try {
            parser.read(syntax, m_documentUrl, res, null);
        } catch (CortonaRuntimeException e) {
            Log.warn("VRML file parsing error", e);
            throw e;
        }
    }

    /**
     * Creates scene from VRML fragment from <code>stream</code>.
     *
     * @param stream encoded VRML
     * @param useSceneProtos enable access to scene protos
     * @param res objects collected from file will be put into <code>res</code>.
     */
    public void createVrmlFromStream(InputStream stream, boolean useSceneProtos, ArrayT<Node> res) {
        VrmlParser parser = new VrmlParser(m_context, m_baseUrl);
        if (useSceneProtos) {
            parser.extend(m_protos);
        }

        try {
            parser.read(stream, m_documentUrl, res, null);
        } catch (CortonaRuntimeException e) {
            Log.warn("VRML file parsing error", e);
            throw e;
        }
    }

    /**
     * Switch current viewpoint.
     *
     * @param name view name
     */
    /*package*/ void switchToViewpoint(String name) {
        // An empty name leaves the active viewpoint as it is; unknown names are ignored too.
        if (!name.isEmpty()) {
            BindableStack viewpoints = m_layer.getBindableStack(Bindable.Viewpoint);
            com.syrofen.cortonaj3d.core.api.Node n = viewpoints.getItem(name);
            if (n != null) {
                viewpoints.setActive(n);
            }
        }
    }

    /**
     * Read scene from <code>inputStream</code>.
     *
     * @param inputStream scene content
     * @param url file URL
     */
    public void read(InputStream inputStream, String url) {
        // The old scene is dropped before parsing, so a failed read leaves an empty scene rather
        // than the previous one.
        clear();

        m_documentUrl = url;
        m_baseUrl = url;
        m_context.generateTimeStamp();

        InvalidFileFormatException firstFormatError = null;
        // Mark and reset are needed so each parser can sniff the header and the next one can start
        // from the same bytes.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }

        final Class[] parsers = Context.getParserClasses();
        // Parsers are tried in registration order; the first one that does not throw
        // InvalidFileFormatException wins.
        for (int i = 0; i < parsers.length; i++) {

            Parser parser;
            try {
                parser = (Parser) parsers[i].newInstance();
                parser.initialize(m_context, url);
                if (parser instanceof VrmlParser) {
                    ((VrmlParser) parser).enableBindableAutoBinding();
                }
            } catch (Exception e) {
                // A parser class that cannot be created or initialized is skipped without any log
                // entry.
                continue;
            }

            try {
                // Limit 64: a parser must decide on the format within 64 bytes, or reset may fail
                // and end the whole read with ParseException.
                inputStream.mark(64);
                parser.read(inputStream, url, m_layer.children.value(), m_protos);
            } catch (InvalidFileFormatException e) {
                try {
                    inputStream.reset();
                } catch (IOException ex) {
                    throw new ParseException("Unexpected error has occurred while reading scene", ex);
                }
                // Only the first format error is kept and becomes the cause if every parser
                // rejects the data.
                if (firstFormatError == null) {
                    firstFormatError = e;
                }
                continue;
            } catch (CortonaRuntimeException e) {
                Log.warn("Scene file parsing error", e);
                throw e;
            }

            // A successful parse discards any earlier format errors.
            firstFormatError = null;
            m_context.setNamedNodes(parser.getNamedNodes());
            break;
        }

        // Reached only when every parser rejected the format. If no parser could be created at
        // all, this is null and an empty scene loads without error.
        if (firstFormatError != null) {
            String message = "The VRML file header not found, " +
                    "invalid encoding type or unsupported file format";
            if (Log.isWarnEnabled()) {
                Log.warn(String.format("%s %s", message, url));
            }
            throw new CoreException(message, firstFormatError);
        }

        invalidateGraph();
        validateGraph();
        processBindables();

        // A fragment on the document URL selects the starting viewpoint once bindables are
        // processed. A malformed URL is ignored, so the load still succeeds.
        try {
            if (url != null) {
                URL u = Transport.toUrl(url);
                String viewpointName = u.getRef();
                if (viewpointName != null) {
                    switchToViewpoint(viewpointName);
                }
            }
        } catch (MalformedURLException ex) {
        }
    }

    /**
     *
     * Animate bindable nodes.
     */
    public void processBindables() {
        m_layer.processBindables();
        // The root layer comes first, then the nested layers in the order they were found.
        for (int i = 0; i != m_layers.size(); ++i) {
            final LayerOccurrence occ = m_layers.getAt(i);
            occ.layer.processBindables();
        }
    }

    /**
     * Process all position aware nodes converting relative values into world co-ordinate system.
     * (camera position should be known)
     */
    public void processPositionAwares(View view) {
        m_layer.processPositionAwares(m_layer.getFrustum(view));
        for (int i = 0; i != m_layers.size(); ++i) {
            final LayerOccurrence occ = m_layers.getAt(i);
            // Each nested layer gets its frustum through its own transform path, while the root
            // layer uses the view directly.
            final Frustum frustum = occ.layer.getFrustum(view, occ.transforms);
            occ.layer.processPositionAwares(frustum);
        }
    }

    private void processViewpointCollision() {
        if (m_layer.needCollisionDetection()) {
            // The collider is created on first need and reused afterwards.
            if (m_collider == null) {
                m_collider = new Collider(this);
            }
            m_collider.setViewPos(m_layer.getCameraPosition());
            m_layer.processViewpointCollision(m_collider);
        }
    }

    /**
     * Build one frame.
     * Validate scene, handle events (sensors, time, scripts) and  trigger updates of geometry objects attached to rasterizer.
     *
     * @param view rasterizer
     */
    public void makeFrame(View view) {
        Context context = m_context;

        validateGraph();
        processBindables();
        context.performPeriodicalTasks();

        m_lastUsedView = view;

        Frustum frustum = m_layer.getFrustum(view);

        context.animateTimeDependents();
        context.bootstrapScripts();

        processViewpointCollision();

        // Sizes are pushed every frame whether or not they changed; the list is walked backwards.
        if (m_viewportSensors.size() > 0) {
            int width = view.getWidth();
            int height = view.getHeight();
            int i = m_viewportSensors.size();
            while (--i >= 0) {
                m_viewportSensors.getAt(i).viewSizeChanged(width, height);
            }
        }

        // Events may change the graph. The loop revalidates and repositions until processEvents
        // returns false, so it ends only once a pass yields no more events.
        context.processEvents();
        do {
            validateGraph();
            processBindables();
            processPositionAwares(view);
        } while (context.processEvents());
        validateGraph();
        processBindables();

        // we then need to refresh nodes in rasterizer specific 2D layers.
        if (context.clearNeedRedraw() && m_rootRobLayer != null) {
            // Width 2 matches the normalized device range; the height follows the aspect ratio,
            // e.g. aspect 0.75 gives 2 x 1.5.
            m_layer.getRobThing().resize(2.0f, 2.0f * frustum.getAspectRatio());
            m_rootRobLayer.draw(view.getRobThing());
        } else {
            view.getRobThing().animateCanvas();
        }

        if (m_viewerStatistics != null) {
            m_viewerStatistics.markFrame(context.getTimestamp());
        }

        // A new timestamp closes the frame, so the next frame's time-dependent nodes see a new
        // time.
        context.generateTimeStamp();
    }

    /**
     * Get document URL.
     * @return document URL
     */
    public String getDocumentUrl() {
        return m_documentUrl;
    }

    /**
     * Set document URL
     *
     * @param value value to be set as document URL
     */
    public void setDocumentUrl(String value) {
        m_documentUrl = value;
    }

    /**
     * Get base URL.
     * @return base URL
     */
    public String getBaseUrl() {
        return m_baseUrl;
    }

    /**
     * Set base URL.
     *
     * @param value base URL
     */
    public void setBaseUrl(String value) {
        m_baseUrl = value;
    }

    // for performance enhancement purpose only
    private NodeFactory getBuiltInNodeFactory(final String typeName) {

        // A negative slot means the name is not built in; this cache covers built-in types only.
        int slot = Node.getBuiltInSlot(typeName);
        if (slot < 0) {
            return null;
        }

        if (m_nodeFactoryCache == null) {
            // The cache has one slot per built-in type, so a slot index always falls inside it.
            m_nodeFactoryCache = new NodeFactory[Node.getBuiltInTypes().length];
        }

        NodeFactory factory = m_nodeFactoryCache[slot];
        if (factory == null) {
            factory = new NodeFactory() {

                public String getTypeName() {
                    return typeName;
                }

                public boolean isBuiltIn() {
                    return true;
                }

                public com.syrofen.cortonaj3d.core.api.Node createInstance() {
                    return Node.createInstance(typeName, m_context);
                }
            };
            m_nodeFactoryCache[slot] = factory;
        }

        return factory;
    }

    /**
     * Create node from its type name.
     *
     * @param typeName node type name
     * @return node created from <code>typeName</code>
     */
    public synchronized com.syrofen.cortonaj3d.core.api.Node createNode(String typeName) {
        Node node = Node.createInstance(typeName, m_context);
        node.initialize();
        return node;
    }

    /**
     * Get list of supported node type names.
     *
     * @return string array containing all node type names known by this top-most node.
     */
    public synchronized String[] getKnownNodeTypes() {
        String[] builtin = Node.getBuiltInTypes();
        String[] protos = m_protos.getTypeNames(true);
        // Built-in names come first, then proto names; a proto that shares a built-in name appears
        // twice.
        String[] types = new String[builtin.length + protos.length];
        System.arraycopy(builtin, 0, types, 0, builtin.length);
        System.arraycopy(protos, 0, types, builtin.length, protos.length);
        return types;
    }

    /**
     * Retrieve info about node type.
     *
     * @param typeName node type name
     * @return type info or null
     */
    public synchronized NodeFactory getNodeFactory(String typeName) {
        // Scene protos are checked first, so a proto shadows a built-in type of the same name.
        ProtoNodeTypeInfo ti = m_protos.getItem(typeName);
        if (ti != null) {
            return ti.getNodeFactory(m_context);
        }

        NodeFactory factory = getBuiltInNodeFactory(typeName);
        if (factory == null) {
            throw new UnknownNodeTypeException(typeName,
                    String.format("Unknown node type \"%s\"", typeName));
        }

        return factory;
    }

    /**
     * Create a PROTO node from <code>vrmlSyntax</code>
     *
     * @param vrmlSyntax PROTO definition to parse
     * @return node type info
     */
    public synchronized NodeFactory createNodeFactory(String vrmlSyntax, String baseUrl) {
        try {
            return createNodeFactory(new ByteArrayInputStream(vrmlSyntax.getBytes("UTF-8")), baseUrl);
        } catch (UnsupportedEncodingException e) {
            Log.error(e.getMessage(), e);
            throw new CoreException(e);
        }
    }

    /**
     * Create a PROTO node from <code>stream</code>
     *
     * @param stream input stream providing PROTO definition
     * @return node type info
     */
    public synchronized NodeFactory createNodeFactory(InputStream stream, String baseUrl) {

        // A null base URL falls back to the scene's base for resolving relative references.
        if (baseUrl == null) {
            baseUrl = m_baseUrl;
        }

        VrmlParser parser = new VrmlParser(m_context, baseUrl);
        parser.extend(m_protos);
        parser.skipHeader();

        ProtosCollection protos = new ProtosCollection();
        ArrayT<Node> nodes = new ArrayT<Node>();

        try {
            parser.read(stream, baseUrl, nodes, protos);
        } catch (CortonaRuntimeException e) {
            Log.warn("VRML file parsing error", e);
            throw e;
        }

        // Only the first PROTO defined in the stream is returned; parsed nodes are thrown away,
        // and null comes back when no PROTO was defined.
        return protos.size() > 0 ? protos.getItem(0).getNodeFactory(m_context) : null;
    }

    /**
     * Generic field factory method.
     *
     * @param type field type code
     * @return field of <code>type</code> type
     */
    public synchronized com.syrofen.cortonaj3d.core.api.Field createField(int type) {
        return Field.createInstance(type);
    }

    /**
     * Create a field from its <code>typeName</code>.
     * @param typeName vrml field type name
     * @return field of <code>typeName</code> type
     */
    public synchronized com.syrofen.cortonaj3d.core.api.Field createField(String typeName) {
        return Field.createInstance(typeName);
    }

    /**
     * Get collection of bindable nodes.
     *
     * @param type predefined value
     * @return stack corresponding to <code>type</code>
     */
    public synchronized BindableNodesCollection getBindables(int type) {
        return m_layer.getBindableStack(type);
    }

    /**
     * Get collection of top level nodes.
     *
     * @return top level node collection.
     */
    public synchronized NodesCollection getRootNodes() {
        return m_layer.children;
    }

    /**
     * Find node by its DEF name.
     *
     * @param name node DEF name
     * @return node with <code>name</code> DEF name.
     */
    public synchronized com.syrofen.cortonaj3d.core.api.Node getNodeByName(String name) {
        return m_context.getNodeByName(name);
    }

    /**
     * route an event.
     *
     * @param source node that want to route an event
     * @param eventOut the event out name
     * @param target node that might receive an event
     * @param eventIn the event in name
     */
    public synchronized void addRoute(
            com.syrofen.cortonaj3d.core.api.Node source, String eventOut,
            com.syrofen.cortonaj3d.core.api.Node target, String eventIn) {
        Node.addRoute((Node) source, eventOut, (Node) target, eventIn);
    }

    /**
     * Remove routing
     *
     * @param source node that want to route an event
     * @param eventOut the event out name
     * @param target node that might receive an event
     * @param eventIn the event in name
     */
    public synchronized void removeRoute(
            com.syrofen.cortonaj3d.core.api.Node source, String eventOut,
            com.syrofen.cortonaj3d.core.api.Node target, String eventIn) {
        Node.removeRoute((Node) source, eventOut, (Node) target, eventIn);
    }

    /** 
     * Delete all scene nodes and restore to initial state.
     */
    public synchronized void clearScene() {
        clear();
    }

    /**
     * Perform scene validation.
     */
    public synchronized void validate() {
        validateGraph();
    }

    /**
     * Check headlight state.
     *
     * @return <code>true</code> if headlight is switched on.
     */
    public synchronized boolean isHeadlightEnabled() {
        return m_layer.isHeadlightEnalbed();
    }

    /**
     * Switch on/off a headlight.
     *
     * @param enable if <code>true</code> headlight be on
     */
    public synchronized void enableHeadlight(boolean enable) {
        m_layer.enableHeadlight(enable);
    }

    /**
     * Check whether orthogonal camera is globally enabled.
     *
     * @return <code>true</code> if orthogonal camera enabled.
     */
    public boolean isOrthogonalCameraEnabled() {
        return m_layer.isOrthogonalCameraEnabled();
    }

    /**
     * Enable or disable orthogonal camera.
     *
     * @param value <code>true</code> enables orthogonal camera.
     */
    public synchronized void enableOrthogonalCamera(boolean value) {
        m_layer.enableOrthogonalCamera(value);
    }


    /**
     * Loads a scene to the browser.
     *
     * @param url MultiURL
     */
    public synchronized void load(String baseUrl, ArrayT<String> url) {
        cancelDownload();
        // Any earlier load is cancelled even when the new URL list is empty.
        if (!url.isEmpty()) {
            Log.info("Scene file loading begins.");
            m_fetcher = new FetcherImpl(baseUrl == null ? m_baseUrl : baseUrl, url);
        }
    }

    private void cancelDownload() {
        if (m_fetcher != null) {
            m_fetcher.cancel();
            m_fetcher = null;
        }
    }

    /**
     * Handler that will release current rendering toolkit objects.
     * And recreate them on switch new view
     */
    /*package*/ void whenRendererChanged() {
        try {
            m_layer.whenRendererChanged();
        } catch (Exception e) {
            Log.warn("An unexpected error occurred", e);
        }
        // Dropped so getRobThing builds a new one from the new renderer during the forced rebuild
        // below.
        m_rootRobLayer = null;
        invalidateGraph();
        validateGraph();
    }

    /**
     * Get the current scene as rendered image.
     *
     * @param isOrthogonal override camera projection
     * @param cameraPosition overriding camera position
     * @param fieldOfView overriding field of view
     * @return rendered image
     */
    public RenderedImage getRenderedImage(
            boolean isOrthogonal,
            float[] cameraPosition,
            float fieldOfView) {

        RenderedImage res = null;

        Layer3D.CameraState state =
                m_layer.overrideViewpoint(isOrthogonal, cameraPosition, fieldOfView);
        try {
            // Two frames are made before the image is captured. This needs at least one earlier
            // makeFrame, otherwise m_lastUsedView is null.
            makeFrame(m_lastUsedView);
            makeFrame(m_lastUsedView);
            res = m_lastUsedView.getRobThing().getRenderedImage();
        } finally {
            // The overridden camera is restored even when rendering throws.
            state.restore();
        }

        return res;
    }

    /**
     * Get the current scene as rendered image.
     *
     * @param width image width
     * @param height image height
     * @param isOrthogonal override camera projection
     * @param cameraPosition overriding camera position
     * @param fieldOfView overriding field of view
     * @return rendered image
     */
    public RenderedImage getRenderedImage(
            int width,
            int height,
            boolean isOrthogonal,
            float[] cameraPosition,
            float fieldOfView) {

        RenderedImage res = null;

        Layer3D.CameraState state =
                m_layer.overrideViewpoint(isOrthogonal, cameraPosition, fieldOfView);
        try {
            // When off-screen mode cannot be enabled, null is returned; disableOffScreen is still
            // called in either case.
            if (m_lastUsedView.enableOffScreen(width, height)) {
                // A redraw is forced before each frame so the off-screen target is really drawn,
                // not just animated.
                m_context.setNeedRedraw();
                makeFrame(m_lastUsedView);
                m_context.setNeedRedraw();
                makeFrame(m_lastUsedView);
                res = m_lastUsedView.getRobThing().getRenderedImage();
            }
            m_lastUsedView.disableOffScreen();
        } finally {
            state.restore();
        }

        return res;
    }

    /**
     * Get the last used view object.
     * 
     * @return view descriptor or <code>null</code>.
     */
    public View getLastUsedView() {
        return m_lastUsedView;
    }

    /*package*/ void collectViewportSensor(ViewportSensor sensor) {
        // Keeps each sensor once, even when validation meets it through several paths.
        if (!m_viewportSensors.contains(sensor)) {
            m_viewportSensors.add(sensor);
        }
    }
}
