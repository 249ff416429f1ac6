/*
 * Turns an image id and a selection state into a resource path, then loads that path as an SVG
 * element or as a Swing icon. The constructor reads up to two resource maps and an optional global
 * id table once, and every later lookup reuses them. A path is found in this order: local map,
 * then global table, then the raw id, then the resource map for the state. If no file exists at
 * that path, the default image for the state is used when it exists, and otherwise null is
 * returned.
 */
package com.milaren.clientgui.items.util;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ImagesData;
import com.milaren.clientgui.reader.ResourceMapData;
import com.milaren.core.api.Dataset;
import com.milaren.util.svg.SvgCache;

import java.util.Map;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ImageResolver {
  private static final Logger logger = LoggerFactory.getLogger(ImageResolver.class);


  /**
   * Built over the runtime resource locator, which is the same locator that fileExist checks.
   */
  private SvgCache svgCache;
  private ImagesData imagesData;
  /**
   * Stays null when no table reference is configured or the GUI dataset lacks the named table, and
   * getResourcePath then skips the global step.
   */
  private Map<String, String> globalMap = null;
  private ResourceMapData resourceMap;
  private ResourceMapData resourceMapSelected;

  public ImageResolver(ImagesData resourceData) {
    this.imagesData = resourceData;
    this.svgCache = new SvgCache(GUIController.getInstance().getRuntimeEnvironment().getResourceLocator());
    // Must run after imagesData is assigned, because every reference it reads comes from there.
    resolveMaps();
  }
  private void resolveMaps() {
    String imRef = this.imagesData.imagemapRef;
    if (imRef != null) {
      this.resourceMap = GUIController.getInstance().getGUIData().getResourceMap(imRef);
    }

    String imSelectedRef = this.imagesData.imagemapSelectedRef;
    if (imSelectedRef != null) {
      this.resourceMapSelected = GUIController.getInstance().getGUIData().getResourceMap(imSelectedRef);
    }

    String tablereference = this.imagesData.tablereference;
    if(tablereference!=null) {
      Dataset guiDataset = GUIController.getInstance().getGUIDataset();
      if(!guiDataset.existTable(tablereference)) {
        logger.error("global table of images not found : {}", tablereference);
      }
      else {
        globalMap = guiDataset.getTableAsMap(tablereference);
      }
    }
  }

  public Element getSvg(String id, ImageState state) {
    String path = getResourcePath(id, true, state);
    if (path == null)
      return null;
    return svgCache.getSvg(path);
  }
  public ImageIcon getIcon(String id, ImageState state) {
    String path = getResourcePath(id, true, state);
    if (path == null)
      return null;
    return GUIController.getInstance().getImageIcon(path);
  }
  /**
   * The public callers always pass applyPattern as true. Example: an id "pump" with no local or
   * global entry stays "pump" and goes through the state's map. If that path is not found, the
   * default image for the state is returned, or null when that is missing too.
   */
  private String getResourcePath(String valueid, boolean applyPattern, ImageState state) {

    String lookup=null;
    Map<String, String> localMap = imagesData.map;
    if(localMap != null) {
      lookup = localMap.get(valueid);
    }

    if(lookup == null && globalMap != null) {
      lookup = globalMap.get(valueid);
    }
    if(lookup == null) {
      lookup = valueid;
    }

    // A SELECTED state falls back to the plain resourceMap when no selected map is configured.
    if (state == ImageState.SELECTED && applyPattern && resourceMapSelected != null) {
      lookup = resourceMapSelected.resolve(lookup);
    } else if (applyPattern && resourceMap != null) {
      lookup = resourceMap.resolve(lookup);
    }

    if (!fileExist(lookup)) {
      lookup = null;
      String defaultImage = getDefaultImage(state);
      if (defaultImage != null && fileExist(defaultImage)) {
        lookup = defaultImage;
      }
    }
    return lookup;
  }
  
  public String getImageFormat(String id, ImageState state) {
    String file = getResourcePath(id, true, state);
    if (file == null) {
      return null;
    }
    // Because lastDot must be above 0, ".png" or a name with no dot gives "", while "icons/a.png"
    // gives "png".
    int lastDot = file.lastIndexOf('.');
    String ext = "";
    
    if (lastDot > 0) {
      ext=file.substring(lastDot+1);
    }
    
    return ext;
  }

  private String getDefaultImage(ImageState state) {
    String path = null;

    switch (state) {
      case SELECTED: {
        path = this.imagesData.defaultSelectedImage;

        break;
      }

      case DEFAULT: {
        path = this.imagesData.defaultImage;

        break;
      }
      // Any state other than SELECTED gets the plain default image.
      default: {
        path = this.imagesData.defaultImage;
      }
    }

    return path;
  }

  
  private boolean fileExist(String path) {
    return null!=GUIController.getInstance().getRuntimeEnvironment().getResourceLocator().getResource(path);
  }
}
