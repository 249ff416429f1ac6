/*
 * Represents one "item" element described by class, id, name, file and item group. Items whose
 * class is NewAssembly (case-insensitive) produce no tag when empty, so the parent's
 * getTagWithChildren drops them together with their children.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

public class CADItem extends BaseXMLUnit {

	public static final String CLASS_NEW_ASSEMBLY = "NewAssembly";

	public static final String CLASS_PART = "LibPart";

	private String id = null;

	private String className = null;

	private String name = null;

	private String file = null;

	private String itemGroup = null;

	public CADItem(String className, String id, String file, String name, String itemGroup) {
		this.className = className;
		this.id = id;
		this.file = file;
		this.name = name;
		this.itemGroup = itemGroup;
	}

	public String getID() {
		return id;
	}

	public String getClassname() {
		return className;
	}

	/**
	 * Emptiness is read from getTag, so adding any child other than a lone CADPos makes an
	 * assembly non-empty; non-assembly items are never empty.
	 */
	public boolean isEmpty() {
		return (getTag() == null);
	}

	@Override
	public Tag getTag() {

		// An assembly without children, or with only a position and no actual content, is omitted
		if (isAssembly()) {
			if (children.size() == 0) {
				return null;
			} else if (children.size() == 1 && children.get(0) instanceof CADPos) {
				return null;
			}
		}
		final Tag roottag = Tag.createTag("item");

		CADItem.setParameter(roottag, "id", id);
		CADItem.setParameter(roottag, "class", className);
		CADItem.setParameter(roottag, "name", name);
		CADItem.setParameter(roottag, "file", file);
		CADItem.setParameter(roottag, "itemgroup", itemGroup);

		return roottag;
	}

	public boolean isAssembly() {
		if (className == null)
			return false;
		return className.equalsIgnoreCase(CLASS_NEW_ASSEMBLY);
	}

	public boolean isPart() {
		if (className == null)
			return false;
		return className.equalsIgnoreCase(CLASS_PART);
	}

}
