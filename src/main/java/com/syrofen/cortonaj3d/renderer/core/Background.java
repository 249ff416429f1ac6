/*
 * Holds a background's clear color and shapes, and draws them behind the scene. Shapes can be
 * added in any order. The list is sorted lazily, putting untextured shapes before textured ones,
 * the next time a shape is read or drawn. draw clears the viewport, then renders each shape with
 * clipping on every plane but the far one. reset restores the default color and empties the list.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobBackground;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobTexture;

import java.util.Comparator;

public class Background extends Position implements RobBackground {
    private float[] m_color;

    private static class ShapeComparator implements Comparator<Shape> {
        @Override
        public int compare(Shape sp1, Shape sp2) {
            // A shape with no appearance or no texture ranks 0 and a textured one ranks 1, so an
            // ascending sort puts untextured shapes first; for example, compare(textured, plain)
            // returns 1.
            int tx1 = (sp1.appearance() != null && sp1.appearance().texture() != null) ? 1 : 0;
            int tx2 = (sp2.appearance() != null && sp2.appearance().texture() != null) ? 1 : 0;
            return tx1 - tx2;
        }
    }

    private static final float[] m_colorDef = {0.0f, 0.0f, 0.0f};

    private ArrayT<Shape> m_shapes = new ArrayT<>(8);
    private ShapeComparator m_shapeCmp = new ShapeComparator();
    private boolean m_isSorted = true;

    protected Background() {
        m_color = m_colorDef;
    }

    @Override
    public void reset() {
        m_color = m_colorDef;
        m_shapes.clear();
        m_isSorted = true;
    }

    @Override
    public void setBackColor(float[] color) {
        // A null color falls back to the shared default array, which draw detects by reference
        // identity.
        m_color = (color != null) ? color : m_colorDef;
    }

    @Override
    public final float[] backColor() {
        return m_color;
    }

    @Override
    public void addShape(RobShape shape) {
        m_shapes.add((Shape) shape);
        // A single shape is already in order, so only a second or later addition marks the list
        // unsorted.
        if (m_shapes.size() > 1) {
            m_isSorted = false;
        }
    }

    protected int shapeCount() {
        return m_shapes.size();
    }

    protected Shape shape(int i) {
        if (!m_isSorted) {
            m_shapes.sort(m_shapeCmp);
            m_isSorted = true;
        }
        return m_shapes.getAt(i);
    }

    void draw(View view) {
        // The color is cleared only when a non-default array is set; an array with the default's
        // values but a different identity still counts as custom.
        view.clearViewPort((m_color != m_colorDef), true, m_color);
        if (m_shapes.isEmpty()) {
            return;
        }

        if (!m_isSorted) {
            m_shapes.sort(m_shapeCmp);
            m_isSorted = true;
        }

        view.setMinMaxZ(Float.MIN_NORMAL, 2.0);
        view.setZBufferMode(true, false, false);
        for (int i = 0; i < m_shapes.size(); i++) {
            Shape shape = m_shapes.getAt(i);

            Appearance appearance = (Appearance) shape.appearance();
            if (appearance == null) {
                // A shape without an appearance is drawn with the view's default appearance.
                appearance = view.defaultAppearance();
            }

            RobTexture texture = appearance.texture();
            // A shape whose texture exists but is not valid is skipped, while an untextured shape
            // is always drawn.
            if (texture == null || texture.isValid()) {
                Renderable geometry = (Renderable) shape.geometry();
                // clip against every plane except the far one
                geometry.render(view, appearance, null,
                        ClipInfo.CLIP_LEFT | ClipInfo.CLIP_RIGHT | ClipInfo.CLIP_TOP
                                | ClipInfo.CLIP_BOTTOM | ClipInfo.CLIP_NEAR);
            }
        }
    }
}
