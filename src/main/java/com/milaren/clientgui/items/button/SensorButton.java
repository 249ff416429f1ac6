/*
 * Base for drag-sensing buttons: update disables them whenever no valid component is attached.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.reader.ButtonData;

public abstract class SensorButton extends ItemButton {

  public SensorButton(ButtonData data) {
    super(data);
  }
  
  @Override
  protected final boolean disableOnNoComponent() {    
    return true;
  }
  
  
  abstract void sensorSetup();


}
