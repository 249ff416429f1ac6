package com.syrofen.cortonaj3d.renderer.jogl;

import javax.media.opengl.GL;

/**
 * JOGL implementation of light source node.
 */
interface JOGLLight {
    /**
     * Renders the light source node.
     * @param gl  JOGL gl object
     * @param id  OpenGL light ID (GL_LIGHT0, GL_LIGHT1, etc.)
     */
    public void render(GL gl, int id);
}
