/*
 * Acts as the root holder of a parsed style set, keeping sub styles and unit conversions in two
 * separate maps keyed by style id. Parsing code adds entries through the protected add methods. A
 * later call to resolveReferences then asks every sub style to resolve its references against this
 * holder, so all sub styles must be added before that call.
 */
package com.milaren.clientgui.reader;

import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the sub styles and unit conversions, mapped by their style id.
 */

public class StyleData extends StyleProto {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleData");
	private final Map<String, StyleProto> styles;
	private final Map<String, UnitConversionData> units;
    public enum StyleType {
    	HOLDER,
		PANEL,
		TAB,
		ITEM,
		BUTTON,
		BORDER,
		SUBMENU,
		STATESHOWER,
		FONT,
		IMAGE,
		FORMAT,
		BAR,
        OUTLINE
    }
	
	public  StyleData(final String name) {
		super(StyleType.HOLDER, name);
		styles = new HashMap<String, StyleProto>();
		units = new HashMap<String, UnitConversionData>();
	}
	
	/**
	 * Map.put replaces any earlier entry, so for a duplicate id the last style added wins and the
	 * earlier one is only named in the error log.
	 */
	protected final void addSubStyle(final StyleProto subStyle) {
		final StyleProto existing = styles.put(subStyle.getID(), subStyle);
		if(existing != null) {
			logger.error(DebugController.MODEL,"Duplicate style id '{}' detected for styletypes '{}' and '{}'", VarargHelper.va(
					subStyle.getID(), existing.getStyleNameContainer(), subStyle.getStyleNameContainer()));
		}
	}

	protected final void addUnitConversion(final UnitConversionData unitStyle) {
		final StyleProto existing = units.put(unitStyle.getID(), unitStyle);
		if(existing != null) {
			logger.error(DebugController.MODEL,"Duplicate unitstyle id '{}' detected for styletypes '{}' and '{}'", VarargHelper.va(
					unitStyle.getID(), existing.getStyleNameContainer(), unitStyle.getStyleNameContainer()));
		}
	}
	
	/**
	 * Returns null for an unknown id after logging it; callers cast the result, so they must be
	 * ready for null.
	 */
	public StyleProto getStyle(final String id){
		final StyleProto obj = styles.get(id);
		if(obj == null){
			logger.error("style not found : {}", id);
		}
		return obj;
	}
	
	/**
	 * Ignores the argument and passes this holder to each sub style, so every lookup goes to this
	 * object's map.
	 */
	@Override
	void resolveReferences(final StyleData styledata) {
		for (final StyleProto each : styles.values()) {
			each.resolveReferences(this);
		}
	}

	/**
	 * Returns the map field itself, so changes made by callers affect this holder.
	 */
	public Map<String, UnitConversionData> getUnitConversions() {
		return units;
	}
}
