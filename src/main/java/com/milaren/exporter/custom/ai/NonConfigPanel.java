package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;

import java.util.Iterator;

/**
 * a 'panel' implementation for the 'NonConfig' panel - every sub panel added gets a unique index...
 */

class NonConfigPanel extends Panel {


	/**
	 * Static, so the counter is shared by all NonConfig panels and across exports until reset.
	 */
	private static int subPanelIndex=0;

	public NonConfigPanel(String nl) {
		super(nl);
	}

	public static void resetSubPanelIndex() {
		subPanelIndex=0;
	}
	/**
	 * Returns 1 on the first call after a reset, then 2, 3 and so on.
	 */
	public static int getNewSubPanelIndex() {
		subPanelIndex++;
		return subPanelIndex;
	}


	/**
	 * @param panelId '.' separated list of id's leading to the sub-panel to which items should be added
	 */
	public void addPanel(Panel pan, String panelId) {
		logger.debug("addPanel(NonConfigPanel) - called with panelId=[" + panelId + "]");

		if (panelId.length()==0) {
			// in this case the properties are the item properties
			logger.debug("addPanel(NonConfigPanel) - adding properties");
			Iterator<Property> props = pan.properties();
			while (props.hasNext()) addProperty(props.next());
		} else {
			String subPanelId, subSubPanelId;
			if (panelId.indexOf('.')>=0) {
				subPanelId=panelId.substring(0,panelId.indexOf('.'));
				subSubPanelId=panelId.substring(panelId.indexOf('.')+1);
			} else {
				subPanelId=panelId;
				subSubPanelId="";
			}

			// to ensure unique subpanel id ...
			subPanelId = subPanelId + "." + getNewSubPanelIndex();
			// create a new occurrence of the sub panel ...

			subPanels.put(subPanelId, new Panel(nl));
			// now we have the sub tree ...
			Panel subPanel = subPanels.get(subPanelId);
			// Deeper levels are plain Panels, which do merge on equal ids.
			subPanel.addPanel(pan, subSubPanelId);
		}
	}


	/**
	 * @todo: make this a bit more automatic in the appending of '.1' etc for
	 * multiple ocurrencies of same thing...
	 */
	public void getXmlOutput(Tag parenttag, String indent, String indentLevel) {
		// first the properties
		Iterator<Property> ite = properties();
		while (ite.hasNext()) {
			Property p = ite.next();
			parenttag.addSubTag(p.getXmlOutput(indent));
		}

		Iterator<String> panelIds=subPanels.keySet().iterator();
		while (panelIds.hasNext()) {
			String panelId=panelIds.next();
			logger.debug("getXmlOutput(NonConfigPanel) - panelId=" + panelId);
			Panel pan = subPanels.get(panelId);

			// in this case we need to make sure that we are removing the index added by getNewSubPanelIndex()
			// we can do this by removing all after the first '.'
			panelId = panelId.substring(0, panelId.indexOf('.'));
			logger.debug("getXmlOutput(NonConfigPanel) - panelId=" + panelId + " (after removal of index)");

			Tag ptag = Tag.createTag("panel");
			parenttag.addSubTag(ptag);
			// Repeated ids appear as several panel elements with the same id.
			ptag.setParameter("id", panelId);
			pan.getXmlOutput(ptag, indent + indentLevel, indentLevel);
		}
	}
}
