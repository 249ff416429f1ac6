/*
 * Extends the shared table references with a table type and an optional pattern, and renders
 * itself as a self-closing datatable XML element.
 */
package com.milaren.exporter.document;

public class DataTableDefinition extends CommonTableBlockDefinition {
	private String dataTableType = null;
	private String pattern;
	
	public String getDataTableType() {
		return dataTableType;
	}
	
	public void setDataTableType(String type) {
		this.dataTableType = type;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	protected String toXml() {
		StringBuffer buf = new StringBuffer();
		// The pattern attribute is written only when a pattern is set. For example, dtsRef "a"
		// with pattern "p" gives a newline followed by <datatable dtsref="a" pattern="p"/>, and
		// with no pattern it gives <datatable dtsref="a"/>.
		String patternAttr = getPattern()==null?"":" pattern=\""+getPattern()+"\"";
		buf.append("\n<datatable dtsref=\"" + getDtsRef() + "\"" + patternAttr + "/>");
		return buf.toString();
	}
}
