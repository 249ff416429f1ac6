/*
 * Declares the read-only settings a rack is built from: the names of state variables for column
 * and row availability, element size, legality, fixedness and position; per-slot lists of names;
 * static element sizes keyed by string; default column width and row height; and the overall rack
 * dimension.
 */
package com.milaren.core.frame.rack;

import java.util.List;
import java.util.Map;

public interface IRackDataGetters {

	String getColumnsAvailabilityVar();

	Integer getColumnDefaultWidth();

	String getRowsAvailabilityVar();

	Integer getRowDefaultHeight();

	String getElementsHeightVar();

	String getElementsWidthVar();

	String getElementsGeoHeightVar();

	String getElementsGeoWidthVar();

	String getElementsLegalVar();

	String getElementsFixedVar();

	String getElementsPositionX();

	String getElementsPositionY();

	List<String> getSlotsRole();

	List<String> getSlotsOffsetX();

	List<String> getSlotsOffsetY();

	List<String> getSlotsPositionX();

	List<String> getSlotsPositionY();

	List<String> getColumnsGeoWidth();

	List<String> getRowsGeoHeight();

	Map<String, Integer> getElementsStaticHeight();

	Map<String, Integer> getElementsStaticWidth();

	Rectangle getRackDimension();

}
