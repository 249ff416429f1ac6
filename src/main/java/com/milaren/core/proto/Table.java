package com.milaren.core.proto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table of the model data: a map from key to value, with the content types of its keys (input)
 * and values (output).
 */
public class Table extends Proto {

	/**
	 * The content type of the keys or values of a table.
	 */
	public enum ContentType {
		CT_BOOLEAN("boolean"), CT_INTEGER("integer"), CT_FLOAT("float"), CT_STRING("string"), CT_OTHER("other"),
		CT_COMPONENT("component"), CT_FEATURE("feature"), CT_PROTO("proto");

		private final String id;

		private ContentType(String id) {
			this.id = id;
		}

		/**
		 * @return the content type of the given name ("integer", "float", ...), CT_STRING for null
		 *         and CT_OTHER for an unknown name
		 */
		public static ContentType parse(String name) {
			if (name == null) {
				return CT_STRING;
			}
			for (ContentType t : values()) {
				if (t.id.equalsIgnoreCase(name.trim())) {
					return t;
				}
			}
			if (name.equalsIgnoreCase("int")) {
				return CT_INTEGER;
			}
			return CT_OTHER;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	private final Map<String, String> table = new LinkedHashMap<String, String>();
	private final ContentType inputType;
	private final ContentType outputType;

	/**
	 * A table made by the program, of the named content types (see ContentType.parse).
	 */
	public Table(String inputType, String outputType) {
		this(new ProtoId(inputType + "-" + outputType), ContentType.parse(inputType), ContentType.parse(outputType));
	}

	public Table(ProtoId protoId, ContentType inputType, ContentType outputType) {
		super(protoId, TYPE_TABLE);
		this.inputType = inputType;
		this.outputType = outputType;
	}

	public void put(String key, String value) {
		table.put(key, value);
	}

	/**
	 * @return the value for the key, or null
	 */
	public String lookup(String key) {
		return table.get(key);
	}

	public boolean containsKey(String key) {
		return table.containsKey(key);
	}

	/**
	 * @return the entries, in the order of the model file
	 */
	public Map<String, String> getTable() {
		return Collections.unmodifiableMap(table);
	}

	public ContentType getInputType() {
		return inputType;
	}

	public ContentType getOutputType() {
		return outputType;
	}
}
