package com.syrofen.cortonaj3d.api;

import com.syrofen.cortonaj3d.core.api.BindableNodesCollection;
import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.core.api.NodeFactory;
import com.syrofen.cortonaj3d.core.api.NodesCollection;
import com.syrofen.cortonaj3d.engine.Engine;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.RenderedImage;
import java.io.InputStream;
import java.net.Proxy;

import javax.swing.JComponent;

/**
 * <p/>
 * Interface of the main Cortona Grid viewer interface class.
 * <p/>
 * Implements interface to Cortona Grid viewer (both 2D and 3D). Provides creation of renderer, VRML scene manipulating
 * and using camera navigation (for 3D viewer).
 */
public interface Cortona {
    /**
     * Name and version strings kept as interface constants, so they are compiled into classes that
     * use them.
     */
    String VIEWER_NAME = "Cortona";
    String VIEWER_VERSION = "3.10.41";

    // Navigation Settings
    /**
     * Speed of camera movements. One m/s by default
     */
    public static final float DEFAULT_NAVIGATION_SPEED = 1.0f;

    /**
     * Navigation Speed Factor. One by default
     */
    public static final float DEFAULT_NAVIGATION_SPEED_FACTOR = 1.0f;

    /**
     * Navigation Rotational Speed Factor. One by default
     */
    public static final float DEFAULT_NAVIGATION_ROTATIONAL_SPEED_FACTOR = 1.0f;

    /**
     * Default field of view, in radians.
     */
    public static final float DEFAULT_FIELD_OF_VIEW = 0.785398f;

    /**
     * Logging facility name
     */
    public static final String LOG_NAME = "com.syrofen.cortona";

    // Misc
    /**
     * Property that allows to set first output renderer in Cortona or isn't set;
     * Ex: java -Dcortona.renderer="Java 3D Renderer".....
     */
    public static final String RENDERER_PROPERTY_NAME = "cortona.renderer";

    /**
     * Known renderer names, matching values that may be given in the cortona.renderer property.
     */
    public static final String SOFTWARE_RENDERER_NAME = "Software Renderer";
    public static final String JAVA3D_RENDERER_NAME = "Java 3D Renderer";
    public static final String JOGL_RENDERER_NAME = "JOGL Renderer";

    /**
     * Property that allows to set the number of samples for it antialiasing equals to the property value;
     * Ex: java -Dcortona.antialiasing=4.....
     */
    public static final String ANTIALIASING_PROPERTY_NAME = "cortona.antialiasing";

    // Common functionality
    /**
     * @return the viewer name
     */
    public String getViewerName();

    /**
     * @return viewer version
     */
    public String getVersion();

    /**
     * @return rendering system name
     */
    public String getRenderingSystem();

    /**
     * @return - "canvas" for currently used renderer to add it in user swing structure.
     */
    public JComponent getJComponent();

    /**
     * Sets toolkit-supplied component to be engine's overlay. Overlay only for java2D!!! (SW renderer)
     */
    public void setGlassPane(Component glassPane);

    /**
     * Get world bounding box of a Node.
     *
     * @param node node
     * @return world bounding box or null if not associated with a scene
     */
    public BoundBox getBounds(Node node);

    /**
     * Gets world bounding box of nodes.
     *
     * @param nodes nodes array
     * @return scene's world bounding box or null if not associated with a scene
     */
    public BoundBox getBounds(Node[] nodes);

    /**
     * Gets world bounding box of nodes.
     *
     * @param nodes  nodes array
     * @param center center offset
     * @return scene's world bounding box or null if not associated with a scene
     */
    public BoundBox getBounds(Node[] nodes, float[] center);

    /**
     * Gets world bounding box of nodes.
     *
     * @param nodes nodes array
     * @return scene's world bounding box or null if not associated with a scene
     */
    public BoundBox getBounds(NodesCollection nodes);

    /**
     * Gets world bounding box of scene.
     *
     * @return scene's world bounding box or null if not associated with a scene
     */
    public BoundBox getSceneBounds();

    /**
     * Gets world bounding box of scene.
     *
     * @param center center
     * @return scene's world bounding box or null if not associated with a scene
     */
    public BoundBox getSceneBounds(float[] center);

    // Navigation stuff
    /**
     * Sets navigation mode of viewer
     *
     * @param newNavigationMode NONE, FLY, WALK or EXAMINE. Marked with corresponding constants
     * @return correct change of navigation mode
     */
    public boolean setNavigationMode(int newNavigationMode);

    /**
     * Gets navigation mode of viewer
     *
     * @return navigation mode
     */
    public int getNavigationMode();

    /**
     * Sets navigation type
     *
     * @param newNavigationType PLAN, PAN, TURN, ROLL
     * @return correct change of navigation type
     */
    public boolean setNavigationType(int newNavigationType);

    /**
     * Gets navigation type
     *
     * @return navigation type
     */
    public int getNavigationType();

    /**
     * Sets navigation speed
     *
     * @param newNavigationSpeed in meters per second
     */
    public void setNavigationSpeed(float newNavigationSpeed);

    /**
     * Gets current navigation speed
     *
     * @return navigation speed
     */
    public float getNavigationSpeed();

    /**
     * Sets a new value for the navigationSpeedFactor
     *
     * @param newNavigationSpeedFactor new navigation speed factor
     */
    public void setNavigationSpeedFactor(float newNavigationSpeedFactor);

    /**
     * Gets navigation speed factor
     *
     * @return navigation speed factor
     */
    public float getNavigationSpeedFactor();

    /**
     * Sets navigation rotational speed factor
     *
     * @param newNavigationRotationalSpeedFactor new navigation rotational speed factor
     */
    public void setNavigationRotationalSpeedFactor(float newNavigationRotationalSpeedFactor);

    /**
     * Gets navigation rotational speed factor
     *
     * @return navigation rotational speed factor
     */
    public float getNavigationRotationalSpeedFactor();

    /**
     * Gets current navigation speed (viewpoint step index, etc.).
     */
    public float getCurrentNavigationSpeed();

    /**
     * Moves camera to specified position.
     *
     * @param cameraPosition the new camera position
     */
    public void setCameraPosition(float[] cameraPosition);

    /**
     * Gets current camera position
     *
     * @return cameraPosition
     */
    public float[] getCameraPosition();

    /**
     * Moves camera so that whole scene is visible
     */
    public void fitToScene();

    /**
     * Moves/Rotates camera in order to fit given node to view
     *
     * @param node a node to fit
     */
    public void fitToNode(Node node);

    /**
     * Moves/Rotates camera in order to fit given nodes to view
     *
     * @param nodes nodes to fit
     */
    public void fitToNodes(Node[] nodes);

    /**
     * Sets camera to go to point specified by X and Y in viewport coordinates
     * Initiate animation process
     *
     * @param x x coordinate of point
     * @param y y coordinate of point
     */
    public void goTo(float x, float y);

    /**
     * Aligns viewpoint to its original position and orientation
     */
    public void alignViewpoint();

    /**
     * Switches to the next Cortona Grid viewpoint
     */
    public void nextViewpoint();

    /**
     * Switches to the previous Cortona Grid  viewpoint
     */
    public void previousViewpoint();

    /**
     * Restores last viewpoint
     */
    public void restoreViewpoint();

    /**
     * Creates image from hidden render buffer for high resolution rendering.
     *
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage();

    /**
     * Creates image from hidden render buffer for high resolution rendering "tiled" with specified size
     *
     * @param sizeMultiplier resolution multiplier
     * @param center         camera position
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage(int sizeMultiplier, float[] center);

    /**
     * Creates image from hidden render buffer for high resolution rendering "tiled" with specified size
     *
     * @param scaleFactor    scale factor for width & height
     * @param sizeMultiplier resolution multiplier
     * @param center         camera position
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage(int sizeMultiplier, float[] center, float scaleFactor);

    /**
     * Creates image from hidden render buffer for high resolution rendering with specified size
     *
     * @param width  image width
     * @param height image height
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage(int width, int height);

    /**
     * Creates image from hidden render buffer for high resolution rendering with specified size
     *
     * @param width          image width
     * @param height         image height
     * @param sizeMultiplier resolution multiplier
     * @param center         camera position
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage(int width, int height, int sizeMultiplier, float[] center);

    /**
     * Creates image from hidden render buffer for high resolution rendering with specified size
     *
     * @param width          image width
     * @param height         image height
     * @param sizeMultiplier resolution multiplier
     * @param center         camera position
     * @param scaleFactor    scale factor for width & height
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage(int width, int height, int sizeMultiplier, float[] center, float scaleFactor);

    /**
     * Creates image in hidden render buffer for high resolution rendering. This function is the same as
     * getRenderedImage but makes orthographic projection.
     *
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage2D();

    /**
     * Creates image in hidden render buffer for high resolution rendering. This function is the same as
     * getRenderedImage but makes orthographic projection.
     *
     * @param width  image width
     * @param height image height
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage2D(int width, int height);

    /**
     * Creates image in hidden render buffer for high resolution rendering. This function is the same as
     * getRenderedImage but makes orthographic projection.
     *
     * @param width  image width
     * @param height image height
     * @param center camera position
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage2D(int width, int height, float[] center);

    /**
     * Generates image in hidden render buffer for high resolution rendering. This function is the same as
     * getRenderedImage but makes orthographic projection.
     *
     * @param width       image width
     * @param height      image height
     * @param center      camera position
     * @param scaleFactor scale factor for width & height
     * @return RenderedImage instance or null in case of error
     */
    public RenderedImage getRenderedImage2D(int width, int height, float[] center, float scaleFactor);

    /**
     * Picks Nodes from Cortona according to pointer on the Cortona3d window
     *
     * @param x horizontal coordinate in pixels of SGuI window coordinates system
     * @param y vertical coordinate in pixels of SGuI window coordinates system
     * @return ordered array of picked Nodes or null if pick is unsuccessful
     */
    public Node[] pick(float x, float y);

    /**
     * Gets picked nodes
     *
     * @return ordered array of picked Nodes or null if pick is unsuccessful
     */
    public Node[] getPickedNodes();

    /**
     * Gets normal of last picked point.
     *
     * @return normal of last picked point
     */
    public float[] getPickedNormal();

    /**
     * Gets last picked point coordinate.
     *
     * @return last picked point coordinate
     */
    public float[] getPickedPoint();

    /**
     * Adds node to skip node list
     *
     * @param Node node to skip
     */
    public void addSkipNode(Node Node);

    /**
     * Removes node from skip node list
     *
     * @param Node node to remove from skip list
     * @return true if node removed
     */
    public boolean removeSkipNode(Node Node);

    /**
     * Clear skip node list.
     */
    public void clearSkipNodes();

    /**
     * Gets skip node list.
     */
    public Node[] getSkipNodes();

    /**
     * Tests node in skip list
     *
     * @param Node node to test
     * @return true if node is in skip list
     */
    public boolean isSkipNode(Node Node);

    /**
     * Gets array of available renderers.
     *
     * @return String array of Renderers or null if can't get Info about available renderers
     */
    public String[] getAvailableRenderers();

    /**
     * Gets current renderer index in array of available renderers.
     *
     * @return number of current renderer
     */
    public int getCurrentRenderer();

    /**
     * Sets current renderer by Index.
     *
     * @param rendererIndex new number of renderer
     */
    public void setCurrentRenderer(int rendererIndex);

    /**
     * Sets current renderer by entry name.
     *
     * @param rendererName new name of renderer
     */
    public void setCurrentRenderer(String rendererName);

    /**
     * Gets renderingMode
     *
     * @return rendering mode
     */
    public int getRenderingMode();

    /**
     * Sets rendering mode for Cortona3d.
     *
     * @param renderingMode one of the RenderingMode constants
     */
    public void setRenderingMode(int renderingMode);

    /**
     * Gets projection mode for Cortona3d.
     *
     * @return current projection mode
     */
    public int getProjectionType();

    /**
     * Sets projection mode for Cortona3d.
     *
     * @param projectionType one of the ProjectionType constants
     */
    public void setProjectionType(int projectionType);

    /**
     * Gets scale factor which is user for high resolution rendering
     *
     * @return scale factor
     */
    public float getScaleFactor();

    /**
     * Sets scale factor which is user for high resolution rendering
     *
     * @param scaleFactor scale factor
     */
    public void setScaleFactor(float scaleFactor);

    /**
     * Gets current frame rate
     *
     * @return current frame rate
     */
    public float getCurrentFrameRate();

    /**
     * Gets projection of a given point to viewport
     *
     * @param point     real coordinates of point
     * @param viewCoord projection of a point to viewport
     * @return false in case of error
     */
    public boolean getPointProjection(float[] point, float[] viewCoord);

    /**
     * What is current headlight state?
     *
     * @return true if headlight is on
     */
    public boolean isHeadlightEnabled();

    /**
     * Enables or disables headlight
     *
     * @param state new state of headlight
     */
    public void enableHeadlight(boolean state);

    /**
     * Creates a scene node of the specified type
     *
     * @param nodeType the type of node - official node name
     * @return new vrml node
     */
    public Node createNode(String nodeType);

    /**
     * Creates a field of the given type
     *
     * @param fieldType field type
     * @return new field
     */
    public Field createField(int fieldType);

    /**
     * Creates a field of the given type
     *
     * @param fieldType field type
     * @return new field
     */
    public Field createField(String fieldType);

    /**
     * Get Nodes of top-level bindable nodes of given type.
     *
     * @param type the type of binding stack
     * @return BindableNodesCollection
     */
    public BindableNodesCollection getBindables(int type);

    /**
     * Get root nodes.
     */
    public NodesCollection getRootNodes();

    /**
     * Searches nodes by name.
     *
     * @param nodeName - name to search in DefName
     * @return node with the given name
     */
    public Node getNodeByName(String nodeName);

    /**
     * Creates a route.
     *
     * @param sourceNode      a source node
     * @param outFieldName	  a name of source node's field
     * @param destinationNode a destination node
     * @param inFieldName     a name of destination node's field
     */
    public void addRoute(Node sourceNode, String outFieldName, Node destinationNode, String inFieldName);

    /**
     * Deletes a route.
     *
     * @param sourceNode      a source node
     * @param outFieldName    a name of source node's field
     * @param destinationNode a destination node
     * @param inFieldName     a name of destination node's field
     */
    public void removeRoute(Node sourceNode, String outFieldName, Node destinationNode, String inFieldName);

    /**
     * Clears scene in viewer
     */
    public void clearScene();

    /**
     * Loads a vrml scene to the viewer from resolved url
     *
     * @param resolvedUrl a vrml source resolved url
     */
    public void loadScene(String resolvedUrl);

    /**
     * Loads a vrml scene to the viewer from string
     *
     * @param vrmlSourceText a vrml source to read
     */
    public void loadSceneFromString(String vrmlSourceText);

    /**
     * Loads a vrml scene to the viewer from string
     *
     * @param vrmlSourceText a vrml source to read
     * @param resolvedUrl    a resolved url of root scene
     */
    public void loadSceneFromString(String vrmlSourceText, String resolvedUrl);

    /**
     * Loads a vrml scene to the viewer from stream.
     *
     * @param inputStream the stream to read vrml from
     * @param resolvedUrl a resolved url of root scene
     */
    public void loadSceneFromStream(InputStream inputStream, String resolvedUrl);

    /**
     * Loads vrml from string and extracts node instances.
     *
     * @param vrmlString a vrml source to read
     * @return created nodes
     */
    public Node[] createVrmlFromString(String vrmlString);

    /**
     * Creates root nodes from url.
     *
     * @param urlString	    url to read from
     * @param loadingListener a listener which listens for LoadingEvent
     */
    public void createVrmlFromUrl(String urlString, LoadingListener loadingListener);

    /**
     * Loads vrml from stream and extracts node instances.
     *
     * @param inputStream a stream to read vrml from
     * @return created nodes
     */
    public Node[] createVrmlFromStream(InputStream inputStream);

    /**
     * Obtains names of known node types
     *
     * @return Array of known node types
     */
    public String[] getKnownNodeTypes();

    /**
     * Retrieves NodeFactory instance for node 'nodeName' defined in scene
     *
     * @param nodeName a node to retrieve factory for
     * @return NodeFactory instance for the node
     */
    public NodeFactory getNodeFactory(String nodeName);

    /**
     * Creates a new NodeFactory
     *
     * @param baseUrl a base url to resolve
     * @param encoding an encoding of vrml source
     * @return NodeFactory
     */
    public NodeFactory createNodeFactory(String baseUrl, String encoding);

    /**
     * Create a new NodeFactory from inputStream
     *
     * @param inputStream a stream to read from
     * @param baseUrl a base url to resolve
     * @return NodeFactory
     */
    public NodeFactory createNodeFactory(InputStream inputStream, String baseUrl);

    /**
     * Checks current scene validity according to VRML.
     */
    public void validateScene();

    /**
     * Sets the proxy object that to be used to connect to network resources.
     *
     * @param proxy proxy object
     */
    public void setProxy(Proxy proxy);

    /**
     * Adds cortona event listener instance.
     *
     * @param l listener to add
     */
    public void addCortonaEventListener(CortonaEventListener l);

    /**
     * @param l the cortona event listener to remove
     */
    public void removeCortonaEventListener(CortonaEventListener l);

    /**
     * Adds mouse listener to inner component of Cortona.
     *
     * @param l mouse listener to add
     */
    public void addMouseListener(MouseListener l);

    /**
     * Removes mouse listener from inner component of Cortona
     *
     * @param l mouse listener to remove
     */
    public void removeMouseListener(MouseListener l);

    /**
     * Adds mouse motion listener to inner component of Cortona
     *
     * @param l mouse motion listener to add
     */
    public void addMouseMotionListener(MouseMotionListener l);

    /**
     * Removes mouse motion listener from inner component of Cortona
     *
     * @param l mouse motion listener to remove
     */
    public void removeMouseMotionListener(MouseMotionListener l);

    /**
     * Adds mouse wheel listener to inner component of Cortona
     *
     * @param l mouse wheel listener to add
     */
    public void addMouseWheelListener(MouseWheelListener l);

    /**
     * Removes mouse wheel listener from inner component of Cortona
     *
     * @param l mouse wheel listener to remove
     */
    public void removeMouseWheelListener(MouseWheelListener l);

    /**
     * Adds key listener to inner component of Cortona
     *
     * @param l key listener to add
     */
    public void addKeyListener(KeyListener l);

    /**
     * Removes key listener from inner component of Cortona
     *
     * @param l key listener to remove
     */
    public void removeKeyListener(KeyListener l);

    /**
     * Adds focus listener to inner component of Cortona
     *
     * @param l focus listener to add
     */
    public void addFocusListener(FocusListener l);

    /**
     * Removes focus listener from inner component of Cortona
     *
     * @param l focus listener to remove
     */
    public void removeFocusListener(FocusListener l);

    /**
     * Shut down Cortona's internal threads and release resources.
     */
    public void shutdown();

    /**
     * Factory class to get viewer
     */
    final class Factory {
        /**
         * Holds only a static accessor and is never instantiated.
         */
        private Factory() {
        }

        /**
         * Delegates to Engine, so every call returns whatever instance the engine supplies.
         */
        public static Cortona getViewer() {
            return Engine.getCortona();
        }
    }
}
