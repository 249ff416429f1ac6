/*
 * Supplies the software renderer's implementation of each renderer object type. Every factory
 * method returns a newly constructed instance, so callers never share objects through the kit. The
 * kit reports itself ready at once and names its rendering system with a fixed string.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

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

public final class SRRenderKit extends RenderKit
{
  /**
   * Fixed name returned by getRenderingSystem.
   */
  private static final String RENDERER_NAME = "Software";

  @Override
  public RobAppearance newAppearance()
  {
    return new SRAppearance();
  }

  @Override
  public RobBackground newBackground()
  {
    return new SRBackground();
  }

  @Override
  public RobColorSet newColorSet()
  {
    return new SRColorSet();
  }

  @Override
  public RobCoordSet newCoordSet3D()
  {
    return new SRCoordSet3D();
  }

  @Override
  public RobDirectionalLight newDirectionalLight()
  {
    return new SRDirectionalLight();
  }

  @Override
  public RobFog newFog()
  {
    return new SRFog();
  }

  @Override
  public RobFaceSet newFaceSet3D()
  {
    return new SRFaceSet3D();
  }

  @Override
  public RobLineSet newLineSet3D()
  {
    // Line sets come only in the 3D variant, which clips against the view frustum itself.
    return new SRLineSet3D();
  }

  @Override
  public RobPointSet newPointSet3D()
  {
    return new SRPointSet3D();
  }

  @Override
  public RobLayer newLayer3D()
  {
    return new SRLayer3D();
  }

  @Override
  public RobLayer newLayer2D()
  {
    return new SRLayer2D();
  }

  @Override
  public RobNormSet newNormSet()
  {
    return new SRNormSet();
  }

  @Override
  public RobOrthogonalCamera newOrthogonalCamera()
  {
    // The orthogonal camera takes a dimension; 3 matches the 3D geometry types this kit creates.
    return new SROrthogonalCamera(3);
  }

  @Override
  public RobPerspectiveCamera newPerspectiveCamera()
  {
    // The perspective camera constructor takes no dimension.
    return new SRPerspectiveCamera();
  }

  @Override
  public RobPointLight newPointLight()
  {
    return new SRPointLight();
  }

  @Override
  public RobShape newShape()
  {
    return new SRShape();
  }

  @Override
  public RobSpotLight newSpotLight()
  {
    return new SRSpotLight();
  }

  @Override
  public RobTexCoordSet newTexCoordSet()
  {
    return new SRTexCoordSet();
  }

  @Override
  public RobImageTexture newImageTexture()
  {
    return new SRImageTexture();
  }

  @Override
  public RobTransform newTransform()
  {
    return new SRTransform();
  }

  @Override
  public RobView newView()
  {
    return new SRView();
  }

  @Override
  public RobImage newImage()
  {
    return new SRImage();
  }

  @Override
  public RobBitmap newBitmap()
  {
    return new SRBitmap();
  }

  @Override
  public boolean isReady()
  {
    // Nothing needs to be prepared first, so the kit is always ready.
    return true;
  }

  @Override
  public String getRenderingSystem()
  {
    return RENDERER_NAME;
  }
}
