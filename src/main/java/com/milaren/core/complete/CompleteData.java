package com.milaren.core.complete;

import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.reader.ProtoReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One completer of the model: its type (or the class of a custom completer) and its data.
 */
public class CompleteData extends ProtoDataset {

	private static final Logger logger = LoggerFactory.getLogger(CompleteData.class.getName());

	private final Complete.CompleterTypes completerType;
	private final String customClassName;

	/**
	 * @param type
	 *            the type's name or id (e.g. "worldempty"), or null for a custom completer
	 * @param customClassName
	 *            the class of a custom completer, or null
	 */
	public CompleteData(ProtoReader reader, String type, String customClassName) {
		super(reader, DataSetType.GENERAL);
		this.customClassName = customClassName;
		if (type == null)
			this.completerType = customClassName == null ? Complete.CompleterTypes.UNKNOWN : Complete.CompleterTypes.CUSTOM;
		else
			this.completerType = Complete.CompleterTypes.parse(type);
	}

	public Complete.CompleterTypes getCompleterType() {
		return completerType;
	}

	public String getCustomClassName() {
		return customClassName;
	}

	/**
	 * @return a new instance of the custom completer class, or null if it cannot be made
	 */
	public Object getCustomInstance() {
		if (customClassName == null)
			return null;
		try {
			return Class.forName(customClassName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
			logger.error("could not make the completer class {}", customClassName, e);
			return null;
		}
	}
}
