/*
 * Keeps a Java 3D PointArray in step with the inherited coordinate and color sets. Setters mark
 * coordinates or colors as pending. geometry() then runs construct(), which recreates the array
 * only when it is missing or when the vertex count or the presence of colors changes. Otherwise it
 * just swaps the by-reference float arrays. Colors are attached only when the color set holds at
 * least one color per point.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.PointArray;

final class J3DPointSet3D extends J3DPointSet {

    private static final int NOTHING_TO_UPDATE = 0;
    private static final int UPDATE_COORDS = 1;
    private static final int UPDATE_COLORS = 2;
    private static final int UPDATE_EVERYTHING = UPDATE_COORDS | UPDATE_COLORS;

    private PointArray m_pointArr;

    /**
     * Pending UPDATE_COORDS / UPDATE_COLORS flags
     */
    private int m_needToUpdate = UPDATE_EVERYTHING;

    @Override
    public int dim() {
        return 3;
    }

    /**
     * Builds the PointArray, then swaps its by-reference coord and color arrays. The array is
     * rebuilt when the vertex count or the presence of colors changes.
     */
    private boolean construct() {

        // validate() is called only when something is pending.
        if (m_needToUpdate != NOTHING_TO_UPDATE) {
            validate();
        }

        RobCoordSet coordSet = coordSet();
        if (coordSet == null && needToUpdateCoords())
            return false;

        float[] coord = coordSet.coords();
        int coordCount = coordSet.coordCount();

        if (coordCount == 0 && needToUpdateCoords())
            return false;

        int vertexFormat = GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE;

        float[] color = null;
        // A coordinate change forces a color recheck, because whether colors can be used depends
        // on the coordinate count.
        if (needToUpdateCoords())
            m_needToUpdate |= UPDATE_COLORS;
        if (needToUpdateColors()) {
            RobColorSet colorSet = colorSet();
            // With fewer colors than points, the points are drawn without colors. For example, 8
            // colors for 10 points leave color null and drop COLOR_3.
            if (colorSet != null && colorSet.colorCount() >= coordCount) {
                color = colorSet.colors();
            }

            if (color != null)
                vertexFormat |= GeometryArray.COLOR_3;
        }

        // A change in coord count or in the presence of colors recreates the array.
        if (m_pointArr == null || (needToUpdateColors()
                && (m_pointArr.getVertexCount() != coordCount
                || (m_pointArr.getVertexFormat() & GeometryArray.COLOR_3)
                != (vertexFormat & GeometryArray.COLOR_3)))) {
            m_pointArr = new PointArray(coordCount, vertexFormat);
            m_pointArr.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);
            m_pointArr.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
            m_pointArr.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
            m_pointArr.setCapability(GeometryArray.ALLOW_COUNT_READ);
            m_pointArr.setCapability(GeometryArray.ALLOW_FORMAT_READ);
            // A new array holds no data yet, so coordinates are set on it even if only colors were
            // pending.
            m_needToUpdate |= UPDATE_COORDS;
        }

        if (needToUpdateCoords()) {
            m_pointArr.setCoordRefFloat(coord);
        }

        if (needToUpdateColors()) {
            // A null color array here means there are no colors; the array was rebuilt without
            // COLOR_3 whenever that presence changed.
            m_pointArr.setColorRefFloat(color);
        }

        m_needToUpdate = NOTHING_TO_UPDATE;

        return true;
    }

    @Override
    public void setCoordSet(RobCoordSet coordSet) {
        super.setCoordSet(coordSet);
        m_needToUpdate |= UPDATE_COORDS;
    }

    @Override
    public void setColorSet(RobColorSet colorSet) {
        super.setColorSet(colorSet);
        m_needToUpdate |= UPDATE_COLORS;
    }

    private boolean needToUpdateCoords() {
        return (m_needToUpdate & UPDATE_COORDS) != 0;
    }

    private boolean needToUpdateColors() {
        return (m_needToUpdate & UPDATE_COLORS) != 0;
    }

    @Override
    final public Geometry geometry(J3DView view, J3DLayer layer, boolean back) {

        // The boolean from construct() is ignored; if it fails, the previous array is returned, or
        // null if none was ever built.
        construct();

        return back ? null : m_pointArr;
    }

    @Override
    public final boolean isChanged() {
        return m_needToUpdate != NOTHING_TO_UPDATE;
    }

    @Override
    public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags) {
    }
}
