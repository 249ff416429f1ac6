/*
 * Lets one CSS rule of an SVG style element be edited through named fields. getField returns a
 * field whose setValue passes a StyleRunnable to the controller. The runnable's setCssEngineReady
 * re-reads the sheet and rule at ruleNo, and its run rewrites each declaration of the named
 * property. The rule field is set only in setCssEngineReady, and setProperty dereferences it, so
 * that callback must run before run. Each replacement value keeps the old value's kind and unit.
 */
package com.milaren.visual.batik.style;

import com.milaren.util.debug.DebugController;
import com.milaren.visual.StyleNode;
import com.milaren.visual.VisualField;
import com.milaren.visual.batik.BatikController;

import org.apache.batik.css.engine.StyleDeclaration;
import org.apache.batik.css.engine.StyleRule;
import org.apache.batik.css.engine.StyleSheet;
import org.apache.batik.css.engine.value.ComputedValue;
import org.apache.batik.css.engine.value.FloatValue;
import org.apache.batik.css.engine.value.InheritValue;
import org.apache.batik.css.engine.value.ListValue;
import org.apache.batik.css.engine.value.RGBColorValue;
import org.apache.batik.css.engine.value.RectValue;
import org.apache.batik.css.engine.value.StringValue;
import org.apache.batik.css.engine.value.URIValue;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.svg.ICCColor;
import org.apache.batik.css.engine.value.svg.SVGValue;
import org.apache.batik.css.engine.value.svg12.LineHeightValue;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.dom.svg.SVGOMStyleElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleNode extends StyleNode {

  private static final Logger LOGGER = LoggerFactory.getLogger(StyleSheetNode.class);

  // batik objects
  private StyleRule rule;
  /**
   * Its CSS engine maps a declaration's property index to the property name that setProperty
   * compares against.
   */
  private SVGOMDocument doc;

  // hub for interacting with SVG DOM
  private BatikController controller;

  /**
   * Position of the wrapped rule in the element's style sheet, used to fetch the rule again on
   * every update.
   */
  private final int ruleNo;
  private StyleSheet styleSheet;
  private SVGOMStyleElement styleElm;

  /**
   * Only the element, index, document and controller are stored, so rule and styleSheet stay null
   * until the first update resolves them.
   */
  public RuleNode(int index, SVGOMStyleElement elm, SVGOMDocument doc, BatikController controller) {
    this.styleElm = elm;
    this.ruleNo = index;
    this.doc = doc;
    this.controller = controller;
  }

  @Override
  public Object getNode() {
    // Null until a field update has run setCssEngineReady, and then the rule fetched by the latest
    // update.
    return this.rule;
  }

  @Override
  public String nodeInfo() {
    return null;
  }

  /**
   * Returns a new field on each call; fieldType is not read, and the new value's Java type is
   * checked only when the update runs.
   */
  @Override
  public VisualField getField(final String fieldName, String fieldType) {

    return new VisualField(this, fieldName) {
      @Override
      public void setValue(final Object value) {

        controller.update(new BatikController.StyleRunnable() {
          @Override
          public void run() {
            LOGGER.trace("Setting CSS: " + fieldName + "=" + value);
            setProperty(fieldName, value);
          }

          @Override
          public void setCssEngineReady() {
            // The sheet is fetched from the element on each update rather than kept from
            // construction, so the edit goes to whatever rule sits at ruleNo in the current sheet.
            styleSheet = styleElm.getCSSStyleSheet();
            rule = (StyleRule) styleSheet.getRule(ruleNo);
          }
        });
      }

      // Every declaration whose property name matches is replaced, so a duplicated property is
      // updated once per occurrence; no match leaves the rule unchanged, and a failure is logged
      // for that declaration while the loop goes on.
      private void setProperty(String name, Object value) {

        StyleDeclaration dec = rule.getStyleDeclaration();

        // find the property we're looking to update
        for (int j = 0; j < dec.size(); j++) {
          // Names are compared with String.equals, so the match is exact and case-sensitive.
          if (doc.getCSSEngine().getPropertyName(dec.getIndex(j)).equals(name)) {
            try {
              // batik requires update to a declaration to be done through the
              // "put" method
              Value newValue = updateValue(dec.getValue(j), value);
              // Keeps the declaration's property index and writes it as not important; an
              // unsupported kind gives null and leaves the declaration as it was.
              if (newValue != null) {
                dec.put(j, newValue, dec.getIndex(j), false);
              }
            } catch (Exception e) {
              LOGGER.error("Could not set " + name + "=" + value + " due to: " + e.getMessage());
            }
          }
        }
      }

      // Builds a replacement that keeps the old value's kind and unit. For unsupported kinds it
      // returns null, and setProperty then leaves the declaration unchanged.
      private Value updateValue(Value old, Object value) throws RuntimeException {

        Value result = null;

        // Example: an old FloatValue of 12 in px with value 14f gives a FloatValue of 14 in px,
        // while a Double 14.0 fails checkType and setProperty logs the error and leaves the
        // declaration as it was.
        if (old instanceof FloatValue) {
          checkType(value, Float.class);
          float floatValue = (Float) value;

          // this is needed in case of line-height since units can be relative
          if (old instanceof LineHeightValue) {
            // LineHeightValue is a FloatValue, so it is tested inside this branch, and its
            // font-size-relative flag is carried over with the new number.
            boolean fontSizeRelative = ((LineHeightValue) old).getFontSizeRelative();
            result = new LineHeightValue(old.getPrimitiveType(), floatValue, fontSizeRelative);
          } else {
            result = new FloatValue(old.getPrimitiveType(), floatValue);
          }

        } else if (old instanceof ICCColor) {
          checkType(value, String.class);
          // Only the new string is used, so nothing of the old colour is kept.
          result = new ICCColor(value.toString());

        } else if (old instanceof InheritValue) {
          // An inherit value is written back unchanged whatever value was given, though put still
          // marks it as not important.
          result = old;

        } else if (old instanceof ListValue) {
          LOGGER.error(DebugController.DEV, "ListValue not supported");

        } else if (old instanceof RectValue) {
          LOGGER.error(DebugController.DEV, "RectValue not supported");

        } else if (old instanceof RGBColorValue) {
          LOGGER.error(DebugController.DEV, "RGBColorValue not supported");

        } else if (old instanceof URIValue) {
          LOGGER.error(DebugController.DEV, "URIValue not supported");

        } else if (old instanceof StringValue) {
          checkType(value, String.class);
          result = new StringValue(old.getPrimitiveType(), value.toString());

        } else if (old instanceof ComputedValue) {
          LOGGER.error(DebugController.DEV, "ComputedValue not supported");

        } else if (old instanceof SVGValue) {
          LOGGER.error(DebugController.DEV, "SVGValue not supported");

        } else {
          LOGGER.error(DebugController.DEV, "Value object is of unknown type");
        }

        return result;
      }

      // A null value fails too, because isInstance returns false for null; the RuntimeException is
      // caught and logged in setProperty.
      private <T> void checkType(Object v, Class<T> clazz) {
        if (!clazz.isInstance(v)) {
          throw new RuntimeException("value is not of type " + clazz.getSimpleName());
        }
      }
    };
  }
}
