package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobBackground;
import com.syrofen.cortonaj3d.renderer.api.RobBitmap;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobDirectionalLight;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobFog;
import com.syrofen.cortonaj3d.renderer.api.RobImage;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.renderer.api.RobLineSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobOrthogonalCamera;
import com.syrofen.cortonaj3d.renderer.api.RobPerspectiveCamera;
import com.syrofen.cortonaj3d.renderer.api.RobPointLight;
import com.syrofen.cortonaj3d.renderer.api.RobPointSet;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobSpotLight;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.renderer.api.RobView;

import javax.media.opengl.GLCanvas;

/**
 * Java OpenGL renderer.
 */
public final class JOGLRenderKit extends RenderKit {
//.....Properties

    /**
     * Gets rendering system name.
     * @return rendering system name
     */
    public String getRenderingSystem() {
        return RENDERING_SYSTEM_NAME;
    }

    /**
     * Gets the number of extra renderer cycles required.
     * @return number of additional cycles
     */
    public int getExtraRendererCycles() {
        // One extra cycle is requested on top of the base renderer cycles.
        return 1;
    }

//.....Abstract factory methods

    /**
     * Creates a new RobAppearance object.
     * @return RobAppearance object created
     */
    public RobAppearance newAppearance() {
        return new JOGLAppearance();
    }

    /**
     * Creates a new RobBackground object.
     * @return RobBackground object created
     */
    public RobBackground newBackground() {
        return new JOGLBackground();
    }

    /**
     * Creates a new RobColorSet object.
     * @return RobColorSet object created
     */
    public RobColorSet newColorSet() {
        return new JOGLColorSet();
    }

    /**
     * Creates a new RobCoordSet3D object.
     * @return RobCoordSet3D object created
     */
    public RobCoordSet newCoordSet3D() {
        return new JOGLCoordSet3D();
    }

    /**
     * Creates a new RobDirectionalLight object.
     * @return RobDirectionalLight object created
     */
    public RobDirectionalLight newDirectionalLight() {
        return new JOGLDirectionalLight();
    }

    /**
     * Creates a new RobFog object.
     * @return RobFog object created
     */
    public RobFog newFog() {
        return new JOGLFog();
    }

    /**
     * Creates a new RobFaceSet3D object.
     * @return RobFaceSet3D object created
     */
    public RobFaceSet newFaceSet3D() {
        return new JOGLFaceSet3D();
    }

    /**
     * Create a new RobLineSet3D object.
     * @return RobLineSet3D object created
     */
    public RobLineSet newLineSet3D() {
        return new JOGLLineSet3D();
    }

    /**
     * Create a new RobPointSet3D object.
     * @return RobPoint3D object created
     */
    public RobPointSet newPointSet3D() {
        return new JOGLPointSet3D();
    }

    /**
     * Creates a new RobLayer 3D object.
     * @return RobLayer 3D object created
     */
    public RobLayer newLayer3D() {
        return new JOGLLayer3D();
    }

    /**
     * Creates a new RobLayer 2D object.
     * @return RobLayer 2D object created
     */
    public RobLayer newLayer2D() {
        return new JOGLLayer2D();
    }

    /**
     * Create a new RobNormSet object.
     * @return RobNormSet object created
     */
    public RobNormSet newNormSet() {
        return new JOGLNormSet();
    }

    /**
     * Create a new RobOrhogonalCamera object.
     * @return RobOrhogonalCamera object created
     */
    public RobOrthogonalCamera newOrthogonalCamera() {
        // Cameras made through the factory are always 3D; the dim-2 camera is used only inside 2D
        // layers.
        return new JOGLOrthogonalCamera(3);
    }

    /**
     * Create a new RobPerspectiveCamera object.
     * @return RobPerspectiveCamera object created
     */
    public RobPerspectiveCamera newPerspectiveCamera() {
        return new JOGLPerspectiveCamera();
    }

    /**
     * Creates a new RobPointLight object.
     * @return RobPointLight object created
     */
    public RobPointLight newPointLight() {
        return new JOGLPointLight();
    }

    /**
     * Creates a new RobShape object.
     * @return RobShape object created
     */
    public RobShape newShape() {
        return new JOGLShape();
    }

    /**
     * Creates a new RobSpotLight object.
     * @return RobSpotLight object created
     */
    public RobSpotLight newSpotLight() {
        return new JOGLSpotLight();
    }

    /**
     * Create a new RobTexCoordSet object.
     * @return RobTexCoordSet object created
     */
    public RobTexCoordSet newTexCoordSet() {
        return new JOGLTexCoordSet();
    }

    /**
     * Creates a new RobImageTexture object.
     * @return RobImageTexture created
     */
    public RobImageTexture newImageTexture() {
        return new JOGLImageTexture();
    }

    /**
     * Create a new RobTransform object.
     * @return RobTransform object created
     */
    public RobTransform newTransform() {
        return new JOGLTransform();
    }

    /**
     * Creates a new RobView object.
     * @return RobView object created
     */
    public RobView newView() {
        return new JOGLView();
    }

    /**
     * Creates a new RobImage object.
     * @return RobImage object created
     */
    public RobImage newImage() {
        return new JOGLImage();
    }

    /**
     * Creates a new RobBitmap object.
     * @return RobBitmap object created
     */
    public RobBitmap newBitmap() {
        return new JOGLBitmap();
    }

//.....Renderer methods

    /**
     * Tells whether this render is ready loading.
     * @return true if ready, false otherwise
     */
    public boolean isReady() {
        // The renderer is ready only if a view and a GLCanvas can both be built. Any Throwable,
        // including a linkage error from missing native libraries, means it is not ready.
        try {
            new JOGLView();
            new GLCanvas();
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }

//.....Data
    private static final String RENDERING_SYSTEM_NAME = "OpenGL";
    private static final String RENDERER_NAME = "JOGL";
}
