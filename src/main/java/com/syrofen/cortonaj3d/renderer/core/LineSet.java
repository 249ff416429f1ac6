/*
 * Line geometry that always reports itself as unlit, and as empty when it has no coordinates or
 * fewer than two coordinate indices. Its ColorAtom takes a per-vertex color from the geometry's
 * color set or, when there is none, from the appearance's emissive color.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobLineSet;

/**
 * Base class for line set geometry.
 */
public abstract class LineSet extends Geometry implements RobLineSet {
    public static final class ColorAtom extends Geometry.ColorAtom {
        public static final byte BLENDED = 2;

        /**
         * Returns a1 itself when both arguments are the same object. Otherwise the new atom keeps
         * only the flags set in both, with bit 1 cleared, and blends components only if some flag
         * is left.
         */
        public static LineSet.ColorAtom interpolate(LineSet.ColorAtom a1, LineSet.ColorAtom a2, double t) {
            if (a1 == a2)
                return a1;

            LineSet.ColorAtom a = new LineSet.ColorAtom();
            a.flags = (byte) (a1.flags & a2.flags);
            a.flags &= ~1;
            if (a.flags != 0)
                interpolate(a, a1, a2, t);
            return a;
        }

        ColorAtom() {
        }

        public final void blend(Geometry geometry, int face, int vertex, Appearance appearance) {
            // Runs once per atom: after BLENDED is set, later calls keep the stored color.
            if ((flags & BLENDED) != 0)
                return;
            flags |= BLENDED;
            flags &= ~1;
            if (geometry.hasColors()) {
                float[] colors = geometry.colorSet().colors();
                int i = 3 * geometry.actualColorIndex(face, vertex);
                dr = colors[i];
                dg = colors[i + 1];
                db = colors[i + 2];
            } else {
                float[] emissive = appearance.emissiveColor();
                dr = emissive[0];
                dg = emissive[1];
                db = emissive[2];
            }
        }
    }

    protected LineSet() {
        super();
    }

    public final boolean isUnlit() {
        return true;
    }

    final boolean isEmpty() {
        return !hasCoords() || coordIndexCount() < 2;
    }
}
