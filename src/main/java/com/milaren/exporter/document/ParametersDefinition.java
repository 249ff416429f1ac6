/*
 * Parameters block definition: the shared table references plus a source type and a list of string
 * maps, kept in the order they were added.
 */
package com.milaren.exporter.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParametersDefinition extends CommonTableBlockDefinition {
	private String sourcetype;
	private final List<Map<String, String>> parameters = new ArrayList<Map<String, String>>();

	public String getSourceType() {
		return sourcetype;
	}

	/**
	 * Only the dts reference is written, for example a newline followed by <parameters
	 * dtsref="x"/>. The source type and the parameter maps are not written.
	 */
	protected String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n<parameters dtsref=\"" + getDtsRef() + "\"" + "/>");
		return buf.toString();
	}
	
	public void addParameter(Map<String, String> paramter) {
		parameters.add(paramter);
	}
	public Iterable<Map<String, String>> getParameters() {
		return parameters;
	}

	public boolean noParameters() {
		return parameters.isEmpty();
	}

	/**
	 * A null type is replaced by "itemexporter". The getter still returns null until this setter
	 * has been called.
	 */
	public void setSourceType(String type) {
		if (type == null) {
			sourcetype = "itemexporter";
		} else {
			sourcetype = type;
		}
	}		
}
