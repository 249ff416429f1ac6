/*
 * Mirrors a renderer shape into Java3D. Each attach adds a Switch holding two Shape3D nodes, the
 * front at index 0 and the back at index 1. Setters and attach only raise a dirty flag. update()
 * refreshes the appearance and checks the geometry for changes, and when anything changed, it
 * rewrites every attached switch through updateShape().
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.core.Shape;

import java.util.BitSet;

import javax.media.j3d.Geometry;
import javax.media.j3d.Group;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;

/** Java3D implementation of Shape.
 *
 */
final class J3DShape extends Shape implements J3DGraphObject {
    /**
     * One Switch per attach() call, and update() rewrites all of them, so one shape can sit under
     * several groups at once.
     */
    private ArrayT<Switch> m_shapes = new ArrayT<Switch>(1);
    /**
     * Set by the setters, by attach() and by geometry changes found in update(); update() clears
     * it once every switch has been rewritten.
     */
    private boolean m_changed = false;

    /**
     * Mask used for solid geometry. Bit 0 shows the front child and bit 1 hides the back child, so
     * only front faces render.
     */
    BitSet m_childMask = new BitSet(2);
    /**
     * The last front and back Java3D geometries seen in update(). They are compared by reference
     * to notice when the geometry hands out a different object for the view and layer.
     */
    Geometry m_foreGeom = null;
    Geometry m_backGeom = null;
    
    J3DShape() {
        m_childMask.set(0, true); //front
        m_childMask.set(1, false);  //back
    }

    @Override
    public void setAppearance(RobAppearance app) {
        super.setAppearance(app);
        m_changed = true;
    }

    @Override
    public void setGeometry(RobGeometry geom) {
        super.setGeometry(geom);
        m_changed = true;
    }

    void attach(Group group, Object userData) {
        // The switch starts with no child shown, and the first update() picks the visible
        // children. ALLOW_SWITCH_WRITE lets updateShape() change the choice and mask while the
        // node is live.
        Switch shapes = new Switch(Switch.CHILD_NONE);
        shapes.setPickable(false);
        shapes.setCollidable(false);
        shapes.setBoundsAutoCompute(false);
        shapes.setBounds(null);
        shapes.setCapability(Switch.ALLOW_SWITCH_WRITE);
        shapes.setCapability(Group.ALLOW_CHILDREN_READ);
        shapes.setUserData(userData);
        // Two children: index 0 takes the front geometry and index 1 the back one, matching the
        // parity test in updateShape().
        for (int i = 0; i < 2; i++) {
            Shape3D shape = new Shape3D();
            shape.setPickable(false);
            shape.setCollidable(false);
            shape.setBounds(null);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
            shapes.addChild(shape);
        }
        group.addChild(shapes);
        m_shapes.add(shapes);
        // Marks the shape dirty so the next update() fills the new, still empty children.
        m_changed = true;
    }
    
    
    @Override
    public void detach() {
        J3DAppearance appearance = (J3DAppearance)appearance();
        if (appearance != null) {
             appearance.detach();
        }
        // Forgets the attached switches, so later update() calls no longer write to them; the flag
        // is cleared because nothing is left to refresh.
        m_shapes.clear();
        m_changed = false;
    }

    @Override
    public void update(J3DView view, J3DLayer layer) {
        J3DAppearance native_appearance = (J3DAppearance)appearance();
        if (native_appearance != null) {
            native_appearance.update(view, layer);
        }
        J3DGeometry native_geometry = (J3DGeometry)geometry();
        if (native_geometry != null) {
            // Any of three triggers marks the shape dirty: the geometry reports a change, or the
            // front or back Java3D object differs from the one stored last time.
            if (native_geometry.isChanged()) {
                m_changed = true;
            }
            Geometry geomF = native_geometry.geometry(view, layer, false);
            if (m_foreGeom != geomF) {
                m_foreGeom = geomF;
                m_changed = true;
            }
            Geometry geomB = native_geometry.geometry(view, layer, true);
            if (m_backGeom != geomB) {
                m_backGeom = geomB;
                m_changed = true;
            }
        }

        if (!m_changed) {
            return;
        }
        for (int i = 0; i < m_shapes.size(); i++) {
            Switch shapes = m_shapes.getAt(i);
            updateShape(shapes, view, layer);
        }
        m_changed = false;
    }

    private void updateShape(Switch shapes, J3DView view, J3DLayer layer) {
        J3DGeometry native_geometry = (J3DGeometry)geometry();
        J3DAppearance native_appearance = (J3DAppearance)appearance();
        // Falls back to the view's default appearance; if that is null too, the children get a
        // null appearance.
        if (native_appearance == null) {
            native_appearance = (J3DAppearance)view.defaultAppearance();
        }
        for (int i = 0; i < shapes.numChildren(); i++) {
            Shape3D shape = (Shape3D)shapes.getChild(i);
            if (native_geometry != null) {
                // An odd index means the back child, so child 1 gets the back geometry and the
                // appearance built for the back side.
                boolean back = ((i & 1) != 0);
                shape.setGeometry(native_geometry.geometry(view, layer, back));
                shape.setAppearance(native_appearance != null ? native_appearance.appearance(view, layer, native_geometry, back) : null);
            } else {
                shape.setGeometry(null);
                shape.setAppearance(null);
            }
        }
        // No geometry shows nothing. Non-solid geometry shows both sides. Solid geometry uses
        // m_childMask, so only the front child draws.
        if (native_geometry == null) {
            shapes.setWhichChild(Switch.CHILD_NONE);
        } else {
            boolean solid = native_geometry.isSolid(layer);
            if (!solid) {
                shapes.setWhichChild(Switch.CHILD_ALL);
            } else {
                shapes.setWhichChild(Switch.CHILD_MASK);
                shapes.setChildMask(m_childMask);
            }
        }
    }
}
