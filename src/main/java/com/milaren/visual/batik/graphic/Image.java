/*
 * Builds an SVG image element whose xlink:href refers to a resource file resolved through the
 * controller. The Document constructor creates the element and gives it an inline base64 PNG data
 * URI at 1 by 1 size. setFile then swaps in the file reference along with the pixel size that the
 * controller's image cache reports. Colour setters do nothing, and the element takes no children.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.ImageIcon;

import org.apache.batik.util.Base64EncoderStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class Image extends GraphicElement implements ResourceDependant {

  private static final String NS_XLINK = "http://www.w3.org/1999/xlink";
  private static final String TRANSPARENT_PIXEL =
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR4nGP6zwAAAgcBApocMXEAAAAASUVORK5CYII=";
  /**
   * Selects the href form in setFile: true inlines the file bytes as a base64 data URI, and false
   * refers to the file by an absolute file URL.
   */
  private static final boolean EMBEDDED = false;

  public Image(Document doc) {
    this(doc.createElementNS("http://www.w3.org/2000/svg", "image"));
    setImage("data:image/png;base64," + TRANSPARENT_PIXEL, 1, 1);
  }

  public Image(Element element) {
    super(element);
  }

  private void setImage(String href, int width, int height) {
    element.setAttributeNS(null, "width", String.valueOf(width));
    element.setAttributeNS(null, "height", String.valueOf(height));
    element.setAttributeNS(NS_XLINK, "xlink:href", href);
  }

  @Override
  public String getType() {
    return "image";
  }

  @Override
  protected boolean canHaveChildren() {
    return false;
  }

  @Override
  protected void setBgColor(Color svgColor) {}

  @Override
  protected void setColor(Color svgColor) {}

  /**
   * The encoder is closed before b64out is read so that any bytes it still buffers reach the
   * output; write and close failures are swallowed, so the result holds whatever was encoded.
   */
  private String base64Encode(byte[] data) {
    ByteArrayOutputStream b64out = new ByteArrayOutputStream();
    Base64EncoderStream enc = new Base64EncoderStream(b64out);

    try {
      enc.write(data);
    } catch (IOException implE) {
      // ignored
    } finally {
      try {
        enc.close();
      } catch (IOException implE) {
        // ignored
      }
    }

    return b64out.toString();
  }

  private String base64Encode(URL url) {
    File resourceFile = new File(url.getPath());
    try {
      byte[] fileContent = Files.readAllBytes(resourceFile.toPath());
      return base64Encode(fileContent);
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    }
  }

  @Override
  public void setFile(String file) {
    final URL resourceUrl = controller.getResourceUrl(file);
    ImageIcon image = controller.imageCache().getImageIcon(file);
    String href;

    if (EMBEDDED) {
      href = "data:image/png;base64," + base64Encode(resourceUrl);
    } else {
      // using absolute path
      href = "file://" + resourceUrl.getPath();
    }
    // Width and height come from the cached icon rather than the file, so the declared size
    // matches what the image cache loaded.
    setImage(href, image.getIconWidth(), image.getIconHeight());
  }
}
