/*
 * Renders through Java 3D. An onscreen canvas is placed in the parent container and backed by a
 * SimpleUniverse whose view is stopped, so frames are drawn only by explicit renderOnce calls. A
 * second, offscreen canvas is joined to the same view only while a reference count of users is
 * above zero. That count is changed by universe creation and teardown, by image capture and by
 * window events. Polygon attributes are cached per combination of solid, winding and normal
 * flipping.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.View;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.HashMap;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Screen3D;
import javax.media.j3d.VirtualUniverse;

final class J3DView extends View implements WindowListener
{
   /**
    * When true, finishFrame and getRenderedImage call renderOnce themselves, because
    * createUniverse stops the view's continuous rendering.
    */
   private static final boolean SYNCHRONOUS_RENDERING = true;

   private SimpleUniverse m_universe;
   private J3DCanvas3D m_canvas;
   private J3DCanvas3D m_offscreenCanvas;
   private double m_minZ = 0;
   private double m_maxZ = 0;
   private boolean m_canFlipNormals = true;
   /**
    * Reference count for keeping m_offscreenCanvas attached to the view; it goes from 0 to 1 in
    * createUniverse.
    */
   private int m_nOffscCanvasUsers = 0;

   private HashMap<Integer, PolygonAttributes> m_polygonAttributesMap = new HashMap<Integer, PolygonAttributes>();

   J3DView()
   {
      super(new J3DAppearance());
      // With the DirectX renderer, every PolygonAttributes built later has normal flipping turned
      // off.
      String val = (String)VirtualUniverse.getProperties().get("j3d.renderer");
      if ("DirectX".equals(val))
         m_canFlipNormals = false;
   }

   SimpleUniverse universe()
   {
      return m_universe;
   }

   public Canvas3D canvas()
   {
      return m_canvas;
   }

   public void initialize(Container parent)
   {
      super.initialize(parent);

      parent.setLayout(new BorderLayout());

      m_canvas = new J3DCanvas3D(SimpleUniverse.getPreferredConfiguration());
      parent.add(m_canvas);
      m_canvas.setEnabled(true);
      m_canvas.setWindowListener(this);

      createUniverse();
   }

   private void createUniverse()
   {
      // Instantiate a SimpleUniverse object and attach it to the Canvas3D
      // object
      m_universe = new SimpleUniverse(m_canvas);

      javax.media.j3d.View view = m_canvas.getView();

      // finishFrame() sets the clip distances from the last setMinMaxZ() values.
      view.setFrontClipPolicy(javax.media.j3d.View.VIRTUAL_EYE);
      view.setBackClipPolicy(javax.media.j3d.View.VIRTUAL_EYE);

      view.setTransparencySortingPolicy(javax.media.j3d.View.TRANSPARENCY_SORT_GEOMETRY);

      // After this the view draws only when renderOnce is called.
      view.stopView();

      // Create second (offscreen) canvas
      m_offscreenCanvas = new J3DCanvas3D(SimpleUniverse.getPreferredConfiguration(), true);

      Screen3D sOn = m_canvas.getScreen3D();
      Screen3D sOff = m_offscreenCanvas.getScreen3D();
      // The offscreen screen copies the onscreen pixel size and physical dimensions, so captured
      // images use the same geometry as the visible canvas.
      sOff.setSize(sOn.getSize());
      sOff.setPhysicalScreenWidth(sOn.getPhysicalScreenWidth());
      sOff.setPhysicalScreenHeight(sOn.getPhysicalScreenHeight());
      // Holds one user for the universe's lifetime; shutdown or cleanup releases it.
      incOffscCanvasUsers();
   }

   public void shutdown()
   {
      Container p = container();
      p.remove(m_canvas);

      // Releases the user taken in createUniverse before the universe is torn down.
      decOffscCanvasUsers();
      m_universe.cleanup();
      m_universe = null;
   }

   public void cleanup()
   {
      decOffscCanvasUsers();
      m_universe.cleanup();
      // createUniverse takes a fresh user, so the count is the same after cleanup as before.
      createUniverse();
   }

   public final Component component()
   {
      return m_canvas;
   }

   public void finishFrame()
   {
      super.finishFrame();
      javax.media.j3d.View view = m_canvas.getView();
      if (SYNCHRONOUS_RENDERING)
         view.renderOnce();
      view.setFrontClipDistance(m_minZ);
      view.setBackClipDistance(m_maxZ);
   }

   protected void setMinMaxZ(double minZ, double maxZ)
   {
      m_minZ = minZ;
      m_maxZ = maxZ;

   }

   protected void clearViewPort(boolean clearFrame, boolean clearZ, float[] color)
   {
   }

   protected void viewPortChanged()
   {
   }

   protected void setZBufferMode(boolean writeFrame, boolean writeZ, boolean checkZ)
   {
   }

   public RenderedImage getRenderedImage()
   {
      // Returns before the increment, so an empty window leaves the user count balanced.
      if (windowWidth() * windowHeight() == 0)
         return null;

      // Keeps the offscreen canvas attached while rendering; the finally block releases it even if
      // rendering throws.
      incOffscCanvasUsers();

      ImageComponent2D buffer;
      try
      {
         BufferedImage bImage = new BufferedImage(windowWidth(), windowHeight(), BufferedImage.TYPE_3BYTE_BGR);
         buffer = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, bImage);
         buffer.setCapability(ImageComponent2D.ALLOW_IMAGE_READ);

         // Set up the rendering to be performed
         m_offscreenCanvas.setOffScreenBuffer(buffer);
         m_offscreenCanvas.renderOffScreenBuffer();
         if (SYNCHRONOUS_RENDERING)
            m_canvas.getView().renderOnce();

         // Wait for the rendering to finish
         m_offscreenCanvas.waitForOffScreenRendering();
      }
      finally
      {
         decOffscCanvasUsers();
      }
      // buffer is always assigned here, because any exception in the try block propagates past
      // this line.
      return buffer.getRenderedImage();
   }

   public void setGlassPane(Component glassPane)
   {
      m_canvas.setGlassPane(glassPane);
   }

   public Component glassPane()
   {
      return m_canvas.getGlassPane();
   }

   boolean canFlipNormals()
   {
      return m_canFlipNormals;
   }

   PolygonAttributes polygonAttributes(boolean solid, boolean ccw, boolean flipNormals)
   {
      // the DirectX renderer cannot flip normals
      if (!m_canFlipNormals)
         flipNormals = false;
      // Only faces whose normals are actually flipped may stay non-solid and be drawn
      // double-sided.
      if (!m_canFlipNormals || !flipNormals)
         solid = true;

      int key = (solid ? 0 : 4) | (ccw ? 0 : 2) | (flipNormals ? 0 : 1);

      PolygonAttributes pa = m_polygonAttributesMap.get(key);
      if (pa == null)
      {
         int cullMode;
         if (!solid)
            cullMode = PolygonAttributes.CULL_NONE;
         else
            cullMode = ccw ? PolygonAttributes.CULL_BACK : PolygonAttributes.CULL_FRONT;

         pa = new PolygonAttributes(PolygonAttributes.POLYGON_FILL, cullMode, 0.0f, flipNormals);
         // Each key maps to one shared instance for this view.
         m_polygonAttributesMap.put(key, pa);
      }
      return pa;
   }

   public void animateCanvas()
   {
   }

   private void incOffscCanvasUsers()
   {
      m_nOffscCanvasUsers++;
      // Only the 0 to 1 transition adds the canvas, so nested users do not add it twice.
      if (m_nOffscCanvasUsers == 1)
         m_canvas.getView().addCanvas3D(m_offscreenCanvas);
   }

   private void decOffscCanvasUsers()
   {
      m_nOffscCanvasUsers--;
      // Only the 1 to 0 transition removes the canvas.
      if (m_nOffscCanvasUsers == 0)
         m_canvas.getView().removeCanvas3D(m_offscreenCanvas);
   }

   public void windowIconified(WindowEvent e)
   {
      // Iconifying takes a user, which deiconifying releases.
      incOffscCanvasUsers();
   }

   public void windowDeiconified(WindowEvent e)
   {
      decOffscCanvasUsers();
   }

   public void windowOpened(WindowEvent e)
   {
      decOffscCanvasUsers();
   }

   public void windowClosing(WindowEvent e)
   {
      // Closing takes a user.
      incOffscCanvasUsers();
   }

   public void windowClosed(WindowEvent e)
   {
   }

   public void windowActivated(WindowEvent e)
   {
   }

   public void windowDeactivated(WindowEvent e)
   {
   }

}
