package com.syrofen.cortonaj3d.renderer.core;

/**
 * It provides methods which allows the renderer to render an object.
 */
public interface Renderable {
    /**
     * Indicates whether object is 2D.
     *
     * @return <b>true</b> if a object is 2D.
     */
    boolean is2D();

    /**
     * Indicates whether object is 3D.
     *
     * @return <b>true</b> if a object is 3D.
     */
    boolean is3D();

    /**
     * Indicates whether object is unlit.
     *
     * @return <b>true</b> if a object is unlit.
     */
    boolean isUnlit();

    /**
     * Indicates whether object is a bitmap.
     *
     * @return <b>true</b> if a object is a bitmap.
     */
    boolean isBitmap();

    /**
     * Indicates whether object is rejected by the current view.
     *
     * @param view       Current view.
     * @param appearance Context.
     * @param clipInfo   Clipping state.
     * @return <b>true</b> if an object is rejected.
     */
    boolean reject(View view, Appearance appearance, ClipInfo clipInfo);

    /**
     * Renders the object.
     *
     * @param view       Current view.
     * @param appearance Context.
     * @param lights     Available light sources.
     * @param pass       Rendering pass.
     */
    void render(View view, Appearance appearance, LightInfo lights, int pass);
}
