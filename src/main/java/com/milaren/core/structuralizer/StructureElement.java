package com.milaren.core.structuralizer;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a Structure: an id, the id of the configuration object it stands for, and its
 * child elements.
 */
public class StructureElement {

	private final String id;
	private final String object;
	private final List<StructureElement> children = new ArrayList<>();

	public StructureElement(String id, String object) {
		this.id = id;
		this.object = object;
	}

	public String getID() {
		return id;
	}

	/**
	 * @return the id of the component (state holder) this element stands for
	 */
	public String getObject() {
		return object;
	}

	public void addChild(StructureElement child) {
		children.add(child);
	}

	public List<StructureElement> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}
}
