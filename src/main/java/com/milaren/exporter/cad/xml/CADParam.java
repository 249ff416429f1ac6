/*
 * A "param" element carrying the key as its name attribute and the value as its value attribute.
 */
package com.milaren.exporter.cad.xml;

public class CADParam extends CADBaseXMLUnit {

	public CADParam(String key, String value) {
		this("param", key, value);
	}

	private CADParam(String name, String key, String value)
	{
		super(name);
		setParameter("name", key);
		setParameter("value", value);
	}
	
}
