/*
 * Keeps a Java 3D Background node in step with the core background. Attach creates the node under
 * a branch group, and the setters mark COLOR or GEOMETRY in m_changed. Update then writes the
 * colour, rebuilds the geometry branch from the shapes and repositions it. The geometry's
 * transform is recomputed from the layer's view position and this background's position on every
 * update, whether or not anything changed.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.core.Background;
import com.syrofen.cortonaj3d.renderer.util.Pos12d;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

/**
 * The J3DBackground class.
 */
final class J3DBackground extends Background implements J3DGraphObject {
    private static final int COLOR = 0x1;
    private static final int GEOMETRY = 0x2;

    private J3DTransformAdapter m_adapter = new J3DTransformAdapter();
    private javax.media.j3d.Background m_background;
    private int m_changed = COLOR | GEOMETRY;

    @Override
    public void reset() {
        // Shapes are detached before super.reset runs, so the shapes released are the ones held
        // before the reset.
        detachGeometry();
        super.reset();
        m_changed |= COLOR | GEOMETRY;
    }

    @Override
    public void setBackColor(float[] color) {
        super.setBackColor(color);
        m_changed |= COLOR;
    }

    @Override
    public void addShape(RobShape shape) {
        super.addShape(shape);
        m_changed |= GEOMETRY;
    }

    void attach(BranchGroup branchGroup) {
        // A background that is already live is kept; otherwise any old node is dropped and a new
        // one is built.
        if (m_background != null && m_background.isLive()) {
            return;
        }
        detach();
        m_background = new javax.media.j3d.Background();
        m_background.setPickable(false);
        m_background.setCollidable(false);
        m_background.setBoundsAutoCompute(false);
        m_background.setBounds(null);
        m_background.setCapability(javax.media.j3d.Background.ALLOW_COLOR_WRITE);
        m_background.setCapability(javax.media.j3d.Background.ALLOW_GEOMETRY_WRITE);
        // Null bounds combined with an application bounding sphere of maximum radius keep the
        // background active wherever the viewer is.
        m_background.setApplicationBounds(new BoundingSphere(new Point3d(0, 0, 0), Double.MAX_VALUE));
        branchGroup.addChild(m_background);
        // A new node starts empty, so both colour and geometry must be written on the next update.
        m_changed |= COLOR | GEOMETRY;
    }

    @Override
    public void detach() {
        m_adapter.detach();
        detachGeometry();

        m_background = null;
    }

    @Override
    public void update(J3DView view, J3DLayer layer) {
        // Without a node the dirty bits stay set, so changes made before attach are applied once a
        // node exists.
        if (m_background != null) {
            if ((m_changed & COLOR) != 0) {
                float[] color = backColor();
                m_background.setColor(color[0], color[1], color[2]);
            }
            if ((m_changed & GEOMETRY) != 0) {
                // Geometry is rebuilt from scratch. The old branch is released, and each shape is
                // attached under a new TransformGroup driven by the adapter. That group is wrapped
                // in a BranchGroup because Java 3D background geometry must be one.
                detachGeometry();
                TransformGroup transformGroup = new TransformGroup();
                transformGroup.setPickable(false);
                transformGroup.setCollidable(false);
                transformGroup.setBoundsAutoCompute(false);
                transformGroup.setBounds(null);
                transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
                m_adapter.attach(transformGroup);
                for (int i = 0; i < shapeCount(); i++) {
                    J3DShape shape = (J3DShape) shape(i);
                    shape.attach(transformGroup, null);
                }
                BranchGroup geometry = new BranchGroup();
                geometry.setPickable(false);
                geometry.setCollidable(false);
                geometry.setBoundsAutoCompute(false);
                geometry.setBounds(null);
                geometry.addChild(transformGroup);
                m_background.setGeometry(geometry);
            }
            m_changed = 0;
        }

        // Create matrix for the geometry
        m_adapter.setMatrix(Pos12d.posToBas(Pos12d.newPos(), layer.viewPos(), pos()));
        m_adapter.update();

        for (int i = 0; i < shapeCount(); i++) {
            J3DShape shape = (J3DShape) shape(i);
            shape.update(view, layer);
        }
    }

    private void detachGeometry() {
        if (m_background != null) {
            m_background.setGeometry(null);
        }
        for (int i = 0; i < shapeCount(); i++) {
            J3DShape shape = (J3DShape) shape(i);
            shape.detach();
        }
    }
}
