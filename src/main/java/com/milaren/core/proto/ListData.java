package com.milaren.core.proto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of the model data: its values, in order.
 */
public class ListData extends Proto {

	private final List<String> values;

	public ListData(ProtoId protoId, List<String> values) {
		super(protoId, TYPE_LIST);
		this.values = new ArrayList<String>(values);
	}

	List<String> getValues() {
		return Collections.unmodifiableList(values);
	}
}
