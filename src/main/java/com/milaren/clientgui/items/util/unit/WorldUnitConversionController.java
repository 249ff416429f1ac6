/*
 * Unit conversion controller that reads its style variable from the world component of the
 * configuration API and passes no style map of its own.
 */
package com.milaren.clientgui.items.util.unit;

import com.milaren.clientgui.GUIController;
import com.milaren.core.api.BaseComponent;

public class WorldUnitConversionController extends UnitConversionController {

  public WorldUnitConversionController(String unitconversionVarId) {
    super(unitconversionVarId, null);
  }

  @Override
  protected BaseComponent getComponent() {
    return GUIController.getInstance().getConfigurationAPI().getWorldComponent();
  }
}
