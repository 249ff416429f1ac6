package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobPointSet;

/**
 * Base class for point set geometry.
 */
public abstract class PointSet extends Geometry implements RobPointSet {
    protected PointSet() {
        super();
    }

    public final boolean isUnlit() {
        return true;
    }

    final boolean isEmpty() {
        return !hasCoords();
    }

    protected final void validate() {

        // drop colors that do not cover every point
        if (hasColors() && colorSet().colorCount() < coordSet().coordCount()) {
            setColorSet(null);
        }
    }
}
