/*
 * Unit conversion controller bound to one panel item. It reads the style from that item's
 * component and takes integer handling from the item's state control.
 */
package com.milaren.clientgui.items.util.unit;

import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.reader.UnitConversionData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.StateConstants;

import java.util.Map;

public class ItemUnitConversionController extends UnitConversionController{
    private DFPanelGUIItem panelGuiItem;
    

  public ItemUnitConversionController(DFPanelGUIItem panelGuiItem,String unitconversionVarId, Map<String, UnitConversionData> map) {
    super(unitconversionVarId, map);
    this.panelGuiItem = panelGuiItem;
    
  }

    @Override
    protected BaseComponent getComponent() {
        return panelGuiItem.getGenericComponent();
    }

    /**
     * Reports integer only for a DFPanelVarItem whose state control is non-null and of type
     * VAL_INTEGER. Every other item counts as non-integer. The base class passes this flag to the
     * converter lookup.
     */
    @Override
    protected boolean isInteger() {
       if(panelGuiItem instanceof DFPanelVarItem) {
           StateControl stateControl = ((DFPanelVarItem)panelGuiItem).getStateControl();
           if(stateControl != null) {
               return (stateControl.getValueType() == StateConstants.ValueType.VAL_INTEGER); 
           }
       }
       return false;
    }
  
}
