package com.milaren.customerSpecific.gis;

import com.milaren.core.api.ConfigAPI;
import com.milaren.core.structuralizer.Structure;
import com.milaren.core.structuralizer.StructureElement;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the structure of a configuration from its parent links: every component without a parent,
 * or with the world as parent, is a top-level element, and every other component is a child of
 * the element of its parent. Elements are named by their component id.
 */
public class ABBStructuralizer
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.customerSpecific.gis.ABBStructuralizer");

	private static final String WORLD = "world";

	private final ConfigAPI api;

	public ABBStructuralizer(ConfigAPI api)
	{
		this.api = api;
	}

	public Structure createStructure()
	{
		Collection<String> ids = api.getManager().getConfiguration().getAllGenericComponentIDs();
		Map<String, StructureElement> elements = new LinkedHashMap<>();
		for (String id : ids) {
			elements.put(id, new StructureElement(id, id));
		}
		Structure structure = new Structure();
		for (String id : ids) {
			String parent = api.getParent(id);
			StructureElement parentElement = parent == null ? null : elements.get(parent);
			if (parentElement == null) {
				if (parent != null && !WORLD.equals(parent)) {
					logger.warn("Parent {} of component {} is no component; taken as top-level", parent, id);
				}
				structure.addToplevelElement(elements.get(id));
			} else {
				parentElement.addChild(elements.get(id));
			}
		}
		return structure;
	}
}
