/*
 * Lists the GUI item kinds and the style data type each accepts, and turns tag text into a kind,
 * mapping the old DATATABLE name to EXPORTTABLE first.
 */
package com.milaren.clientgui.reader;

import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum GuiItemType {
	TIO_COMBOBOX(1), TIO_CHECKBOX(1), TIO_RADIOBUTTON(1), TIO_LABEL(1), TIO_SHIFT(1), TIO_INPUTFIELD(1), TEXT(2), SPACE(2),
	CUSTOMITEM(2), COMBOBOX(2),CHECKBOX(2), RADIOBUTTON(2),LABEL(2), IMAGE(null), INPUTFIELD(2), BUTTON(5),
	IMAGECHECKBOX(null), EXPORTERSUM(null),BUTTON_UPDATE(5), SUM(2),IMAGEDISPLAYER(6),TEXTBOX(2),
	SHIFT(2),STATETRACKER(null), IMAGELAYOUT(null), MOVER(null), GROUP(null), X(null), Y(null), Z(null), READYINDICATOR(null),
	ILLEGALINDICATOR(null), IMAGECOMBOBOX(null),EXPORTTABLE(null),COMPLETERINDICATOR(null),COLUMN(null), INSERTER(null),
	INPUTAREA(null), GUITABLE(null), COMPONENTBAR(null), INSERTERBAR(null), CHARTVIEWER(null), WYSIWYGINPUTAREA(null), CALCULATIONSTATUS(null), SELECTIONBAR(null),
	MEASUREMENTEDITOR(null), GROUPSELECTOR(2);
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.GuiItemType");
	/**
	 * Null means the item accepts any style type.
	 */
	private Integer styleDataType;
	
	GuiItemType(Integer styleDataType) {
		this.styleDataType = styleDataType;
	}
	/**
	 * True when no style type is fixed or when it equals styleType: BUTTON (5) matches only 5,
	 * while IMAGE matches anything.
	 */
	public boolean match(int styleType) {
		if(styleDataType == null) {
			return true;
		} else {
			return styleDataType.intValue() == styleType;
		}
	}
	/**
	 * Value must be non-null, because toUpperCase is called outside the catch; an unknown name is
	 * logged and null is returned, and "datatable" becomes EXPORTTABLE with a deprecation warning.
	 */
	static GuiItemType parse(String value) {
		GuiItemType type = null;
		try {
			String upperCaseValue = checkDeprecation(value.toUpperCase());
			type = GuiItemType.valueOf(upperCaseValue);
		} catch (IllegalArgumentException e) {
			logger.error("Unknown guiitemtype: {}", value);
		} 
		return type;
	}
	
	private static String checkDeprecation(String value) {
		
		if(value.equals("DATATABLE")) {
			logger.warn(DebugController.DEPRECATED, "Please use exporttable instead of datatable");
			value = "EXPORTTABLE";
		}
		return value;
	}
}
