/*
 * Builds the XML "input" element for CAD export as a tree of child units. Output descriptors go
 * into a MasterData child, items go into an Assembly container under a single top-level item, and
 * drawings go into a drawings container. Each container is created and attached only when its
 * first entry is added. addTopLevelItem must run before addItem, or the items are dropped.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CADInput extends BaseXMLUnit {

	private static final Logger logger = LoggerFactory.getLogger(CADInput.class.getName());

	private CADMasterData masterData = null;

	private CADBaseXMLUnit assembly = null;

	private CADBaseXMLUnit drawings = null;

	private CADItem topLevelItem = null;

	public void addOutput(String sourceID, String sourceType, String format) {

		final CADBaseXMLUnit output = new CADBaseXMLUnit("output");
		output.setParameter("sourceid", sourceID);
		output.setParameter("sourcetype", sourceType);
		output.setParameter("format", format);
		addOutput(output);
	}

	public void addOutput(BaseXMLUnit output) {
		if (masterData == null) {
			masterData = new CADMasterData();
			addChild(masterData);
		}
		masterData.addOutput(output);
	}

	/**
	 * Calling this again replaces the remembered top-level item, but the earlier one stays inside
	 * Assembly, and later addItem calls go to the newest one.
	 */
	public void addTopLevelItem(CADItem item) {
		if (assembly == null) {
			// Create the assembly-container
			assembly = new CADBaseXMLUnit("Assembly");
			addChild(assembly);
		}
		topLevelItem = item;
		assembly.addChild(item);
	}

	public CADItem getTopLevelItem() {
		return topLevelItem;
	}

	/**
	 * Searches only the top-level item and its direct child assemblies, matching IDs
	 * case-insensitively. A missing top-level item counts as empty, while an unknown ID is logged
	 * and reported as not empty.
	 */
	public boolean isEmptyAssembly(String assemblyID) {
		if (topLevelItem == null) {
			return true;
		}
		if (topLevelItem.getID().equalsIgnoreCase(assemblyID)) {
			return topLevelItem.isEmpty();
		}

		for (final Iterator iter = topLevelItem.children.iterator(); iter.hasNext();) {
			final BaseXMLUnit unit = (BaseXMLUnit) iter.next();
			if (unit instanceof CADItem) {
				final CADItem item = (CADItem) unit;
				if (item.isAssembly() && item.getID().equalsIgnoreCase(assemblyID)) {
					return item.isEmpty();
				}
			}
		}
		logger.error("could not find the assembly {}", assemblyID);
		return false;
	}

	/**
	 * Needs addTopLevelItem first; otherwise the item is logged and discarded.
	 */
	public void addItem(BaseXMLUnit item) {
		if (topLevelItem == null) {
			logger.error("no toplevel item set");
			return;
		}
		topLevelItem.addChild(item);
	}

	public void addDrawing(BaseXMLUnit item) {
		if (drawings == null) {
			drawings = new CADBaseXMLUnit("drawings");
			addChild(drawings);
		}
		drawings.addChild(item);
	}

	@Override
	protected Tag getTag() {
		// all further elements are directly added via the 'children'-feature

		return Tag.createTag("input");
	}

	public void addProperties(CADGeneratorProperties generatorProperties) {
		this.addChild(generatorProperties);

	}

}
