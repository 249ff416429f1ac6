/*
 * Wraps one SVG style element for the editor. findRule builds a RuleNode that shares this element,
 * document and controller, identified only by the given index. Each call returns a new instance,
 * and nothing is cached.
 */
package com.milaren.visual.batik.style;

import com.milaren.visual.StyleNode;
import com.milaren.visual.batik.BatikController;

import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.dom.svg.SVGOMStyleElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleSheetNode extends StyleNode {

  private static final Logger LOGGER = LoggerFactory.getLogger(StyleSheetNode.class);

  // batik objects
  private SVGOMStyleElement elm;
  private SVGOMDocument doc;

  // hub for interacting with SVG DOM
  private BatikController controller;

  public StyleSheetNode(SVGOMStyleElement elm, SVGOMDocument doc, BatikController controller) {
    this.elm = elm;
    this.doc = doc;
    this.controller = controller;
  }

  public RuleNode findRule(int index) {
    return new RuleNode(index, elm, doc, controller);
  }

  @Override
  public Object getNode() {
    return this.elm;
  }

  @Override
  public String nodeInfo() {
    return "";
  }
}
