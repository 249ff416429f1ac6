/*
 * Collects the key and value of each "parameter" child of a tag into a read-only list. Builder
 * does the reading once, and the result is then read only through size and iteration. EMPTY stands
 * for a query with no parameters.
 */
package com.milaren.core.proto;

import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters of a data source query, read from a "parameters" tag whose "parameter" subtags
 * have a key and a value.
 */
public final class DataSourceParameters implements Iterable<DataSourceParameter> {

	public static final DataSourceParameters EMPTY = new DataSourceParameters(
			Collections.<DataSourceParameter> emptyList());

	private final List<DataSourceParameter> parameters;

	private DataSourceParameters(List<DataSourceParameter> parameters) {
		this.parameters = parameters;
	}

	public int size() {
		return parameters.size();
	}

	@Override
	public Iterator<DataSourceParameter> iterator() {
		return parameters.iterator();
	}

	public static final class Builder {
		private final List<DataSourceParameter> parameters = new ArrayList<DataSourceParameter>();

		public Builder(Tag tag) {
			// Children with any other name are skipped, so the order of the result follows the
			// order of the matching children in the tag.
			for (Tag t : tag) {
				if (t.nameIs("parameter")) {
					parameters.add(new DataSourceParameter(t.getParameter("key", true), t.getParameter("value", true)));
				}
			}
		}

		public DataSourceParameters build() {
			// Wraps the builder's list rather than copying it. The builder adds nothing after its
			// constructor, so the wrapped list stays fixed.
			return new DataSourceParameters(Collections.unmodifiableList(parameters));
		}
	}
}
