/*
 * Chooses among three renderer back ends through parallel arrays that share an index: display
 * name, short name and implementation class name. When the class is initialised, it loads and
 * instantiates every back end and keeps the display names of those reporting isReady. Callers pick
 * a renderer by its position in that list or translate a short name to a display name; each
 * concrete subclass then acts as the factory for its renderer objects.
 */
package com.syrofen.cortonaj3d.renderer.api;

public abstract class RenderKit
{
  private static final String[] rendererUINames =
  {
    "JOGL Renderer",
    "Java 3D Renderer",
    "Software Renderer",
  };

  private static final String[] rendererShortNames =
  {
    "jogl",
    "j3d",
    "sw",
  };

  private static final String[] rendererClassNames =
  {
    "com.syrofen.cortonaj3d.renderer.jogl.JOGLRenderKit",
    "com.syrofen.cortonaj3d.renderer.j3drm.J3DRenderKit",
    "com.syrofen.cortonaj3d.renderer.softrenderer.SRRenderKit",
  };

  /**
   * Cache of loaded classes, parallel to rendererClassNames; a slot stays null until the first
   * successful load.
   */
  private static final Class[] rendererClasses = new Class[]
    { null, null, null };

  /**
   * index counts positions in getAvailableRenderers, not in the full table: if the JOGL kit is not
   * ready, index 0 yields the Java 3D kit.
   */
  public static RenderKit create(int index)
  {
    if (index >= m_availableRenderers.length)
      return null;
    else
      return createByName(m_availableRenderers[index]);
  }

  private static RenderKit createByName(String renName)
  {
    for (int i = 0; i < rendererUINames.length; i++)
      if (rendererUINames[i].equals(renName))
        return createByID(i);
    return null;
  }

  private static RenderKit createByID(int id)
  {
    if (id >= 0 && id < rendererClassNames.length)
    {
      Class cls;
      // Locking the cache means each slot is looked up and filled by one thread at a time; every
      // call still builds a fresh instance.
      synchronized (rendererClasses)
      {
        cls = rendererClasses[id];
        if (cls == null)
          try
          {
            cls = Class.forName(rendererClassNames[id]);
            rendererClasses[id] = cls;
          } catch (ClassNotFoundException e)
          {
            // A class that cannot be found leaves its cache slot null, so a later call tries to
            // load it again.
            return null;
          }
      }
      try
      {
        return (RenderKit) cls.newInstance();
      } catch (InstantiationException e)
      {
      } catch (IllegalAccessException e)
      {
      } catch (ClassCastException e)
      {
      }
    }
    return null;
  }

  /**
   * Must stay below the three arrays above, because static fields initialise in textual order and
   * fillAvailableRenderers reads them.
   */
  private static final String[] m_availableRenderers = fillAvailableRenderers();

  public static String[] getAvailableRenderers()
  {
    // Returns the shared array itself, so its order is the one create uses.
    return m_availableRenderers;
  }

  private static String[] fillAvailableRenderers()
  {
    // First pass blanks unusable entries in a copy; second pass packs survivors in table order.
    String[] renNames = rendererUINames.clone();
    int numAvRenders = 0;
    for (int i = 0; i < renNames.length; i++)
    {
      RenderKit kit = createByID(i);
      if (kit == null || !kit.isReady())
        renNames[i] = null;
      else
        numAvRenders++;
    }
    String[] avRenderers = new String[numAvRenders];
    int j = 0;

    for (int i = 0; i < renNames.length; i++)
      if (renNames[i] != null)
      {
        avRenderers[j] = renNames[i];
        j++;
      }
    return avRenderers;
  }

  public static String getRendererNameFromShortName(String shortRenName)
  {
    for (int i = 0; i < rendererShortNames.length; i++)
      if (rendererShortNames[i].equalsIgnoreCase(shortRenName))
        return (rendererUINames[i]);
    return "";
  }

  public abstract RobAppearance newAppearance();

  public abstract RobBackground newBackground();

  public abstract RobColorSet newColorSet();

  public abstract RobCoordSet newCoordSet3D();

  public abstract RobDirectionalLight newDirectionalLight();

  public abstract RobFog newFog();

  public abstract RobFaceSet newFaceSet3D();

  public abstract RobLineSet newLineSet3D();

  public abstract RobPointSet newPointSet3D();

  public abstract RobLayer newLayer3D();

  public abstract RobLayer newLayer2D();

  public abstract RobNormSet newNormSet();

  public abstract RobOrthogonalCamera newOrthogonalCamera();

  public abstract RobPerspectiveCamera newPerspectiveCamera();

  public abstract RobPointLight newPointLight();

  public abstract RobShape newShape();

  public abstract RobSpotLight newSpotLight();

  public abstract RobTexCoordSet newTexCoordSet();

  public abstract RobImageTexture newImageTexture();

  public abstract RobTransform newTransform();

  public abstract RobView newView();

  public abstract RobImage newImage();

  public abstract RobBitmap newBitmap();

  public abstract boolean isReady();

  public abstract String getRenderingSystem();

  /**
   * Defaults to zero; subclasses may override it.
   */
  public int getExtraRendererCycles() { return 0; }
}
