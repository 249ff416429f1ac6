/*
 * Builds the renderer objects for a bindable background: a colored sphere of sky and ground
 * latitude bands plus up to six textured box faces whose images are fetched from URL lists. Field
 * changes only set dirty bits in m_changed. Once the node is bound, validateState creates the
 * RobBackground and completeChanges rebuilds each dirty face through adjustPan and the sky through
 * adjustSky. compose then refills the RobBackground with whatever m_valid marks as drawable.
 * Fetches finish later through FetcherImpl, which attaches the image and composes again. update
 * feeds the camera orientation each frame, and whenRendererChanged drops every renderer object and
 * requeues the faces.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.BindableNode;
import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Fetcher;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GlobalTransform;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.ImageWorkshop;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.Transport;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobBackground;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.MFColor;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFString;

import java.io.InputStream;
import java.util.Arrays;

public final class Background extends BindableNode implements PositionAware, ResourceUrl {
    public final MFFloat groundAngle = new MFFloat(3);
    public final MFColor groundColor = new MFColor(3);
    public final MFString backUrl = new MFString(3);
    public final MFString bottomUrl = new MFString(3);
    public final MFString frontUrl = new MFString(3);
    public final MFString leftUrl = new MFString(3);
    public final MFString rightUrl = new MFString(3);
    public final MFString topUrl = new MFString(3);
    public final MFFloat skyAngle = new MFFloat(3);
    public final MFColor skyColor = new MFColor(3, 0, 0, 0);

    /**
     * Stays null while the node has never been bound, and again after whenRendererChanged. While
     * it is null, completeChanges, update and image attachment all do nothing.
     */
    private RobBackground m_rob;

    /**
     * The index order matches the rows of coordIndex and the slots of m_panShapes, m_panImages and
     * m_fetcher.
     */
    private static final int kPartIndex_Front = 0;
    private static final int kPartIndex_Left = 1;
    private static final int kPartIndex_Right = 2;
    private static final int kPartIndex_Bottom = 3;
    private static final int kPartIndex_Top = 4;
    private static final int kPartIndex_Back = 5;

    /**
     * Each face mask equals 1 << its index, for example Bottom index 3 gives 0x8, so loops over
     * parts 0 to 5 can use 1 << part. Sky is bit 6, outside those loops.
     */
    private static final int kPart_Front = 0x1;
    private static final int kPart_Left = 0x2;
    private static final int kPart_Right = 0x4;
    private static final int kPart_Bottom = 0x8;
    private static final int kPart_Top = 0x10;
    private static final int kPart_Back = 0x20;
    private static final int kPart_Sky = 0x40;

    /**
     * Holds the parts that still need rebuilding. adjustPan and adjustSky clear their own bits.
     */
    private int m_changed = kPart_Sky;  // in order to adjust sky later
    /**
     * Holds the parts that currently have something to draw. A face bit is set only while an image
     * is attached; the sky bit is set only while the band set has more than one color.
     */
    private int m_valid = 0;

    private RobCoordSet m_skyCoordSet;
    private RobColorSet m_skyColorSet;
    private RobFaceSet m_skyFaceSet;
    private RobShape m_skyShape;
    /**
     * All six face shapes are created together on the first adjustPan and share one coordinate set
     * and one texture coordinate set.
     */
    private RobShape[] m_panShapes;
    private ImageWorkshop.Image[] m_panImages;

    private GlobalTransform m_transform;
    private int m_graphVersion;
    /**
     * The band set last sent to the renderer, compared with a fresh one to skip unchanged work.
     * null forces a full rebuild.
     */
    private ArrayT<BgBand> m_currentBands;
    /**
     * Holds two RGB colors per band, start then finish, in band order, so color 2i is band i's
     * start and color 2i+1 its finish.
     */
    private FloatArray m_multipleColors = new FloatArray();
    private float[] m_skyCoords;
    private int[] m_skyCoordIndices;
    private int[] m_skyColorIndices;
    private static final int PNTPC = 20;  // points per circle
    private static final float bgBoxHalfSize = 1.0f;
    private String m_documentUrl;
    private String m_baseUrl;

    /**
     * Replaces the static type info shared by every Background instance with one built from this
     * instance.
     */
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }
    
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }
    
    public Background(Context context) {
        super(context);
    }

    /**
     * Validates first, so a bound node gets its renderer background on the first request. The
     * result is null while the node is unbound.
     */
    public RobBackground getRobThing() {
        validateState();
        return m_rob;
    }
    
    /**
     * Marks only the faces that have URLs, so their fetches start once renderer objects exist.
     * Faces without URLs have no image to clear yet.
     */
    public void initialize() {
        if (backUrl.size() > 0)     m_changed |= kPart_Back;
        if (bottomUrl.size() > 0)   m_changed |= kPart_Bottom;
        if (frontUrl.size() > 0)    m_changed |= kPart_Front;
        if (leftUrl.size() > 0)     m_changed |= kPart_Left;
        if (rightUrl.size() > 0)    m_changed |= kPart_Right;
        if (topUrl.size() > 0)      m_changed |= kPart_Top;
        
        super.initialize();
    }
    
    /**
     * Changes made while m_rob is null stay queued in m_changed until validateState creates it.
     * Faces are handled before the sky. compose at the end runs even though fetches started here
     * may complete later and compose again.
     */
    protected void completeChanges() {
        if (m_rob == null || m_changed == 0)
            return;

        if ((m_changed & kPart_Front) != 0)
            adjustPan(frontUrl, kPartIndex_Front);
        
        if ((m_changed & kPart_Left) != 0)
            adjustPan(leftUrl, kPartIndex_Left);
        
        if ((m_changed & kPart_Right) != 0)
            adjustPan(rightUrl, kPartIndex_Right);
        
        if ((m_changed & kPart_Bottom) != 0)
            adjustPan(bottomUrl, kPartIndex_Bottom);
        
        if ((m_changed & kPart_Top) != 0)
            adjustPan(topUrl, kPartIndex_Top);
        
        if ((m_changed & kPart_Back) != 0)
            adjustPan(backUrl, kPartIndex_Back);
        
        if ((m_changed & kPart_Sky) != 0)
            adjustSky();
        
        compose();
    }
    
    /**
     * Rebuilds the shape list from scratch on every call. With a valid sky, the sky shape is drawn
     * and the back color is null. Otherwise the back color is the first sky color, or black when
     * skyColor is empty. For example, one sky color (0.2, 0.3, 0.8) with no angles makes
     * composeBandSet return false, so the background is filled with that flat color.
     */
    private void compose() {
        m_rob.reset();

        final float[] backColor;
        if ((m_valid & kPart_Sky) != 0) {
            m_rob.addShape(m_skyShape);
            backColor = null;
        } else {
            backColor = new float[] { 0, 0, 0 };
            if (skyColor.size() > 0)
                skyColor.getAt(0, backColor);
        }
        m_rob.setBackColor(backColor);

        // Faces are added after the sky, in index order, and only those whose m_valid bit is set.
        for (int part = 0; part < 6; ++part)
            if ((m_valid & (1 << part)) != 0)
                m_rob.addShape(m_panShapes[part]);
        
        setNeedRedraw();
    }

    /**
     * The four angle and color fields feed one shared band set, so any of them dirties the whole
     * sky. Each URL field dirties only its own face. The actual rebuild happens in
     * completeChanges.
     */
    protected void whenFieldChanged(Field field) {
        if (field == groundAngle || field == groundColor || field == skyAngle || field == skyColor)
            m_changed |= kPart_Sky;
        else if (field == backUrl)
            m_changed |= kPart_Back;
        else if (field == bottomUrl)
            m_changed |= kPart_Bottom;
        else if (field == frontUrl)
            m_changed |= kPart_Front;
        else if (field == leftUrl)
            m_changed |= kPart_Left;
        else if (field == rightUrl)
            m_changed |= kPart_Right;
        else if (field == topUrl)
            m_changed |= kPart_Top;
        
        super.whenFieldChanged(field);
    }
    
    /**
     * Comparing graph versions makes the transform refresh and registration happen once per graph
     * version, even if the node is visited more than once.
     */
    protected void whenSceneGraphChanged(GraphValidatorState state) {
        if (m_graphVersion != state.graphVersion) {
            m_graphVersion = state.graphVersion;

            // Update transformation
            m_transform = state.getGlobalTransform();

            // Register node
            state.collectPositionAware(this, 0);
        }

        super.whenSceneGraphChanged(state);
    }

    /**
     * Runs only when renderer objects exist, dropping every reference to them. validateState later
     * sets the sky bit itself. A fetch still running finds m_rob null, so attachPanImageAndCompose
     * discards its result, and the requeued bit starts the fetch again in adjustPan.
     */
    public void whenRendererChanged() {
        // Reset correlated objects
        if (m_rob != null) {
            m_rob = null;
            m_skyCoordSet = null;
            m_skyColorSet = null;
            m_skyFaceSet = null;
            m_skyShape = null;
            m_panShapes = null;
            m_panImages = null;
            // Faces that were shown or still loading are queued again for the next renderer.
            for (int part = 0; part < 6; ++part)
                if ((m_valid & (1 << part)) != 0 || (m_fetcher != null && m_fetcher[part] != null))
                    m_changed |= 1 << part;
            m_valid = 0;
        }
    }

    /**
     * Only occurrence 0 is handled, and nothing happens before m_rob exists. Without a global
     * transform the camera array is cloned, so zeroing and normalizing never touch the caller's
     * array. Normalizing the three 3-float vectors at offsets 3, 6 and 9 removes any scale, which
     * assumes the array holds at least 12 floats.
     */
    public void update(Frustum frustum, float[] cameraI, int occurrence) {
        if (occurrence > 0 || m_rob == null)
            return;
        
        float[] pos = (m_transform != null) ? m_transform.getViewPosition(cameraI) : cameraI.clone();
        pos[0] = pos[1] = pos[2] = 0; // IMPORTANT: bgTranslation is always 0,0,0.
        Vec3f.normalize(pos, 3); // IMPORTANT: we use only orientation for panoramic stuff
        Vec3f.normalize(pos, 6);
        Vec3f.normalize(pos, 9);
        m_rob.setTransform(pos);
    }
    
    public int getBindableType() {
        return Bindable.Background;
    }
    
    /**
     * Binding creates the renderer objects immediately through validateState. Unbinding leaves an
     * existing m_rob in place, since validateState only creates.
     */
    public void setBound(boolean value) {
        super.setBound(value);
        validateState();
    }
    
    /**
     * Setting the sky bit and clearing m_currentBands makes adjustSky treat every band as new and
     * rebuild both colors and geometry. completeChanges then also applies every face bit queued
     * while unbound.
     */
    private void validateState() {
        if (m_rob == null && isBound()) {
            m_rob = getRenderWorkshop().newBackground();
            m_changed |= kPart_Sky; // in order to compose
            m_currentBands = null;
            completeChanges();
        }
    }

    // OUR PRIVATE FLAVOUR
    
    /**
     * Horizontal band of the background sphere, with colors at its start and finish angles.
     */
    private final static class BgBand {
        /**
         * Angles are in radians measured from the north pole (0) to the south pole (PI), as
         * adjustSkyFaceSet turns them into y = cos(angle). Each color applies at the angle of the
         * same name.
         */
        float startAngle;
        final float[] startColor = new float[3];
        float finishAngle;
        final float[] finishColor = new float[3];
        
        /**
         * Returns false for zero-width or reversed bands. For example, start 0.5 and finish 0.5
         * gives false, so callers drop the band.
         */
        boolean anglesDiffer() {
            return finishAngle - startAngle >= 1e-06f;
        }
    }

    // VRML takes Front relative to -z, Back +z, Right +x, Left -x, Top +y, Bottom -y.

    private static final float[] vBox = {
        -bgBoxHalfSize, -bgBoxHalfSize, -bgBoxHalfSize,     // 0
         bgBoxHalfSize, -bgBoxHalfSize, -bgBoxHalfSize,     // 1
        -bgBoxHalfSize,  bgBoxHalfSize, -bgBoxHalfSize,     // 2
         bgBoxHalfSize,  bgBoxHalfSize, -bgBoxHalfSize,     // 3

        -bgBoxHalfSize, -bgBoxHalfSize,  bgBoxHalfSize,     // 4
         bgBoxHalfSize, -bgBoxHalfSize,  bgBoxHalfSize,     // 5
        -bgBoxHalfSize,  bgBoxHalfSize,  bgBoxHalfSize,     // 6
         bgBoxHalfSize,  bgBoxHalfSize,  bgBoxHalfSize,     // 7
    };

    /**
     * The four quad corners in the order that texCoordIndex uses. The values lie just inside the
     * 0..1 range.
     */
    private static final float[] texCoord = {
        0.00390625f, 0.00390625f,
        0.99609375f, 0.00390625f,
        0.99609375f, 0.99609375f,
        0.00390625f, 0.99609375f,
    };

    /**
     * Each row lists the four vBox corners of one face, closed by -1, in kPartIndex order. For
     * example, the Front row 0, 1, 3, 2 uses only corners with z = -1.
     */
    private static final int[][] coordIndex = {
        { 0, 1, 3, 2, -1 },    // Front
        { 4, 0, 2, 6, -1 },    // Left
        { 1, 5, 7, 3, -1 },    // Right
        { 4, 5, 1, 0, -1 },    // Bottom
        { 2, 3, 7, 6, -1 },    // Top
        { 5, 4, 6, 7, -1 },    // Back
    };

    /**
     * Shared by all six faces, so the four corners of every face map to texCoord in the same
     * order.
     */
    private static final int[] texCoordIndex = {
        0, 1, 2, 3, -1
    };


    /**
     * The first call on any face builds all six shapes, because attachPanImage needs m_panShapes
     * for every part. The dirty bit is cleared before fetching, so a later field change queues the
     * face again.
     */
    private void adjustPan(MFString url, int part) {
        if (m_panShapes == null) {
            m_panShapes = new RobShape[6];

            RenderKit workshop = getRenderWorkshop();

            RobCoordSet coordSet = workshop.newCoordSet3D();
            coordSet.setCoords(vBox, 8); 

            RobTexCoordSet texCoordSet = workshop.newTexCoordSet();
            texCoordSet.setTexCoords(texCoord, 4);

            for (int j=0; j<6; ++j) {
                RobFaceSet quad = workshop.newFaceSet3D();
                quad.setCoordSet(coordSet);
                quad.setTexCoordSet(texCoordSet);
                quad.setCoordIndex(coordIndex[j], 5);
                quad.setTexCoordIndex(texCoordIndex, 5);
                quad.setHints(3);
                m_panShapes[j] = workshop.newShape();
                m_panShapes[j].setGeometry(quad);
                m_panShapes[j].setAppearance(workshop.newAppearance());
            }            
        }

        // clear the changed flag of this pan
        m_changed &= ~(1 << part);        

        if (url.size() > 0) {
            // Lazily allocated, with one slot per face index. A null slot means no fetch is active
            // for that face.
            if (m_fetcher == null)
                m_fetcher = new FetcherImpl[6]; 
            // An existing fetcher for this face is cancelled and reused for the new URL list. Any
            // exception is swallowed, leaving the face as it was.
            try {
                if (m_fetcher[part] != null) {
                    m_fetcher[part].cancel();
                } else {
                    m_fetcher[part] = new FetcherImpl(part);
                }
                m_fetcher[part].fetch(url.value());
            } catch (Exception e) {
                // ignore
            }
        } else {
            // An empty URL list detaches the face's image right away and clears its m_valid bit.
            // completeChanges composes afterwards.
            attachPanImage(part, null);
        }
    }

    /**
     * Adds band property structures to the collection for given sky field values.
     * bg composer helper
     * @return false in case when resulting set degenerates to single color.
     */
    private boolean composeBandSet( ArrayT<BgBand> toBands )
    {
        // N sky angles separate N + 1 colors, so the pair count is the smaller of angle count + 1
        // and color count. For example, skyAngle [0.5, 1.2] with three colors gives bands 0..0.5
        // (c0 to c1) and 0.5..1.2 (c1 to c2), then a solid c2 band from 1.2 to PI.
        final float        fPI = 3.1415927f;
        // [sky part] --------------------------------------------------------------------
        FloatArray skyColorArray = skyColor.value();
        final int angleCount = skyAngle.size() + 1;
        final int colorCount = skyColorArray.size()/3;
        final int validCount = (colorCount < angleCount) ? colorCount : angleCount;  // uses the lesser value to avoid crash.
        
        if ( validCount < 2 )  // unit sky  ?
        {   // for single band, start and finish are the same
            // With fewer than two usable pairs, the sky is one solid band over the whole sphere.
            // It is black when skyColor is empty, since the new arrays start at zero.
            BgBand b = new BgBand();
            b.startAngle = 0;
            b.finishAngle = fPI;
            if (colorCount > 0) {
                skyColorArray.getAt(0, b.startColor);
                skyColorArray.getAt(0, b.finishColor);
            }
            toBands.add( b );
        }
        else
        {
            for( int i = 0; i < validCount-1; ++i )
            {
                BgBand b = new BgBand();
                b.startAngle  = (i != 0)? skyAngle.getItem(i-1) : 0;
                b.finishAngle = skyAngle.getItem(i);
                // A zero-width band is skipped, but later bands still read colors by their own
                // index 3*i, so the color pairing does not shift.
                if( b.anglesDiffer() )
                {
                    skyColorArray.getAt( 3*i, b.startColor );
                    skyColorArray.getAt( 3*(i+1), b.finishColor );
                    toBands.add( b );
                }
            }
            if (toBands.isEmpty()) 
            {   // no band with differing angles: use the first color in order to avoid crash.
                BgBand b = new BgBand();
                b.startAngle = 0;
                b.finishAngle = fPI;
                if (colorCount > 0) {
                    skyColorArray.getAt(0, b.startColor);
                    skyColorArray.getAt(0, b.finishColor);
                }
                toBands.add( b );
            }
            
            BgBand lastBand = toBands.back();  // yes it is actually defined
                  float   lastAngle = lastBand.finishAngle;
            // A last angle at or beyond PI is clamped to the south pole, so no filler band is
            // needed.
            if ( lastAngle >= fPI )
                lastBand.finishAngle = fPI;
            else  // fill sphere with the final color till it ends
            {
                float[] lastColor = lastBand.finishColor;
                BgBand b = new BgBand();
                b.startAngle  = lastAngle;
                b.finishAngle = fPI;
                if (b.anglesDiffer())
                {
                    Vec3f.copy(lastColor, b.startColor);
                    Vec3f.copy(lastColor, b.finishColor);
                    toBands.add( b );
                }
            }
        }
        
        // [bg (bottom) part] ------------------------------------------------------------------------
        FloatArray     groundColorArray = groundColor.value();
        ArrayT<BgBand>  m_botBands = new ArrayT<BgBand>();
        final int        groundAngleCount = groundAngle.size() + 1;
        final int        groundColorCount = groundColorArray.size()/3;
        final int     groundValidCount = (groundColorCount < groundAngleCount) ? groundColorCount : groundAngleCount;  // uses the lesser value to avoid crash
        
        if( groundValidCount >= 1 ) // otherwise skip fully-transparent ground
        {
            // One usable pair covers PI - last groundAngle down to PI, or the southern half when
            // there are no angles. The finish (south pole) color is color 0 and the start color is
            // the last color. For example, one ground color and no angles give a solid band from
            // PI/2 to PI.
            if( groundValidCount == 1 )
            {
                BgBand b = new BgBand();
                b.finishAngle = fPI;
                int k   = groundAngle.size();
                b.startAngle = (k > 0) ? (fPI - groundAngle.getAt(k-1)) : fPI/2;
                groundColorArray.getAt( 0, b.finishColor);
                k = groundColorArray.size()/3;
                groundColorArray.getAt( (k > 0) ? 3*(k-1) : 0, b.startColor);
                m_botBands.add( b );
            }
            else
            {
                for( int i = 0; i < groundValidCount-1; ++i )
                {
                    BgBand b = new BgBand();
                    // Band i runs from PI - groundAngle[i] to PI - groundAngle[i-1], or to PI for
                    // i = 0, with color i at the south edge. For example, groundAngle [1.0] with
                    // g0, g1 gives 2.14..PI fading from g1 down to g0.
                    b.finishAngle = i > 0 ? (fPI - groundAngle.getAt(i-1)) : fPI;
                    b.startAngle  = fPI - groundAngle.getAt(i);
                    if (b.anglesDiffer())
                    {
                        groundColorArray.getAt( 3*i, b.finishColor );
                        groundColorArray.getAt( 3*(i+1), b.startColor  );
                        m_botBands.add( b );
                    }
                }
            }
            
            // [sky + bg] --------------------------------------------------------------------------------
            float groundLimit = (!m_botBands.isEmpty()) ? m_botBands.back().startAngle : 0;
            
            // Walks the sky bands from the south end. Bands wholly under the ground, or with zero
            // width, are popped. The first one crossing the limit is cut there, with its finish
            // color interpolated linearly. For example, a band from 0 to 2 fading red 0 to 1, cut
            // at 1.5, gets coef 0.75 and finish red 0.75.
            int i = toBands.size();
            while (--i >= 0)
            {
                BgBand b = toBands.getAt(i);
                if( b.startAngle >= groundLimit  ||  !b.anglesDiffer())
                {
                    toBands.popBack();
                    continue;
                }
                float deltaAngle = b.finishAngle - b.startAngle;
                float coef = (groundLimit - b.startAngle) / deltaAngle;
                
                float[] colorDelta = new float[3];
                Vec3f.subtract(b.finishColor, b.startColor, colorDelta);
                b.finishColor[0] = b.startColor[0] + colorDelta[0] * coef;
                b.finishColor[1] = b.startColor[1] + colorDelta[1] * coef;;
                b.finishColor[2] = b.startColor[2] + colorDelta[2] * coef;
                
                b.finishAngle = groundLimit;
                
                break;
            }
            
            // Ground bands are appended in reverse, so the whole list runs from north to south by
            // increasing angle.
            i = m_botBands.size();
            while (--i >= 0)
                toBands.add(m_botBands.getAt(i));
        }
        
        // adjustSkyFaceSet needs at least two bands. A single band with equal colors is reported
        // as a flat color, and one with differing colors is split at the equator with the averaged
        // color. For example, white to black becomes white to 0.5 gray to black.
        if (toBands.size() > 1)
            return true;
        
        // single band with differing colors: split it at the equator
        BgBand b = toBands.getAt(0);
        if (Arrays.equals(b.startColor, b.finishColor))
            return false;
        float[] southColor = b.finishColor.clone();
        float[] equatorColor = {
            0.5f * (b.startColor[0] + southColor[0]),
            0.5f * (b.startColor[1] + southColor[1]),
            0.5f * (b.startColor[2] + southColor[2])
        };
        Vec3f.copy(equatorColor, b.finishColor);
        b.finishAngle = fPI/2;
        
        BgBand s = new BgBand();
        s.startAngle = fPI/2;
        s.finishAngle = fPI;
        Vec3f.copy(equatorColor, s.startColor);
        Vec3f.copy(southColor, s.finishColor);
        toBands.add(s);
        
        return true;
    }

    /**
     * The sky bit is set optimistically and cleared again when the band set is a single color.
     * Clearing m_currentBands then forces a full rebuild on the next change. Angles are compared
     * band by band, and a different band count, or no previous set, rebuilds both colors and
     * geometry.
     */
    private void adjustSky() {
        m_changed &= ~kPart_Sky;
        m_valid |= kPart_Sky;
        
        ArrayT<BgBand> newBands = new ArrayT<BgBand>();
        if (!composeBandSet(newBands)) {
            m_valid &= ~kPart_Sky;
            m_currentBands = null;
            return;
        }

        boolean colorsChanged = false, anglesChanged = false;
        int n = newBands.size();
        
        if (m_currentBands != null && n == m_currentBands.size()) {
            for (int i = 0; i < n; ++i) {
                BgBand nb = newBands.getAt(i);
                BgBand cb = m_currentBands.getAt(i);
                if (!anglesChanged)
                    anglesChanged = nb.startAngle != cb.startAngle || nb.finishAngle != cb.finishAngle;
                if (!colorsChanged)
                    colorsChanged = nb.startColor != cb.startColor || nb.finishColor != cb.finishColor;
                if (colorsChanged && anglesChanged)
                    break;
            }
        } else {
            colorsChanged = true;
            anglesChanged = true;
        }
        
        // When nothing differs, m_currentBands keeps the previous set and the renderer objects
        // stay untouched.
        if (!(colorsChanged || anglesChanged))
            return;
        
        m_currentBands = newBands;
        
        if (colorsChanged)
            adjustSkyColors();
        
        if (anglesChanged)
            adjustSkyFaceSet();
    }
    
    /**
     * For example, three bands give 18 floats: band 1's start goes to floats 6..8 (color 2) and
     * its finish to floats 9..11 (color 3). The color set is created on first use and fed n * 2
     * colors.
     */
    private void adjustSkyColors() {
        int n = m_currentBands.size();
        
        m_multipleColors.resize(n * 2 * 3);
        
        for (int i = 0; i < n; ++i) {
            BgBand b = m_currentBands.getAt(i);
            m_multipleColors.setAt(6 * i, b.startColor);
            m_multipleColors.setAt(3 * (2 * i + 1), b.finishColor);
        }
        
        if (m_skyColorSet == null)
            m_skyColorSet = getRenderWorkshop().newColorSet();
        m_skyColorSet.setColors(m_multipleColors.data(), n * 2);
    }
    
    /**
     * One ring of PNTPC vertices sits at each band boundary, the finish angle of every band but
     * the last. Vertex 0 is the north pole and vertex 1 the south pole, so ring i starts at vertex
     * 2 + i*PNTPC. For example, three bands give two rings and 42 vertices.
     */
    private void adjustSkyFaceSet() {
        int nCircles = m_currentBands.size() - 1;
        // PARANOID
        if (nCircles == 0) {
            m_valid &= ~kPart_Sky;
            return;
        }
        
        int totalCoords = nCircles * PNTPC + 2;
        m_skyCoords = new float[totalCoords * 3];
        
        final float skyRadius = bgBoxHalfSize;
        
        // CIRCLE COORDINATES
        m_skyCoords[1] = skyRadius; // top vertex (north pole)
        m_skyCoords[4] = -skyRadius; // bottom vertex (south pole)
        
        for( int i = 0, j = 2 ; i < nCircles ; ++i, j += PNTPC )
        {
            BgBand b = m_currentBands.getAt(i);
            float ang = b.finishAngle;
            // y follows cos and the ring radius follows sin of the angle. For example, an angle of
            // PI/2 gives y = 0 and radius 1, which is the equator.
            float y = (float)Math.cos( ang ) * skyRadius;
            float r = (float)Math.sin( ang ) * skyRadius;
            for( int k = 0; k < PNTPC; ++k )
            {
                int idx = 3 * (j + k);
                float ang2 = 0.31415927f * k;  // 2*PI / PNTPC steps
                m_skyCoords[idx] = r * (float)Math.cos( ang2 );
                m_skyCoords[idx+1] = y;
                m_skyCoords[idx+2] = r * (float)Math.sin( ang2 );
            }
        }
        
        if( m_skyShape == null )
        {
            m_skyShape = getRenderWorkshop().newShape();
        }
        
        if( m_skyFaceSet == null )
        {
            m_skyFaceSet = getRenderWorkshop().newFaceSet3D();
            m_skyCoordSet = getRenderWorkshop().newCoordSet3D();
            m_skyFaceSet.setCoordSet( m_skyCoordSet );
            m_skyShape.setGeometry( m_skyFaceSet );
        }
        
        m_skyCoordSet.setCoords( m_skyCoords, totalCoords );
        // Each triangle takes four index entries including the -1, and each quad five. For
        // example, two rings give 40*4 + 20*5 = 260 entries.
        int totalTriangles = PNTPC + PNTPC;  // 2 caps triangles
        int totalQuads = PNTPC*(nCircles - 1);
        int totalRefs = totalTriangles * 4 + totalQuads * 5;
        m_skyCoordIndices = new int[totalRefs];
        m_skyColorIndices = new int[totalRefs];
    
        int xp = 0;
        int cbx = 2;
        // The north cap fans pole 0 onto ring 0. The pole takes color 0 (band 0 start) and the
        // ring takes color 1 (band 0 finish). The last triangle wraps back to the ring's first
        // vertex.
        for( int t = 0; t < PNTPC; ++t, xp += 4 )
        {
            m_skyCoordIndices[xp+0] = 0;  // top vertex, 0-th ref
            m_skyCoordIndices[xp+1] = cbx+t;
            m_skyCoordIndices[xp+2] = (t == PNTPC-1)? cbx : cbx+t+1;
            m_skyCoordIndices[xp+3] = -1;  // face terminating reference;
            
            m_skyColorIndices[xp+0] = 0;    // 0-color ring
            m_skyColorIndices[xp+1] = 1;    // 1-color ring
            m_skyColorIndices[xp+2] = 1;
            m_skyColorIndices[xp+3] = -1;
        }
        
        // The quads between ring k and ring k+1 use band k+1: its start color 2k+2 on ring k and
        // its finish color 2k+3 on ring k+1. The q == PNTPC-1 cases wrap to the ring start.
        for( int k = 0  ;  k < nCircles - 1  ;  ++k )
        {
            int baseLow  = (2)+ k*PNTPC;
            int baseHigh = (2)+ (k+1)*PNTPC;
            for( int q = 0; q < PNTPC; ++q, xp += 5 )
            {
                m_skyCoordIndices[xp+0] = baseLow + q;
                m_skyCoordIndices[xp+1] = baseHigh + q;
                m_skyCoordIndices[xp+2] = (q == PNTPC-1)? baseHigh   : baseHigh + q+1;
                m_skyCoordIndices[xp+3] = (q == PNTPC-1)? baseLow    : baseLow + q+1;
                m_skyCoordIndices[xp+4] = -1;
                m_skyColorIndices[xp+0] = k*2+2;
                m_skyColorIndices[xp+1] = k*2+3;
                m_skyColorIndices[xp+2] = k*2+3;
                m_skyColorIndices[xp+3] = k*2+2;
                m_skyColorIndices[xp+4] = -1;
            }
        }
        
        // The south cap fans pole 1 onto the last ring, with vertex order reversed relative to the
        // north cap. The last band is index nCircles, so its start color 2*nCircles lies on the
        // ring and its finish color 2*nCircles + 1 at the pole.
        for( int lastBase = (2)+(nCircles-1)*PNTPC, s = 0; s < PNTPC; ++s, xp += 4 )
        {
            m_skyCoordIndices[xp+0] = 1;  // bottom vertex, 1-th ref
            m_skyCoordIndices[xp+1] = (s == PNTPC-1)? lastBase : lastBase+s+1;
            m_skyCoordIndices[xp+2] = lastBase + s;
            m_skyCoordIndices[xp+3] = -1;
            
            m_skyColorIndices[xp+0] = 2*nCircles + 1;
            m_skyColorIndices[xp+1] = 2*nCircles;
            m_skyColorIndices[xp+2] = 2*nCircles;
            m_skyColorIndices[xp+3] = -1;
        }
    
        m_skyFaceSet.setCoordIndex(m_skyCoordIndices, totalRefs);
        m_skyFaceSet.setColorIndex(m_skyColorIndices, totalRefs);
        m_skyFaceSet.setColorSet(m_skyColorSet);
        m_skyFaceSet.setHints(11);
    }

    /**
     * Decodes the downloaded stream through the context's image workshop and attaches the result.
     * The return value is whether an image was produced, which becomes didFetchData's result.
     */
    private boolean readPanImage(int part, String url, InputStream data) {
        ImageWorkshop workshop = getContext().getImageWorkshop();
        ImageWorkshop.Image image = workshop.createRobThing(url, data);
        return attachPanImageAndCompose(part, image);
    }
    
	/**
	 * Requires m_panShapes to exist, which adjustPan ensures. The face's texture is created once
	 * and then reused. A null image clears the face's m_valid bit, so the next compose leaves the
	 * face out. It does not compose itself, because completeChanges composes after adjustPan.
	 */
	private boolean attachPanImage(int part, ImageWorkshop.Image image) {
        if (m_panImages == null)
            m_panImages = new ImageWorkshop.Image[6];
        m_panImages[part] = image;

        RobImageTexture tex = (RobImageTexture)m_panShapes[part].appearance().texture();
        if ( tex == null ) {
            tex = getRenderWorkshop().newImageTexture();
            m_panShapes[part].appearance().setTexture(tex);
        }
        if (image != null) {
            m_valid |= 1<<part;
            tex.setImage(image.image);
        } else {
            m_valid &= ~(1<<part);
            tex.setImage(null);
        }

        setNeedRedraw();

        return image != null;
    }

    private boolean attachPanImageAndCompose(int part, ImageWorkshop.Image image) {
        // Without renderer objects the face waits until it is queued and rebuilt again.
        if (m_rob == null || m_panShapes == null)
            return image != null;
        // The face's m_valid bit is updated before compose, so the rebuilt shape list includes or
        // drops the face at once.
        boolean res = attachPanImage(part, image);
        compose();
        return res;
    }

//  IMPLEMENT ResourceUrl INTERFACE
    
    public String getDocumentUrl() {
        return m_documentUrl;
    }

    /**
     * The base URL is read when a FetcherImpl is constructed, and fetchers are reused. A later
     * change therefore affects only faces whose fetcher is created afterwards.
     */
    public void setDocumentUrl(String value) {
        m_documentUrl = value;
    }

    public String getBaseUrl() {
        return m_baseUrl;
    }

    public void setBaseUrl(String value) {
        m_baseUrl = value;
    }

    public Field field(String name) {
        Field f = null;
        String expected = null;
        // Candidates are picked by name length and then one distinguishing character. For example,
        // length 8 with 'h' at index 3 can only be rightUrl. Names matching no candidate return
        // null.
        switch (name.length()) {
        case 6:
            expected = "topUrl";
            f = topUrl;
            break;
        case 7:
            switch (name.charAt(0)) {
            case 'b':
                expected = "backUrl";
                f = backUrl;
                break;
            case 'i':
                expected = "isBound";
                f = isBound;
                break;
            case 'l':
                expected = "leftUrl";
                f = leftUrl;
                break;
            default:
                break;
            }
            break;
        case 8:
            switch (name.charAt(3)) {
            case 'A':
                expected = "skyAngle";
                f = skyAngle;
                break;
            case 'C':
                expected = "skyColor";
                f = skyColor;
                break;
            case '_':
                expected = "set_bind";
                f = set_bind;
                break;
            case 'h':
                expected = "rightUrl";
                f = rightUrl;
                break;
            case 'n':
                expected = "frontUrl";
                f = frontUrl;
                break;
            default:
                break;
            }
            break;
        case 9:
            expected = "bottomUrl";
            f = bottomUrl;
            break;
        case 11:
            switch (name.charAt(6)) {
            case 'A':
                expected = "groundAngle";
                f = groundAngle;
                break;
            case 'C':
                expected = "groundColor";
                f = groundColor;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // the switch only narrows the candidates, the full name must match
        if (expected != null && !expected.equals(name))
            f = null;
        return f;
    }

//  OUR PRIVATE FLAVOUR

    private class FetcherImpl extends Fetcher {
        /**
         * Each fetcher serves one face index for its whole life, so results always land on that
         * face.
         */
        private final int m_part;
        
        FetcherImpl(int part) {
            super(getContext().getTransport(), m_baseUrl);
            this.m_part = part;
        }

        @Override
        protected boolean willFetchData(String baseUrl, String url) {
            // Returns false only when a cached image exists and attachPanImageAndCompose reports
            // success. Every other case returns true.
            ImageWorkshop.Image image = getContext().getImageWorkshop().getCachedRobThing(baseUrl, url);
            if (image != null) {
                // Got cached image
                if (attachPanImageAndCompose(m_part, image)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected boolean didFetchData(String url, InputStream data) {
            return readPanImage(m_part, url, data);
        }

        @Override
        protected void whenFetchComplete(int status) {
            // The slot is cleared before anything else, so whenRendererChanged no longer counts
            // this face as loading.
            m_fetcher[m_part] = null;
            switch (status) {
            case Transport.STATUS_COMPLETED:
                Log.info("Background texture loaded.");
                // On success the image was already attached in didFetchData. Every other status
                // but a cancel falls through and clears the face.
                return;
            case Transport.STATUS_FILENOTFOUND:
                Log.error("Background texture was not found.");
                break;
            case Transport.STATUS_CANCELLED:
                Log.info("Background texture loading was cancelled.");
                return;
            default:
                Log.error("Background texture loading failed.");
                break;
            }
            // A missing file or other failure detaches the face's image and recomposes, removing
            // any image shown earlier.
            attachPanImageAndCompose(m_part, null);
        }
    }
    
    /**
     * Indexed by face. A slot is non-null only between its creation in adjustPan and
     * whenFetchComplete.
     */
    private FetcherImpl[] m_fetcher;

    /**
     * Static, so it is shared by every Background instance and rewritten by each call to
     * initFixedTypeInfo.
     */
    private static NodeTypeInfo _ti;
    
}
