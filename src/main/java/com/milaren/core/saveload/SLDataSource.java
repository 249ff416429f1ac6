/*
 * Writes the shadow columns of one data source as a "datasource" tag keyed by the key's string
 * form, with one "column" subtag per column.
 */
package com.milaren.core.saveload;

import com.milaren.core.datasource.DataSourceKey;
import com.milaren.core.datasource.ShadowColumn;
import com.milaren.reader.Tag;

import java.util.List;

/**
 * The saved shadow columns of one data source.
 */
public class SLDataSource {
	static final String TAG = "datasource";

	private final DataSourceKey key;
	private final List<ShadowColumn> columns;

	public SLDataSource(DataSourceKey key, List<ShadowColumn> columns) {
		this.key = key;
		this.columns = columns;
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("key", String.valueOf(key));
		for (ShadowColumn column : columns) {
			// Columns whose persist() is false are left out of the tag.
			if (!column.persist())
				continue;
			Tag c = Tag.createTag("column");
			c.setContent(String.valueOf(column));
			t.addSubTag(c);
		}
		return t;
	}
}
