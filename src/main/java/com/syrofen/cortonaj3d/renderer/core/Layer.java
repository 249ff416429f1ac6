package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.renderer.api.RobBackground;
import com.syrofen.cortonaj3d.renderer.api.RobCamera;
import com.syrofen.cortonaj3d.renderer.api.RobFog;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.renderer.api.RobLight;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.renderer.api.RobView;
import com.syrofen.cortonaj3d.renderer.util.Pos12d;
import com.syrofen.cortonaj3d.renderer.util.Util;
import com.syrofen.cortonaj3d.renderer.util.Vec3d;

/**
 *  Base class for layer objects - a object that can contain other layers, shapeItems, lights, background and so on.
 */
public abstract class Layer extends Dimension implements RobLayer
{
    // 2d layer size
    private double m_sizeX = -1.0;  // width of the layer, non-positive means auto.
    private double m_sizeY = -1.0;  // height of the layer, non-positive means auto.

    // background/fog/camera, null if not given
    private Background m_background;
    private Fog m_fog;
    private Camera m_camera;

    // Given a choice to render
    private int m_choice = -1;

    // Traverse scene graph info
    private Traverse m_traverse = new Traverse();

    // Next four arrays are temporary work benches.
    private ArrayT<LightContext> m_lightStack = new ArrayT<LightContext>(8);
    private ArrayT<ShapeContext> m_transparents = new ArrayT<ShapeContext>(16);
    private ArrayT<ShapeContext> m_bitmaps = new ArrayT<ShapeContext>(4);
    private ArrayT<LayerContext> m_layers = new ArrayT<LayerContext>(4);

    /**
     * Constructor.
     */
    protected Layer(final Camera defCam)
    {
        m_camera = defCam;
    }

    public final float sizeX()
    {
        return (float)m_sizeX;
    }

    public final float sizeY()
    {
        return (float)m_sizeY;
    }

    public final void resize(final float sx, final float sy)
    {
        m_sizeX = sx;
        m_sizeY = sy;
    }

    public void setBackground(final RobBackground background)
    {
        m_background = (Background)background;
    }

    public final RobBackground background()
    {
        return m_background;
    }

    public final void setFog(final RobFog fog)
    {
        m_fog = (Fog)fog;
    }

    public final RobFog fog()
    {
        return m_fog;
    }

    public final boolean hasFog()
    {
        return m_fog != null && m_fog.range() > 0.0f;
    }

    public final void setCamera(final RobCamera robCamera)
    {
        Camera camera = (Camera)robCamera;
        if (is2D() && camera.isPerspective())
        {
            throw new IllegalArgumentException("2D layer does not support perapective camera.");
        }
        m_camera = camera;
    }

    public final RobCamera camera()
    {
        return m_camera;
    }

    public void draw(final RobView robView)
    {
        try
        {
            View view = (View)robView;
            // A frame is only finished when it was started; any failure is logged rather than
            // passed on to the caller.
            if (view.startFrame())
            {
                drawFrame(view);
                view.finishFrame();
            }
        }
        catch (Throwable t)
        {
            Log.fatal(t.getMessage(), t);
        }
    }

    public void startLayer()
    {
        m_traverse.start();
        m_choice = -1;
        // The root group must be pushed first because Traverse.add asserts that the first item is
        // a PUSH.
        pushTransform(null);     // first pushs root
    }

    public void finishLayer()
    {
        popTransform();          // pop root
        m_traverse.finish();
    }

    public final void setChoice(final int choice)
    {
        m_choice = choice;
    }

    protected final int choice()
    {
        return m_choice;
    }

    public void pushTransform(final RobTransform transform)
    {
        m_traverse.push(new PushItem(this, (Transform)transform));
        // Each group starts with no choice, so items are not filtered until setChoice is called
        // inside it.
        setChoice(-1);
    }

    public void popTransform()
    {
        setChoice(-1);
        m_traverse.pop(new PopItem(this));
    }

    public void addShape(final RobShape shape)
    {
        if (is2D())
        {
            // Check it is 2D.
            Renderable geometry = (Renderable)shape.geometry();
            if (geometry != null && geometry.is3D())
            {
                throw new IllegalArgumentException("2D layer does not support 3D geometry.");
            }
        }
        m_traverse.add(new ShapeItem(this, (Shape)shape));
    }

    public void addLight(final RobLight light)
    {
        if (is2D())
        {
            throw new IllegalArgumentException("2D layer does not support lights.");
        }
        m_traverse.add(new LightItem(this, (Light)light));
    }

    public void addLayer(final RobLayer layer)
    {
        m_traverse.add(new LayerItem(this, (Layer)layer));
    }

    final public double[] viewPos()
    {
        return m_camera.pos();
    }

    final public double[] viewPosI()
    {
        return m_camera.posI();
    }

    final public double[] modelPos()
    {
        // due to coordinate order, viewPoint is before any transform.
        return m_traverse.top() != null ? m_traverse.top().modelPos : viewPosI();
    }

    final public double[] worldPos()
    {
        return m_traverse.worldPos();
    }

    public final double[] modelNorTrs()
    {
        if (is2D())
        {
            return null;
        }
        else if (m_traverse.top() != null)
        {
            return m_traverse.top().modelNorTrs;
        }
        else
        {
            return viewPosI();
        }
    }

    public final double maxScale()
    {
        return m_traverse.maxScale();
    }

    /**
     * Draw layer.
     *
     * @param view View renderer to draw on.
     */
    protected void drawFrame(final View view)
    {
        // Push layer clipping plane.
        if (!view.pushLayer(this))
        {
            return;
        }

        // transform each item in the layer and reject the ones which are outside of view.
        ZRange zr = transformAndReject(view);

        // Draw this layer's background.
        drawBackground(view);

        // Set clippling planes
        if (is3D())
        {
            double minZ = zr.minZ();
            double maxZ = zr.maxZ();
            // Near and far planes come from the union of the Z ranges of shapes that were not
            // rejected.
            view.setMinMaxZ(minZ, maxZ);
        }

        // Draw opaque items and setup lists for transparents.
        drawOpaque(view);

        // Draw transparent shapeItems - sorted in descending order so the farthest get drawn first.
        drawTransparent(view);

        // Draw bitmap shapeItems in the layer.
        drawBitmaps(view);

        // Draw all sublayers of this layer
        drawLayers(view);

        // Pop layer clipping plane.
        view.popLayer();
    }

    /**
     * Traverse all items in a layer and reject the ones that are out of view.
     * The left ones are potential for drawing.
     *
     * @return Z range of the layer
     */
    protected ZRange transformAndReject(final View view)
    {
        ZRange zr = is3D() ? new ZRange() : null;
        for (Item item = m_traverse.first(); item != null; item = m_traverse.next(item))
        {
            PushItem group = m_traverse.top();
            switch (item.type())
            {
                case Item.SHAPE:
                    ShapeItem shapeItem = (ShapeItem)item;
                    if (!shapeItem.reject(view))
                    {
                        // apply Z-range of this shape item.
                        if (is3D())
                        {
                            zr.apply(shapeItem.clipInfo.zr);
                        }
                    }
                    break;

                case Item.PUSH:
                    PushItem pushItem = (PushItem)item;
                    pushItem.validatePos(this, group);
                    // Lights are rebuilt every frame, so lists from the previous frame must be
                    // dropped before LIGHT items add to them.
                    pushItem.lightList.clear();
                    break;

                case Item.LIGHT:
                    // Prepare lights for drawing.
                    LightItem lightItem = (LightItem)item;
                    Light light = lightItem.light;
                    // Directional lights stay in their own group; point and spot lights are
                    // attached to the root so they light the whole layer.
                    PushItem scope =  light.isGroupScope() ? group : m_traverse.root();
                    scope.lightList.add(new LightContext(light, group));
                    break;
            }
        }
        return zr;
    }

    /**
     * Draw layer background.
     * Control moves to draw() for actual drawing.
     */
    protected void drawBackground(final View view)
    {
        if (m_background != null)
        {
            // change camera to something suitable for the background.
            final Camera oldCam = m_camera;
            // An orthogonal camera cannot show a surrounding background, so a perspective camera
            // is swapped in and the frustum rebuilt.
            if (is3D() && m_camera.isOrthogonal())
            {
                m_camera = backgroundCamera();
                view.initFrustum(m_camera);
            }

            // change camera transform to suitable for a background translation.
            float[] camPos = m_camera.transform();
            // An identity rotation at the origin keeps the background centered on the eye whatever
            // the camera position.
            m_camera.setTransform(m_bgCamPos);

            // compute position of the background.
            PushItem pushItem = new PushItem(this, m_background);
            pushItem.validatePos(this, null);
            // The background's PushItem becomes the only group so modelPos() and worldPos() see
            // its system while it is drawn.
            m_traverse.setTop(pushItem);

            // draw the background
            m_background.draw(view);
            m_traverse.setTop(null);

            // restore the camera
            m_camera.setTransform(camPos);
            if (m_camera != oldCam)
            {
                // restore the camera
                m_camera = oldCam;
                view.initFrustum(m_camera);
            }
        }
        else
        {
            // With no background the viewport is cleared to black.
            view.clearViewPort(view.isRootLayer(), true, m_black);
        }
    }

    /**
     * Get a camera to use for background rendering.
     *
     * @return a camera to use for background rendering.
     */
    abstract protected PerspectiveCamera backgroundCamera();

    /**
     * Render all opaque objects and pile up transparent and bitmap items for later processing.
     */
    protected void drawOpaque(final View view)
    {
        // flush work benches
        m_lightStack.clear();
        m_transparents.flush();
        m_bitmaps.flush();
        m_layers.clear();

        // render opaque shapeItems
        for (Item item = m_traverse.first(); item != null; item = m_traverse.next(item))
        {
            PushItem group = m_traverse.top();
            switch (item.type())
            {
                case Item.SHAPE:
                    ShapeItem shapeItem = (ShapeItem)item;
                    if (shapeItem.rejected)
                    {
                        break;
                    }

                    // Validate appearance
                    Appearance appearance = shapeItem.validateAppearance(view);

                    // Draw opaque non-bitmaps now, defer transparents and bitmaps
                    if (!shapeItem.isBitmap())
                    {
                        LightInfo lightInfo = makeLightInfo(shapeItem);
                        if (appearance.isOpaque())
                        {
                            // Draw now
                            group.setZBufferMode(view, true, true, true);
                            shapeItem.draw(view, appearance, lightInfo);
                        }
                        else
                        {
                            m_transparents.add(new ShapeContext(shapeItem, group, appearance, lightInfo));
                        }
                    }
                    else
                    {
                        m_bitmaps.add(new ShapeContext(shapeItem, group, appearance, null));
                    }
                    break;

                case Item.PUSH:
                    PushItem pushItem = (PushItem)item;
                    // The root's list also holds every positional light, so those are on the stack
                    // for the whole traversal.
                    for (int i = 0; i < pushItem.lightList.size(); ++i)
                    {
                        LightContext lc = pushItem.lightList.getAt(i);
                        if (lc.light.isEnabled())
                        {
                            m_lightStack.add(lc);
                        }
                    }
                    break;

                case Item.POP:
                    // Pops the same number of enabled lights the matching PUSH added; toggling a
                    // light between the two would unbalance the stack.
                    for (int i = 0; i < group.lightList.size(); ++i)
                    {
                        Light light = group.lightList.getAt(i).light;
                        if (light.isEnabled())
                        {
                            // Only enabled lights were pushed, so only enabled ones are popped.
                            m_lightStack.popBack();
                        }
                    }
                    break;

                case Item.LAYER:
                    LayerItem layerItem = (LayerItem)item;
                    m_layers.add(new LayerContext(layerItem.layer, group));
                    break;
            }
        }
    }

    /**
     * Draw all transparent shapeItems in the layer.
     */
    protected void drawTransparent(final View view)
    {
        // sort the list by depth, the farthest first.
        m_transparents.sort();

        // draw one by one
        for (int i = 0; i < m_transparents.size(); ++i)
        {
            // Draw this transparent
            ShapeContext sc = m_transparents.getAt(i);
            m_traverse.setTop(sc.group);
            // Transparents check Z but do not write it, so farther transparents drawn earlier do
            // not hide nearer ones.
            sc.group.setZBufferMode(view, true, false, true);
            sc.shapeItem.draw(view, sc.appearance, sc.lightInfo);
        }
    }

    /**
     * Draw all bitmap shapeItems in the layer.
     */
    protected void drawBitmaps(final View view)
    {
        for (int i = 0; i < m_bitmaps.size(); ++i)
        {
            // Draw this bitmap
            ShapeContext sc = m_bitmaps.getAt(i);
            m_traverse.setTop(sc.group);
            // Bitmaps neither write nor check Z, so they appear above all geometry in the layer.
            sc.group.setZBufferMode(view, true, false, false);
            sc.shapeItem.draw(view, sc.appearance, sc.lightInfo);
        }
    }

    /**
     * Draw all sublayers in the layer.
     */
    protected void drawLayers(final View view)
    {
        for (int i = 0; i < m_layers.size(); ++i)
        {
            LayerContext lc = m_layers.getAt(i);
            m_traverse.setTop(lc.group);
            lc.layer.drawFrame(view);
        }

        // restore model position
        m_traverse.setTop(null);
    }

    /**
     * Determine the lights to shine on this shape
     *
     * @param shapeItem Shape item to validate lighting
     * @return the lights to shine on this shape
     */
    private LightInfo makeLightInfo(final ShapeItem shapeItem)
    {
        if (m_lightStack.isEmpty())
        {
            return null;
        }

        // find light source
        Appearance appearance = (Appearance)shapeItem.shape.appearance();
        Renderable renderable = (Renderable)shapeItem.shape.geometry();
        if (appearance == null || appearance.isUnlit() || renderable.isUnlit())
        {
            return null;
        }

        // make a light list for this shape
        Geometry geometry = (Geometry)renderable;
        ClipInfo clipInfo = shapeItem.clipInfo;
        double rr = Util.sqr(clipInfo.radius);
        LightInfo lightInfo = new LightInfo();
        lightInfo.isDirectional = true;
        // Draft when the squared distance times the index count exceeds a million squared radii,
        // e.g. center 100 away, 1000 indices and radius 1 give 1E7 > 1E6.
        lightInfo.isDraft = Vec3d.modSq(clipInfo.center) * geometry.coordIndexCount() > 1E6 * rr;

        // check all lights
        final double[] l = Vec3d.newVec();
        final double[] d = Vec3d.newVec();
        for (int i = 0; i < m_lightStack.size(); ++i)
        {
            // get model system properties of the light source
            LightContext lc = m_lightStack.getAt(i);

            // Compute area of influence
            if (!lc.light.isDirectional())
            {
                // compute center of the light source in the object coordinate system.
                Vec3d.copy(l, lc.light.location());
                // The light location is moved into the shape's model system through the modelPos
                // of the group that held the light, not of the shape's group.
                Pos12d.pntToBas(l, lc.group.modelPos, l);
                Vec3d.sub(l, clipInfo.center, l);

                // check if the light is inside of sphere of attenuation relative to geometry center.
                double radius = lc.light.radius() * lc.group.maxScale;
                double m = Vec3d.modSq(l);
                double a = clipInfo.radius + radius;
                // Squared distances are compared to avoid a square root; touching spheres (m ==
                // a*a) count as outside.
                if (m >= a * a)
                {
                    // geometry is fully outside of sphere of influence
                    continue;
                }

                // check if light source is in a cone of influence, if it is a spot light.
                if (lc.light.isSpot() && m > rr)
                {
                    m = 1.0 / Math.sqrt(m);
                    SpotLight sl = (SpotLight)lc.light;
                    Vec3d.copy(d, sl.direction());
                    Pos12d.vecToBas(d, lc.group.modelNorTrs, d);
                    Vec3d.norm(d, d);
                    a = Math.acos(m * Vec3d.prod(d, l));
                    // The cone test is widened by the geometry's angular half-size
                    // asin(radius/distance), so a sphere touching the cone edge still counts as
                    // lit.
                    if (a > sl.cutOffAngle() && a >= sl.cutOffAngle() + Math.asin(m * clipInfo.radius))
                    {
                        // it is out of a preferable sector
                        continue;
                    }
                }

                // it is a positional light
                lightInfo.isDirectional = false;
            }

            // put model system properties into the list
            lightInfo.lights.add(lc.light);
            lightInfo.positions.add(lc.group.modelPos);
            lightInfo.normalTransforms.add(lc.group.modelNorTrs);
        }

        // return the result
        return lightInfo;
    }

    /**
     * Transformation item for layer.
     */
    private abstract static class Item
    {
        static final int PUSH      = 0;
        static final int POP       = 1;
        static final int LIGHT     = 2;
        static final int SHAPE     = 3;
        static final int LAYER     = 4;

        // link to next item, null for the last
        Item next;

        // group choice at the moment of adding
        int choice;

        Item(final Layer layer)
        {
            // Records the choice active when the item is added; pushTransform and popTransform
            // reset it to -1.
            this.choice = layer.m_choice;
        }

        abstract int type();

        final boolean isPush()
        {
            return type() == PUSH;
        }

        final boolean isPop()
        {
            return type() == POP;
        }

        final boolean isLight()
        {
            return type() == LIGHT;
        }

        final boolean isShape()
        {
            return type() == SHAPE;
        }

        final boolean isLayer()
        {
            return type() == LAYER;
        }
    }

    /**
     * Start of a group item.
     */
    private static final class PushItem extends Item
    {
        // group transformation node, can be null
        Position transform;

        // group terminator
        PopItem terminator;

        // light visible from this item and deep
        ArrayT<LightContext> lightList = new ArrayT<LightContext>(1);

        // local systems
        double[] modelPos;
        double[] worldPos;
        double[] modelNorTrs;

        // effective scale factor affecting this position
        double maxScale;

        PushItem(final Layer layer, final Position transform)
        {
            super(layer);
            this.transform = transform;

            PosMath pm = layer.posMath();

            modelPos = pm.newPos();
            worldPos = pm.newPos();
            modelNorTrs = layer.is3D() ? Pos12d.newPos() : null;

            pm.makeIdentity(modelPos);
            pm.makeIdentity(worldPos);

            if (layer.is3D())
            {
                pm.makeIdentity(modelNorTrs);
            }

            maxScale = 1;
        }

        final int type()
        {
            return PUSH;
        }

        final void validatePos(final Layer layer, final PushItem parent)
        {
            final PosMath pm = layer.posMath();
            if (transform != null && transform.pos() != null)
            {
                // Change the model position
                if (parent != null)
                {
                    pm.posToBas(worldPos, parent.worldPos, transform.pos());
                }
                else
                {
                    pm.copy(worldPos, transform.pos());
                }
                // The model system is the world position taken in the inverse view system, so the
                // camera is already part of it.
                pm.posToBas(modelPos, layer.viewPosI(), worldPos);
                if (layer.is3D())
                {
                    Pos12d.norTrs(modelNorTrs, modelPos);
                }
                maxScale = pm.maxScale(modelPos);
            }
            else if (parent != null)
            {
                // Set parent's model position
                pm.copy(worldPos, parent.worldPos);
                pm.copy(modelPos, parent.modelPos);
                if (layer.is3D())
                {
                    Pos12d.copy(modelNorTrs, parent.modelNorTrs);
                }
                maxScale = parent.maxScale;
            }
            else
            {
                // A root without a transform is the world itself, so model space is just the
                // inverse view.
                pm.makeIdentity(worldPos);
                pm.copy(modelPos, layer.viewPosI());
                if (layer.is3D())
                {
                    Pos12d.norTrs(modelNorTrs, modelPos);
                }
                maxScale = 1;
            }
        }

        /**
         * Adjust transparency mode with this group transparency mode.
         */
        final void setZBufferMode(final View view, final boolean defWriteFrame, final boolean defWriteZ, final boolean defCheckZ)
        {
            int mode;
            if (transform == null || (mode = ((Transform)transform).mode()) == -1)
            {
                view.setZBufferMode(defWriteFrame, defWriteZ, defCheckZ);
            }
            else
            {
                // Bit 4 writes the frame, bit 2 writes Z and bit 1 checks Z; mode -1 keeps the
                // caller's defaults.
                view.setZBufferMode((mode & 4) != 0, (mode & 2) != 0, (mode & 1) != 0);
            }
        }
    }

    /**
     * End of a group item.
     */
    private static final class PopItem extends Item
    {
        PopItem(final Layer layer)
        {
            super(layer);
        }

        final int type()
        {
            return POP;
        }
    }

    /**
     * Light node.
     */
    private static final class LightItem extends Item
    {
        // A light affecting shapeItems after this item.
        Light light;

        LightItem(final Layer layer, final Light light)
        {
            super(layer);
            this.light = light;
        }

        final int type()
        {
            return LIGHT;
        }
    }

    /**
     * Shape node.
     */
    private static final class ShapeItem extends Item
    {

        // Shape properties
        Shape shape;

        // Info about item position and shape.
        ClipInfo clipInfo;

        // Rejection flag
        boolean rejected;

        ShapeItem(final Layer layer, final Shape shape)
        {
            super(layer);
            this.shape = shape;
            this.rejected = false;
            this.clipInfo = new ClipInfo(layer.dim());
        }

        final int type()
        {
            return SHAPE;
        }

        final boolean reject(final View view)
        {
            // Call rejection
            shape.willReject();
            Renderable geometry = (Renderable)shape.geometry();
            // A shape without geometry is always rejected.
            rejected = geometry != null ? geometry.reject(view, (Appearance) shape.appearance(), clipInfo) : true;

            // Inform if the item will be drawn.
            if (!rejected)
            {
                shape.willDraw();
            }
            return rejected;
        }

        /**
         * Draw the shapeItem.
         */
        final void draw(final View view, final Appearance appearance, final LightInfo lightInfo)
        {
            Renderable geometry = (Renderable)shape.geometry();
            geometry.render(view, appearance, lightInfo, clipInfo.flags);
        }

        private Appearance validateAppearance(final View view)
        {
            Appearance appearance = (Appearance)shape.appearance();
            if (appearance == null)
            {
                appearance = view.defaultAppearance();
            }
            return appearance;
        }

        private boolean isBitmap()
        {
            Renderable geometry = (Renderable)shape.geometry();
            return geometry.isBitmap();
        }
    }

    /**
     * Sublayer node.
     */
    private static final class LayerItem extends Item
    {
        // Layer to draw.
        Layer layer;

        LayerItem(final Layer layer, final Layer child)
        {
            super(layer);
            this.layer = child;
        }

        final int type()
        {
            return LAYER;
        }
    }

    /**
     * Keep info on an affiliation of a shape within a layer with a light.
     */
    private static final class LightContext
    {
        Light light;
        PushItem group;

        LightContext(final Light light, final PushItem group)
        {
            this.light = light;
            this.group = group;
        }
    }

    /**
     * Keep info on a shape whose drawing is deferred within a layer.
     */
    private static final class ShapeContext implements Comparable<ShapeContext>
    {
        ShapeItem shapeItem;
        PushItem group;
        Appearance appearance;
        LightInfo lightInfo;

        ShapeContext(final ShapeItem shapeItem, final PushItem group, final Appearance appearance, final LightInfo lightInfo)
        {
            this.shapeItem = shapeItem;
            this.group = group;
            this.appearance = appearance;
            this.lightInfo = lightInfo;
        }

        // compare two shapeItems in descending order so farther shapeItems get drawn first.
        public int compareTo(final ShapeContext other)
        {
            // Shapes are ordered by nearest Z of their range, farthest first; ties keep no set
            // order.
            double z1 = shapeItem.clipInfo.zr.minZ();
            double z2 = other.shapeItem.clipInfo.zr.minZ();

            // descending order
            if (z1 > z2)
            {
                return -1;
            }
            else if (z1 < z2)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }

    /**
     * Keep info on an affiliation of a sublayer within a layer.
     */
    private static final class LayerContext
    {
        Layer layer;
        PushItem group;

        LayerContext(final Layer layer, final PushItem group)
        {
            this.layer = layer;
            this.group = group;
        }
    }

    /**
     * traversal iterator for layer.
     */
    private final class Traverse
    {
        // sorted global transformations, lights and shapeItems
        private PushItem m_list;
        private Item m_lastItem;

        // group stack
        private ArrayT<PushItem> m_groupStack = new ArrayT<PushItem>(16);

        /**
         * Reset the structure.
         */
        final void start()
        {
            m_list = null;
            m_lastItem = null;
            m_groupStack.clear();
        }

        final void finish()
        {
            // Each pushTransform must be matched by a popTransform before the layer ends.
            assert m_groupStack.isEmpty();
        }

        final void push(final PushItem item)
        {
            add(item);
            m_groupStack.add(item);
        }

        final void pop(final PopItem item)
        {
            add(item);
            // The terminator lets choice filtering skip a whole group in one step.
            m_groupStack.back().terminator = item;
            m_groupStack.popBack();
        }

        /**
         * Add new item to the collection.
         */
        final void add(final Item item)
        {
            // link the item for a sequental path
            item.next = null;

            // append the item to the list
            if (m_lastItem == null)
            {
                assert item.isPush();

                // status is a push group
                m_list = (PushItem)item;
            }
            else
            {
                // status is traversing
                m_lastItem.next = item;
            }
            m_lastItem = item;
        }

        /**
         * Move to the first item. Reset the iterator.
         */
        final Item first()
        {
            // Iteration rebuilds the group stack from scratch, so any group left by setTop is
            // discarded.
            m_groupStack.clear();
            return m_list;
        }

        /**
         * Move to the next item.
         */
        final Item next(Item item)
        {
            // count the coordinate system within the list.
            if (item.isPush())
            {
                // a new transform
                m_groupStack.add((PushItem)item);
            }
            else if (item.isPop())
            {
                // a transform ends
                m_groupStack.popBack();
            }

            // step to the next item in a item list
            item = item.next;

            // check group choices
            while (item != null && item.choice >= 0 && !m_groupStack.isEmpty() &&
                    m_groupStack.back().transform != null &&
                    item.choice != ((Transform)m_groupStack.back().transform).whichChoice())
            {
                // terminate nearest choice group, move to the next item after the terminator
                if (item.isPush())
                {
                    // Jumping to the terminator lets the following step leave the whole unchosen
                    // subgroup, so its shapes, lights and nested groups are all skipped together.
                    item = ((PushItem)item).terminator;
                }
                item = item.next;
            }

            // return resultant node
            return item;
        }

        /**
         * Get the root group.
         */
        final PushItem root()
        {
            return m_list;
        }

        /**
         * Get top group.
         */
        final PushItem top()
        {
            return m_groupStack.isEmpty() ? null : m_groupStack.back();
        }

        /**
         * Set top group.
         * Used for drawing a background.
         */
        final void setTop(final PushItem item)
        {
            m_groupStack.clear();
            if (item != null)
            {
                m_groupStack.add(item);
            }
        }

        /**
         * Get world position for the current group.
         */
        final double[] worldPos()
        {
            return m_groupStack.isEmpty() ? posMath().identPos() : m_groupStack.back().worldPos;
        }

        /**
         * Get current max scale factor.
         */
        final double maxScale()
        {
            // Requires a current group; an empty stack throws here, unlike worldPos().
            return m_groupStack.back().maxScale;
        }
    }

    // constant load vectors
    static private final float[] m_black = {0, 0, 0};
    static private final float[] m_bgCamPos = {0, 0, 0,  1, 0, 0,  0, 1, 0,  0, 0, 1};
}
