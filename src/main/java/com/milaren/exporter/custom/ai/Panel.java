package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a 'panel' implementation holding properties and named sub panels
 */

class Panel {

	/**
	 * The logger name refers to GUIOptionsExporter, so panel logging follows that exporter's log
	 * settings.
	 */
	protected Logger logger = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.GUIOptionsExporter(Panel)");

	protected List<Property> content;
	/**
	 * A HashMap, so sub panels are written in no fixed order.
	 */
	protected Map<String, Panel> subPanels;
	protected String nl;


	public Panel(String nl) {
		content = new ArrayList<Property>();
		subPanels = new HashMap<String, Panel>();

		this.nl=nl;
	}

	/**
	 * add a property
	 */
	public void addProperty(Property p) {
		content.add(p);
	}

	/**
	 * get all properties
	 */
	public Iterator<Property> properties() {
		return content.iterator();
	}


	/**
	 * NOTE: could optimize performance here by building a index using the full panel
	 * (until the last element). in this way the next panel to loop through will have
	 * a unique key (i.e. the full panel)
	 *
	 * @param panelId '.' separated list of id's leading to the sub-panel to which items should be added
	 */
	public void addPanel(Panel pan, String panelId) {
		logger.debug("addPanel - called with panelId=[" + panelId + "]");

		if (panelId.length() == 0) {
			// in this case the properties are the item properties
			logger.debug("addPanel - adding properties");
			Iterator<Property> props = pan.properties();
			while (props.hasNext()) addProperty(props.next());
		} else {
			String subPanelId, subSubPanelId;
			if (panelId.indexOf('.') >= 0) {
				// Splits at the first '.' only, for example "a.b.c" gives "a" and "b.c".
				subPanelId = panelId.substring(0, panelId.indexOf('.'));
				subSubPanelId = panelId.substring(panelId.indexOf('.') + 1);
			} else {
				subPanelId = panelId;
				subSubPanelId = "";
			}

			// create the sub panel if it does not exist already ...
			if (!subPanels.containsKey(subPanelId)) {
				// the 'NonConfig' panel is handled differently ...
				if (subPanelId.equalsIgnoreCase("nonconfig")) {
					subPanels.put(subPanelId, new NonConfigPanel(nl));
				} else {
					subPanels.put(subPanelId, new Panel(nl));
				}
			}
			// now we have the sub tree ...
			Panel subPanel = subPanels.get(subPanelId);
			subPanel.addPanel(pan, subSubPanelId);
		}
	}


	/**
	 * @todo: make this a bit more automatic in the appending of '.1' etc for
	 * multiple ocurrencies of same thing...
	 */
	public void getXmlOutput(Tag parenttag, String indent, String indentLevel) {
		// Never used; all output goes into parenttag.
		StringBuffer output = new StringBuffer();
		// first the properties
		Iterator<Property> ite = properties();
		while (ite.hasNext()) {
			Property p = ite.next();
			parenttag.addSubTag(p.getXmlOutput(indent));
		}
		// next the panels
		Iterator<String> panelIds = subPanels.keySet().iterator();
		while (panelIds.hasNext()) {
			String panelId = panelIds.next();
			logger.debug("getXmlOutput - panelId=" + panelId);
			Panel pan = subPanels.get(panelId);
			// recursivly call these ..

			Tag ptag = Tag.createTag("panel");
			parenttag.addSubTag(ptag);
			ptag.setParameter("id", panelId);

			// The indent grows by indentLevel with each level of nesting.
			pan.getXmlOutput(ptag, indent + indentLevel, indentLevel);
		}
	}
}
