package com.milaren.exporter.custom.ai;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a gui options exporter that uses the info from the 'itemExporter' ...
 * the elements are the properties of the 'itemExporter' records, arranged
 * in a panel structure and written as xml.
 */

public class GUIOptionsExporter extends Exporter {


	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.GUIOptionsExporter");

	/**
	 * Suffix of the table name; the full name is the exporter id plus ".parameters".
	 */
	private static final String TBL_PARAMETERS = "parameters";


	private String expContents = null;
	private String itemExporter;

	/**
	 * Two spaces added per nesting level of the panel tree.
	 */
	private String indentLevel = "  ";

	/**
	 * constructor
	 */
	public GUIOptionsExporter() {
		super();
	}


	/**
	 * @see com.milaren.core.Exporter#prepareData(java.util.Collection)
	 */
	public void prepareData(Collection world) {
		// Must run before the record lookup, which depends on itemExporter.
		resolveParameters();

		// -----------------------------------
		// first the panel-property structure that gives the
		// remaining data ...
		logger.debug("prepareData - collection data");

		// now the info is in the records of the 'itemExporter' exporter
		Iterator<ItemRecord> records = getDTEController().getRecords(itemExporter).iterator();

		// build up a panel structure from the records ...
		Panel rootPanel = new Panel(nl);
		while (records.hasNext()) {
			ItemRecord ir = records.next();

			// collect the properties of the record in a panel ..
			Iterator propKeys = ir.getPropertyKeys();
			// Each record gets its own panel, which is merged into the tree at the path given by
			// its item number.
			Panel pan = new Panel(nl);
			while (propKeys.hasNext()) {
				String key = (String) propKeys.next();
				// Values are escaped here; keys are written unescaped.
				String value = XmlEscaper.specialEntitiesToXmlEntities(ir.getPropertyValue(key));
				pan.addProperty(new Property(key, value, nl));
			}
			// The item number is a '.' separated panel path, for example "a.b" puts the properties
			// under panel a, then sub panel b.
			rootPanel.addPanel(pan, ir.getItemNumber());
		}

		logger.debug("prepareData - finished collecting data");
		logger.debug("prepareData - adding xml header");

		// -----------------
		// add the meta tags ---
		String pmVersion = getAPI().getPMVersion();
		String isValid = getAPI().getValueAsString("world", "world:groupall:isValid").toLowerCase();
		String isComplete = getAPI().getValueAsString("world", "world:groupall:isComplete").toLowerCase();

		Tag roottag = Tag.createTag("guiOptionsExport");
		roottag.setParameter("pmversion", pmVersion);
		roottag.setParameter("isValid", isValid);
		roottag.setParameter("isComplete", isComplete);
		logger.debug("prepareData - finished adding xml header");
		// The panel tree is built into roottag; the XML header is prepended as a plain string
		// afterwards.
		rootPanel.getXmlOutput(roottag, indentLevel, indentLevel);

		// The declaration always says UTF-8 regardless of how the string is later encoded.
		expContents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + roottag.toXML();
	}

	/**
	 * @see com.milaren.core.Exporter#getDataString()
	 */
	public String getDataString() {
		return expContents;
	}


	/**
	 * On a missing table or key only an error is logged; itemExporter may stay null.
	 */
	private void resolveParameters() {
		Map params = getData().getTableAsMap(getID() + "." + TBL_PARAMETERS);
		if (params == null) {
			logger.error("resolveParameters - required table " + TBL_PARAMETERS + " is missing!");
			return;
		}

		// resolve the parameters ...
		if (params.containsKey("itemexporter")) itemExporter = (String) params.get("itemexporter");
		else logger.error("resolveParameters - required parameter missing: itemexporter");

		logger.debug("resolveParameters - completed reading of parameters");
	}
}
