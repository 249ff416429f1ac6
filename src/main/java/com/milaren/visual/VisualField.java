package com.milaren.visual;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One field of a visual node. A name with ':' in it names a field on a node reached through the
 * fields before the last ':' (the path), e.g. "appearance:material:diffuseColor".
 */
public abstract class VisualField {

	private static final Logger logger = LoggerFactory.getLogger(VisualField.class);

	private final VisualNode owner;
	private final String name;
	private final String path;

	protected VisualField(VisualNode owner, String fullName) {
		this.owner = owner;
		int split = fullName == null ? -1 : fullName.lastIndexOf(':');
		if (split < 0) {
			this.path = null;
			this.name = fullName;
		} else {
			this.path = fullName.substring(0, split);
			this.name = fullName.substring(split + 1);
		}
	}

	/**
	 * @return the field name, without the path
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the ':'-separated fields leading to the node holding this field, or null
	 */
	public String getPath() {
		return path;
	}

	public VisualNode getOwner() {
		return owner;
	}

	public abstract void setValue(Object value);

	/**
	 * @return the value as text, or null where the viewer cannot read it back
	 */
	public String getValue() {
		logger.warn("Reading field '{}' is not supported on {}", name, owner);
		return null;
	}

	/**
	 * Tells the listener each new value of this field.
	 */
	public void listenForChange(VisualChangeListener listener) {
		logger.warn("Listening on field '{}' is not supported on {}", name, owner);
	}

	public void removeListening() {
	}

	@Override
	public String toString() {
		return (path == null ? "" : path + ":") + name;
	}
}
