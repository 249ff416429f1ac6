/*
 * Imports an SVG file's root element from the controller's svg cache into the given Document and
 * hangs it under a wrapping svg g element. Constructors only create the group and remember the
 * path. setFile stores a path and loads it, and setController reloads any stored path against the
 * new controller. Each load hands removal of the previous import to update, deep-copies the cached
 * root into doc, derives width and height from a viewBox when both are missing, and appends the
 * copy. Color and background color setters do nothing.
 */
package com.milaren.visual.batik.graphic;

import com.milaren.visual.batik.BatikController;

import java.awt.Color;

import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SvgImport extends GraphicElement implements ResourceDependant {

  // Kept here to allow for delayed initialization
  private Document doc;
  /**
   * Path passed to the svg cache; kept so setController can import it later, because the
   * constructors never load anything.
   */
  private String file;
  /**
   * Imported copy currently under the group, or null when nothing has loaded or the cache lookup
   * failed; it is also the user element.
   */
  private SVGOMSVGElement importedSvg;

  public SvgImport(String file, Document doc) {
    this(doc);
    this.file = file;
  }

  public SvgImport(Document doc) {
    super(doc.createElementNS("http://www.w3.org/2000/svg", "g"));
    this.doc = doc;
  }

  @Override
  public void setFile(String file) {
    this.file = file;
    // The field is overwritten before validation, so an empty string is still reloaded by a later
    // setController, while null is not.
    if (file == null || file.isEmpty()) {
      LOGGER.error("File url was not valid: '{}'", file);
    } else {
      load(file, true);
    }
  }

  @Override
  protected Element getUserElement() {
    return importedSvg;
  }

  private void load(String file, boolean onQueue) {
    // The old import is always handed to update for removal, so a failed lookup still clears the
    // previous content and leaves importedSvg null.
    remove(importedSvg);
    this.importedSvg = importSvg(file);
    if (importedSvg != null) {
      append(importedSvg, onQueue);
    }
  }

  private void remove(Element elm) {
    if (elm != null) {
      update(
          new Runnable() {

            @Override
            public void run() {
              // This avoids calling removeChild on a node that is no longer attached when the
              // runnable finally runs.
              if (elm.getParentNode() == null) {
                LOGGER.trace("Ignoring removal of child as it was not in the tree.");
              } else {
                SvgImport.this.element.removeChild(elm);
              }
            }
          });
    }
  }

  private SVGOMSVGElement importSvg(String file) {
    SVGOMSVGElement svg = (SVGOMSVGElement) controller.svgCache().getSvg(file);

    if (svg == null) {
      LOGGER.error("Could not find the file: " + file);
      return null;
    }

    // A deep importNode copies the cached tree into doc, which leaves the cached original
    // untouched and lets the copy be appended to this group.
    SVGOMSVGElement imported = (SVGOMSVGElement) doc.importNode(svg, true);

    // A viewport counts only when both attributes exist; getAttributeNS yields an empty string for
    // a missing viewBox, hence the isEmpty test.
    boolean hasDimension =
        imported.getAttributeNodeNS(null, "width") != null
            && imported.getAttributeNodeNS(null, "height") != null;
    boolean hasViewBox = !imported.getAttributeNS(null, "viewBox").isEmpty();

    if (!hasDimension && hasViewBox) {
      LOGGER.info(
          "Encountered SVG file ("
              + file
              + ") with a viewBox but without viewport. Setting viewport to viewBox size");
      // Example: viewBox "0 0 24 16" with no width or height gives width "24.0" and height "16.0".
      float width = imported.getViewBox().getBaseVal().getWidth();
      float height = imported.getViewBox().getBaseVal().getHeight();
      imported.setAttribute("width", String.valueOf(width));
      imported.setAttribute("height", String.valueOf(height));
    }

    return imported;
  }

  private void append(final Node node, boolean onQueue) {
    Runnable append =
        new Runnable() {

          @Override
          public void run() {
            SvgImport.this.element.appendChild(node);
          }
        };

    // load from setFile passes true and goes through update; setController passes false and
    // appends at once.
    if (onQueue) {
      update(append);
    } else {
      append.run();
    }
  }

  @Override
  public String getType() {
    return "importfile";
  }

  @Override
  protected boolean canHaveChildren() {
    return false;
  }

  @Override
  protected void setColor(Color color) {}

  @Override
  protected void setBgColor(Color color) {}

  @Override
  void setController(BatikController controller) {
    super.setController(controller);
    // This is where a file given to the constructor is first imported.
    if (file != null) {
      // reimport svg with current controller
      load(file, false);
    }
  }
}
