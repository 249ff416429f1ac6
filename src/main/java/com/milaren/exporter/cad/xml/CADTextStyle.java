/*
 * A CAD attribute list written under the element name style.
 */
package com.milaren.exporter.cad.xml;

import java.util.Map;

public class CADTextStyle extends CADAttributeList{

	public CADTextStyle(final Map table){
		super("style",table);
	}
	
}
