/*
 * Plain unit emitting an empty tag of the given name; its content comes from the base class.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

public class CADBaseXMLUnit extends BaseXMLUnit {

	private final String name;

	public CADBaseXMLUnit(String name) {
		this.name = name;
	}

	@Override
	protected Tag getTag() {
		return Tag.createTag(name);

	}

}
