/*
 * Emits one tag named by the id, with each table entry as an attribute; keys and values are cast
 * to String, so a non-String entry throws ClassCastException, and null values are left out.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

import java.util.Iterator;
import java.util.Map;

class CADMeasurementFrom extends BaseXMLUnit {

	private String id = null;

	private Map table = null;

	public CADMeasurementFrom(String id, Map table) {
		this.id = id;
		this.table = table;
	}

	@Override
	protected Tag getTag() {
		final Tag roottag = Tag.createTag(id);
		for (final Iterator iter = this.table.keySet().iterator(); iter.hasNext();) {
			final String key = (String) iter.next();
			final String value = (String) this.table.get(key);
			CADMeasurementFrom.setParameter(roottag, key, value);
		}
		return roottag;
	}
}
