package com.milaren.visual.batik.graphic;

/**
 * Interface for graphic elements that depend on resource files.
 */
public interface ResourceDependant {

  /**
   * Sets the file associated with the element.
   *
   * @param file filename
   */
  void setFile(String file);
}
