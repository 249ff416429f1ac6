/*
 * Builds the ordered sub-item list for each TIO item type. The label always comes first, then the
 * type's control, then a state shower if the item data defines one. Each stateful control is given
 * its shower before the list is built. Null entries are dropped, so the list length tells the
 * layout builders whether a shower exists and must match their index constants.
 */
package com.milaren.clientgui.items.tio;

import com.milaren.clientgui.items.DFCheckbox;
import com.milaren.clientgui.items.DFStateShower;
import com.milaren.clientgui.items.DFSwitch;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.items.combo.DFCombobox;
import com.milaren.clientgui.items.combo.DfStateValueComboBox;
import com.milaren.clientgui.items.input.InputField;
import com.milaren.clientgui.items.input.InputFieldBase;
import com.milaren.clientgui.items.label.DFActiveLabel;
import com.milaren.clientgui.items.label.DFLabel;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GuiItemType;
import com.milaren.clientgui.reader.StateShowerData;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class TIOSubComponentFactory {

	public static List<GUIItem> createSubComponent(GuiItemType itemType, GUIItemData itemData) {
		
		DFLabel label = null;
		DFStateShower stateShower = null;
		
		switch (itemType) {
		
		case TIO_INPUTFIELD:
			label = createTIOLabel(itemData);
			InputFieldBase inputField = new InputField(itemData);
			// createStateShower returns null when the data has no StateShowerData; the control is
			// then given null, and the null is dropped from the list, leaving two entries.
			stateShower = createStateShower(itemData);
			inputField.setStateShower(stateShower);
			return createSubComponentList(label, inputField, stateShower);//创建该TIO_INPUTFIELD的子组件，依次为label，inputField及其stateShower
			
		// A TIO label has no state shower, so its list always has exactly two entries.
		case TIO_LABEL:
			label = createTIOLabel(itemData);
			DFActiveLabel activeLabel = createActiveLabel(itemData);
			return createSubComponentList(label, activeLabel);//创建该TIO_LABEL的两个子组件，依次为label，activeLabel
			
		case TIO_CHECKBOX:
		// Check boxes and radio buttons share the same DFCheckbox control.
		case TIO_RADIOBUTTON:
			
			label = createTIOLabel(itemData);
			DFCheckbox checkBoxorRadio = new DFCheckbox(itemData);
			stateShower = createStateShower(itemData);
			checkBoxorRadio.setStateShower(stateShower);
			return createSubComponentList(label, checkBoxorRadio, stateShower);
		case TIO_COMBOBOX:
			
			label = createTIOLabel(itemData);
			DfStateValueComboBox comboBox = new DFCombobox(itemData);
			stateShower = createStateShower(itemData);
			comboBox.setStateShower(stateShower);
			return createSubComponentList(label, comboBox, stateShower);
			
		case TIO_SHIFT:
			
			label = createTIOLabel(itemData);
			// The switch is the only control here that also receives the item's background colour.
			DFSwitch tioSwitch = new DFSwitch(itemData, itemData.getBgColor());
			stateShower = createStateShower(itemData);
			tioSwitch.setStateShower(stateShower);
			return createSubComponentList(label, tioSwitch, stateShower);
			
		default:
			// Any item type not listed above throws, so only the five TIO types can be built.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Nulls are skipped and order is kept, so a missing shower simply shortens the list instead of
	 * leaving a gap.
	 */
	private static List<GUIItem> createSubComponentList(GUIItem... subItems) {
		List<GUIItem> list = new ArrayList<GUIItem>();
		for (GUIItem item : subItems) {
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	private static DFLabel createTIOLabel(GUIItemData itemData) {
		String text = itemData.getText();
		
		// The label's image is looked up under the "textImage" key, while the active label uses
		// "valueImage".
		String image = itemData.getImage("textImage");

		// The label takes its font and colour from the TIO text font and its width from the text
		// length.
		Font font = itemData.getTIO_textFont().getFont();
		
		Color bgColor = itemData.getBgColor();
		
		Color fontColor = itemData.getTIO_textFont().getColor();
		
		int length = itemData.getTextLength();
		
		String tooltip = itemData.getTooltip();
		
		DFLabel label = new DFLabel(itemData, text, image, font, length, bgColor, fontColor,tooltip);
		label.setFocusable(false);
		return label;
	}

	private static DFStateShower createStateShower(GUIItemData itemData) {
		StateShowerData ssd = itemData.getStateShowerData();
		// No state shower data means no shower; callers pass this null on to the control and the
		// list builder.
		if (ssd == null) {
			return null;
		}
		return new DFStateShower(ssd);
	}

	private static DFActiveLabel createActiveLabel(GUIItemData itemData) {
		// TIO_LABEL 所带标签的大小及颜色属性选自Text的，其值的大小及颜色属性选自Value的。
		String text = "";
		String image = itemData.getImage("valueImage");
		Font font = itemData.getTIO_valueFont().getFont();
		Color fontColor = itemData.getTIO_valueFont().getColor();
		Color bgColor = itemData.getBgColor();
		// The width comes from the value length rather than the text length used for the caption
		// label.
		int length = itemData.getValueLength();
		String tooltip = itemData.getTooltip();
		return new DFActiveLabel(itemData, text, image, font, length, bgColor, fontColor,tooltip);
	}
}
