/*
 * Describes one table column. Its name, sort order, source column, cell type, visibility and value
 * class are fixed at construction, while its filter, action, layout, conversion and style settings
 * can be set later. The three nested enums parse strings case-insensitively by constant name.
 * Unrecognized input, null included, is logged and replaced by a default rather than thrown.
 * compareTo sorts columns ascending by order.
 */
package com.milaren.clientgui.reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnData implements Comparable<ColumnData> {

	private static final Logger logger = LoggerFactory.getLogger(ColumnData.class.getName());

	public static enum CellType {
		LABEL,
		BUTTON,
		INPUT;

		/**
		 * Matching uses name(), so "button" and "BUTTON" both give BUTTON, and any other string
		 * gives LABEL.
		 */
		public static final CellType parse(String str) {
			for (CellType v : values()) {
				if (v.name().equalsIgnoreCase(str)) {
					return v;
				}
			}
			logger.error("Unrecognized CellType '{}'", str);
			return LABEL;
		}
	}
	public static enum FilterType {
		NONE,
		BASIC,
		CHOICE;

		public static final FilterType parse(String str) {
			for (FilterType v : values()) {
				if (v.name().equalsIgnoreCase(str)) {
					return v;
				}
			}
			logger.error("Unrecognized FilterType '{}'", str);
			// An unknown filter type falls back to BASIC, not NONE.
			return BASIC;
		}
	}

	public static enum FilterOperator {
		EQUAL("="),
		GREATER_EQUAL(">="),
		GREATER(">"),
		LESS("<"),
		LESS_EQUAL("<="),
		NOT("!");

		private final String op;

		private FilterOperator (String op) {
			this.op = op;
		}

		public String op () { return op; }

		/**
		 * Matching uses the constant name and not the symbol: "GREATER_EQUAL" parses, while ">="
		 * falls back to EQUAL.
		 */
		public static final FilterOperator parse(String str) {
			for (FilterOperator v : values()) {
				if (v.name().equalsIgnoreCase(str)) {
					return v;
				}
			}
			logger.error("Unrecognized FilterOperator '{}'", str);
			return EQUAL;
		}
	}

	private final String name;
	private final int order ;
	private final String sourceColumn;
	private final CellType cellType;
	private final boolean visible;
	private final Class<?> valueType;

	private String filter;
	private ActionData actionData;
	private Layout layout;
	private String convertVar;
	private FilterType filterType;
	private String filterVar;
	private FilterOperator filterOperator;
	private String showallKeyword;
	private GUIStyle style;


	public ColumnData(String name, int order, String sourceColumn, CellType cellType, FilterType filterType, boolean visible, Class<?> c) {
		this.name = name;
		this.order = order;
		this.sourceColumn = sourceColumn;
		this.cellType = cellType;
		this.filterType = filterType;
		this.visible = visible;
		this.valueType = c;
	}

	public String getName() {
		return name;
	}

	public String getSourceColumn() {
		return sourceColumn;
	}

	public String getFilter () {
		return filter;
	}

	public CellType getCellType() {
		return cellType;
	}

	public void setFilter (String filter) {
		this.filter = filter;
		// The filter "#toa" forces the filter type to BASIC, whatever type the constructor
		// received.
		if (filter.equals("#toa")) {
			filterType = FilterType.BASIC;
		}
	}

	@Override
	public int compareTo(ColumnData o) {
		// Example: a column with order 1 compared with one of order 3 gives -1, so it sorts first.
		return order > o.order ? 1 : (order == o.order ? 0 : -1);
	}

	@Override
	public String toString() {
		// The display name is preferred, and the source column serves as the label when no name is
		// set.
		return name != null ? name : sourceColumn;
	}

	public void setActionData(ActionData actionData) {
		this.actionData = actionData;
	}

	public ActionData getActionData() {
		return actionData;
	}

	public boolean isVisible() {
		return visible;
	}

	public Class<?> getValueType() {
		return valueType;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	public Layout getLayout() {
		return layout;
	}

	public void setConvertVar(String var) {
		this.convertVar = var;
	}

	public String getConvertVar() {
		return convertVar;
	}

	public FilterType getFilterType() {
		return filterType;
	}
	
	public String getFilterVar() {
		return filterVar;
	}

	public void setFilterVar(String var) {
		filterVar = var;
	}
	
	public String getFilterOperator () {
		// Returns the operator's symbol, for example ">=" for GREATER_EQUAL. filterOperator is
		// only set by setFilterVarOperator, so that call must come first.
		return filterOperator.op();
	}

	public void setFilterVarOperator(String op) {
		this.filterOperator = FilterOperator.parse(op);
	}

	public String getShowallKeyword() {
		return showallKeyword;
	}

	public void setShowallKeyword(String showallKeyword) {
		this.showallKeyword = showallKeyword;
	}

	public void setStyle(GUIStyle style) {
		this.style = style;
	}

	public GUIStyle getStyle() {
		return style;
	}

}
