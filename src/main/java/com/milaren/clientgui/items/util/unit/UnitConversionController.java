/*
 * Base for unit converters whose style is chosen at call time. Each conversion reads the style id
 * from the current value of a named variable in a component's state vector. It then delegates to
 * the converter that GUIController returns for that id and the integer flag. Subclasses supply the
 * component and may override the integer flag.
 */
package com.milaren.clientgui.items.util.unit;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.UnitConversionData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateVector;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UnitConversionController implements UnitConverter {
  /** logger instance */
  private final static Logger logger = LoggerFactory.getLogger(
      "com.milaren.clientgui.items.UnitConversionController");

  private static final UnitConversionData DEFAULT_STYLE = new UnitConversionData("defaultunitconversionstyle", "1",
          "", "", "");

  private final String unitconversionVarId;
  private final Map<String, UnitConversionData> map;

  public UnitConversionController(String unitconversionVarId,
                                  Map<String, UnitConversionData> map) {
    this.unitconversionVarId = unitconversionVarId;
    this.map = map;
  }
    
  /**
   * Returns null when there is no component, no state vector, or the variable is not available,
   * and the last case also logs a warning. Otherwise the id of the control's current value serves
   * as the style id.
   */
  private String getStyleId() {
    // retrieve styleId from the component's state vector
    BaseComponent current = getComponent();

    if (current == null) {
      return null;
    }

    StateVector stateVector = current.getStateVector();

    if (stateVector == null) {
      return null;
    }

    if (!stateVector.isAvailable(unitconversionVarId)) {
      logger.warn("No var found: {}", unitconversionVarId);
      return null;
    }
    
      StateControl control = stateVector.getControl(unitconversionVarId);
      return control.getValue().getID();
  }

  protected abstract BaseComponent getComponent();

  /**
   * Resolved again on every call, so a change to the variable's value takes effect on the next
   * conversion.
   */
  private UnitConverter getUnitConverter() {
    boolean isInteger = isInteger();
    String unitid = getStyleId();
    return GUIController.getInstance().getUnitConverter(unitid,isInteger);
  }
    
  protected boolean isInteger() {
    return false;
  }

  @Override
  public String applyUnitConversion(String s) {
    // Only this string form checks for null: a null input logs a warning and returns null without
    // looking up a converter.
    if (s == null) {
        logger.warn("No value to unit convert");
        return null;
    }
    return getUnitConverter().applyUnitConversion(s);
  }

  @Override
  public String removeUnitConversion(String s) {
    return getUnitConverter().removeUnitConversion(s);
  }

    @Override
    public StateValue applyUnitConversion(StateValue sv) {
        return getUnitConverter().applyUnitConversion(sv);
    }

    @Override
    public StateValue removeUnitConversion(StateValue sv) {
        return getUnitConverter().removeUnitConversion(sv);
    }
}
