/*
 * Emits one tag named by the id, with each table entry written as an attribute; entries whose
 * value is null are skipped by setParameter.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

import java.util.Map;

public class CADAttributeList extends BaseXMLUnit {

	private final String id;
	private final Map<String, String> table;

	public CADAttributeList(String id, Map<String, String> table) {
		this.id = id;
		this.table = table;
	}

	@Override
	protected Tag getTag() {
		final Tag result = Tag.createTag(id);
		for (final Map.Entry<String, String> each : table.entrySet()) {
			setParameter(result, each.getKey(), each.getValue());
		}
		return result;
	}

}
