package com.milaren.core.proto;

import com.milaren.reader.Tag;

/**
 * The identity of a proto: its id, its name (the id when none is given) and its description.
 */
public final class ProtoId {

	private final String id;
	private final String name;
	private final String description;

	public ProtoId(String id) {
		this(id, id, null);
	}

	public ProtoId(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return id;
	}

	/**
	 * Builds a ProtoId from a given id, or from the id, name and description parameters of a tag.
	 */
	public static final class Builder {
		private final String id;
		private final String name;
		private final String description;

		public Builder(String id) {
			this.id = id;
			this.name = id;
			this.description = null;
		}

		public Builder(Tag tag) {
			this.id = tag.getParameter("id", tag.getName());
			this.name = tag.getParameter("name", id);
			this.description = tag.getParameter("description");
		}

		public ProtoId build() {
			return new ProtoId(id, name, description);
		}
	}
}
