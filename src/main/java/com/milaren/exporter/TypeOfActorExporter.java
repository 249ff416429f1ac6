/*
 * Counts how many components in the given world fall under each type-of-actor name and each of its
 * dot-separated prefixes. The counts are stored as one "name: count" line per entry for
 * getDataString, in HashMap order.
 */
package com.milaren.exporter;

import com.milaren.core.Exporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TypeOfActorExporter extends Exporter {
	
	private String exporterData;
	
	public TypeOfActorExporter() {
		exporterData = null;
	}
	
	@Override
	public void prepareData(final Collection<String> world) {
		final Map<String, Integer> hashtable = new HashMap<String, Integer>();
		for (final String component : world) {
			String toa = getAPI().getTypeOfActor(component);
			int index = 0;
			while (toa.length() > 0) {
				final Integer value = hashtable.get(toa);
				if (value == null) {
					hashtable.put(toa, 1);
				} else {
					hashtable.put(toa, value + 1);
				}
				// Each shorter prefix is counted too: "a.b.c" adds one to "a.b.c", "a.b" and "a".
				// A dot at position 0 stops the loop before an empty prefix is counted.
				index = toa.lastIndexOf('.');
				if (index <= 0) {
					break;
				}
				toa = toa.substring(0, index);
			}
		}
		
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, Integer> entry : hashtable.entrySet()){
			String key = entry.getKey();
			Integer value = entry.getValue();
			builder = builder.append(key).append(": ").append(value).append(nl);
		}
		exporterData = builder.toString();
	}
	@Override
	public String getDataString() {
		return exporterData;
	}
}
