package com.milaren.core.structuralizer;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree over the components of a configuration, made by a structuralizer for exporters and
 * groupers.
 */
public class Structure {

	private final List<StructureElement> toplevel = new ArrayList<>();

	public void addToplevelElement(StructureElement element) {
		toplevel.add(element);
	}

	public List<StructureElement> getToplevelElements() {
		return toplevel;
	}
}
