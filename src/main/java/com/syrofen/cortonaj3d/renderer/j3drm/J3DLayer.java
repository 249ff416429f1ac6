package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobLight;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.renderer.core.Camera;
import com.syrofen.cortonaj3d.renderer.core.Layer;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.util.HashSet;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;

/**
 * Bridge class from Renderer Model to Java3D-specific render tools.
 * This class represents Java3D BranchGroup.
 */
abstract class J3DLayer extends Layer
{
    private BranchGroup m_branch; // Rendered stuff
    /**
     * The back of the stack is where new shapes, lights and groups attach.
     */
    private ArrayT<Group> m_groupStack = new ArrayT<Group>(16); // Group chain for rendered stuff.

    // Graph objects to be updated every frame.
    private HashSet<J3DGraphObject> m_graph = new HashSet<J3DGraphObject>();

    /**
     * Caches Integer user data for choices 0 to 255. Higher choices get fresh objects.
     */
    private Integer[] m_choiceCache = new Integer[256];

    J3DLayer(Camera defCam)
    {
        super(defCam);
    }

    /**
     * Rendering of scene.
     *
     * @param v view to render to
     */
    protected void drawFrame(View v)
    {
        super.drawFrame(v);

        J3DView v3 = (J3DView)v;
        SimpleUniverse universe = v3.universe();

        // Attach layer camera to the view platform.
        J3DCamera cam = (J3DCamera)camera();
        // The camera is added to the graph again each frame. The set keeps it from repeating.
        cam.attach(universe.getViewingPlatform().getViewPlatformTransform());
        m_graph.add(cam);

        if (m_branch != null)
        {
            // Activate background
            J3DBackground bg = (J3DBackground)background();
            if (bg != null)
            {
                bg.attach(m_branch);
                m_graph.add(bg);
            }

            // The branch is compiled once, before it goes live.
            if (!m_branch.isCompiled())
                m_branch.compile();
        }

        // Update all graph objects.
        for (J3DGraphObject p : m_graph)
            p.update(v3, this);

        // Add branch to universe after geometry is updated
        if (m_branch != null && !m_branch.isLive())
            universe.addBranchGraph(m_branch);
    }

    protected void drawBackground(View v)
    {
    }

    protected void drawOpaque(View v)
    {
    }

    protected void drawTransparent(View v)
    {
    }

    protected void drawBitmaps(View v)
    {
    }

    protected void drawLayers(View v)
    {
    }

    /**
     * Called right before rendering layer with childs (children layer can be attached later).
     */
    public void startLayer()
    {
        // Remove old branch if needed.
        if (m_branch != null && m_branch.isLive())
            m_branch.detach();

        for (J3DGraphObject p : m_graph)
            p.detach();
        m_graph.clear();

        // Create branch group.
        m_branch = new BranchGroup();

        // Not pickable or collidable by default.
        m_branch.setPickable(false);
        m_branch.setCollidable(false);
        m_branch.setBoundsAutoCompute(false);
        m_branch.setBounds(null);
        m_branch.setCapability(BranchGroup.ALLOW_DETACH);

        // Current group used as place to attach shapes, lights etc. Never null.
        m_groupStack.clear();
        m_groupStack.add(m_branch);

        super.startLayer();
    }

    public void finishLayer()
    {
        super.finishLayer();
    }

    public void pushTransform(RobTransform transform)
    {
        // The choice is read before the base push, since that push may change it.
        Integer choice = userData();

        super.pushTransform(transform);

        Group grp;

        if (transform != null)
        {
            J3DTransform tr = ((J3DTransform)transform);
            grp = tr.attach(m_groupStack.back(), choice);
            m_graph.add(tr);
        }
        else
        {
            // A null transform still pushes a plain group, so pops stay balanced.
            grp = new Group();
            grp.setPickable(false);
            grp.setCollidable(false);
            grp.setBoundsAutoCompute(false);
            grp.setBounds(null);
            grp.setUserData(choice);
            m_groupStack.back().addChild(grp);
        }

        m_groupStack.add(grp);
    }

    public void popTransform()
    {
        // Must pair with pushTransform, since the stack never drops below the branch itself.
        m_groupStack.popBack();
        super.popTransform();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // graph management
    /////////////////////////////////////////////////////////////////////////////////////////////

    public void addShape(RobShape shape)
    {
        super.addShape(shape);
        J3DShape shape3D = (J3DShape)shape;
        shape3D.attach(m_groupStack.back(), userData());
        m_graph.add(shape3D);
    }

    public void addLight(RobLight light)
    {
        // Lights may only be added to 3D layers.
        if (is2D())
            throw new IllegalArgumentException("2D layer does not support lights.");

        J3DLight j3dLight = (J3DLight)light;
        j3dLight.attach(m_groupStack.back(), m_branch, userData());
        m_graph.add(j3dLight);
    }

    /*
    Shares one java.lang.Integer for same choices to lessen memory consumption.
    */
    private Integer userData()
    {
        if (choice() < 0)
            return null;

        if (choice() < m_choiceCache.length)
        {
            if (m_choiceCache[choice()] == null)
                m_choiceCache[choice()] = new Integer(choice());

            return m_choiceCache[choice()];
        }

        return new Integer(choice());
    }

}
