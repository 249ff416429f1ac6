/*
 * Supplies the Java3D-backed objects for the renderer's abstract RenderKit API: each newX method
 * builds a fresh J3D counterpart of one scene element (appearance, geometry sets, lights, cameras,
 * layers, transform, view, images) and returns it under its API interface, so callers never handle
 * Java3D types. Creating the view is the only construction wrapped in error handling. isReady
 * checks for a display and then probes readiness by building a throwaway view. getRenderingSystem
 * reports the Java3D pipeline in use, read from the VirtualUniverse property table.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.engine.Log;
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

import java.awt.GraphicsEnvironment;

import javax.media.j3d.VirtualUniverse;

/** Java3D renderer factory.
 *
 */
public final class J3DRenderKit extends RenderKit
{
    @Override
    public RobAppearance newAppearance()
    {
        return new J3DAppearance();
    }

    @Override
    public RobBackground newBackground() 
    {
        return new J3DBackground();
    }

    @Override
    public RobColorSet newColorSet()
    {
        return new J3DColorSet();
    }

    @Override
    public RobCoordSet newCoordSet3D()
    {
        return new J3DCoordSet3D();
    }

    @Override
    public RobDirectionalLight newDirectionalLight()
    {
        return new J3DDirectionalLight();
    }

    @Override
    public RobFog newFog()
    {
        return new J3DFog();
    }

    @Override
    public RobFaceSet newFaceSet3D()
    {
        return new J3DFaceSet3D();
    }
    @Override
    public RobLineSet newLineSet3D()
    {
        return new J3DLineSet3D();
    }

    @Override
    public RobPointSet newPointSet3D()
    {
        return new J3DPointSet3D();
    }

    @Override
    public RobLayer newLayer3D()
    {
        return new J3DLayer3D();
    }

    @Override
    public RobLayer newLayer2D()
    {
        return new J3DLayer2D();
    }

    @Override
    public RobNormSet newNormSet()
    {
        return new J3DNormSet();
    }

    @Override
    public RobOrthogonalCamera newOrthogonalCamera()
    {
        return new J3DOrthogonalCamera(3);
    }

    @Override
    public RobPerspectiveCamera newPerspectiveCamera()
    {
        return new J3DPerspectiveCamera();
    }

    @Override
    public RobPointLight newPointLight()
    {
        return new J3DPointLight();
    }

    @Override
    public RobShape newShape()
    {
        return new J3DShape();
    }

    @Override
    public RobSpotLight newSpotLight()
    {
        return new J3DSpotLight();
    }

    @Override
    public RobTexCoordSet newTexCoordSet()
    {
        return new J3DTexCoordSet();
    }

    @Override
    public RobImageTexture newImageTexture()
    {
        return new J3DImageTexture();
    }

    @Override
    public RobTransform newTransform()
    {
        return new J3DTransform();
    }

    /**
     * Any Throwable from building the view, Errors as well as exceptions, is logged as fatal and
     * rethrown as an unchecked RuntimeException with the original as cause, so callers see a
     * single failure type.
     */
    @Override
    public RobView newView()
    {
        try {
            return new J3DView();
        } catch (Throwable t) {
            Log.fatal("Renderer initialization failed.", t);
            throw new RuntimeException("Renderer initialization failed.", t);
        }
    }

    @Override
    public RobImage newImage()
    {
        return new J3DImage();
    }

    @Override
    public RobBitmap newBitmap() 
    {
        return new J3DBitmap();
    }

    /** Checks if Java3D is ready to use.
     *
     * @return {@code true} if not headless and Java3D is available and working properly.
     */
    @Override
    public boolean isReady()
    {
        // A headless JVM has no display to render to, so readiness is denied before any view is
        // constructed.
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }

        // Readiness is tested by actually constructing a J3DView and discarding it. Unlike
        // newView, any Throwable here, Errors included, becomes false instead of propagating.
        try {
            //noinspection unused
            com.syrofen.cortonaj3d.renderer.j3drm.J3DView view = new com.syrofen.cortonaj3d.renderer.j3drm.J3DView();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public String getRenderingSystem() {
        // VirtualUniverse.getProperties() maps Java3D property names to values. When the
        // j3d.renderer entry is missing or is not a String, an empty string is returned rather
        // than null.
        Object renderer = VirtualUniverse.getProperties().get("j3d.renderer");
        if (renderer instanceof String) {
            return (String)renderer;
        }
        return "";
    }

    @Override
    public int getExtraRendererCycles() {
        return 2;
    }
}
