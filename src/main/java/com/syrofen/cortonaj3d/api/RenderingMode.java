package com.syrofen.cortonaj3d.api;

/**
 * Values for setRenderingMode; only the last one is not marked as limited to the 3D viewer.
 */
public interface RenderingMode {
    /**
     * Flat shaded. (3dViewer only)
     */
    public static final int SHADING = 0;
    /**
     * Flat shaded and edged. (3dViewer only)
     */
    public static final int SHADING_WITH_EDGES = 1;
    /**
     * Wireframe, no hidden surfaces removal. (3dViewer only)
     */
    public static final int WIRE_FRAME = 2;
    /**
     * Wireframe with hidden surface removal.
     */
    public static final int WIRE_FRAME_WITH_HIDDEN_REMOVAL = 3;
}
