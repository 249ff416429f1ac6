/*
 * Turns the records gathered by another, configured exporter into lines of two quoted,
 * comma-separated fields. prepareData first reads the source exporter's name from this exporter's
 * parameter table. It then writes three header lines: the model version and the lowercased
 * validity and completeness flags of "world". One line per property of each source record follows,
 * and the finished text is stored. getDataString only hands that text back, so prepareData must
 * run first.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a custom exporter writing the properties of the 'itemExporter' records as quoted key/value lines
 */

public class ElExporter extends Exporter {


	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.ElExporter");

	private static final String TBL_PARAMETERS = "parameters";


	/**
	 * Holds the text built by the most recent prepareData call and stays null until that call.
	 */
	private String expContents = null;
	private String itemExporter;

	public ElExporter() {
		super();
	}


	/**
	 * @see com.milaren.core.Exporter#prepareData(java.util.Collection)
	 */
	public void prepareData(Collection world) {
		resolveParameters();

		StringBuffer buf = new StringBuffer();
		String pmVersion = getAPI().getPMVersion();
		// Lowercasing makes a flag such as TRUE come out as true in the exported line.
		String isValid = getAPI().getValueAsString("world", "world:groupall:isValid").toLowerCase();
		String isComplete = getAPI().getValueAsString("world", "world:groupall:isComplete").toLowerCase();

		// add top level parameters
		buf.append("\"Model.Version\",\""+pmVersion+"\"" + nl);
		buf.append("\"Config.isValid\",\""+isValid+"\"" + nl);
		buf.append("\"Config.isComplete\",\""+isComplete+"\"" + nl);

		// now the info is in the records of the 'itemExporter' exporter
		Iterator<ItemRecord> records = getDTEController().getRecords(itemExporter).iterator();

		while (records.hasNext()) {
			ItemRecord ir = records.next();
			String itemNumber = ir.getItemNumber();

			// and add the properties
			Iterator propKeys = ir.getPropertyKeys();
			while (propKeys.hasNext()) {
				String key = (String) propKeys.next();
				String value = ir.getPropertyValue(key);

				// Item number and key are joined with no separator, so item 12 with key Size and
				// value red gives "12Size","red".
				buf.append("\"" + itemNumber + key + "\",\"" + value + "\"" + nl);
			}
		}

		// return the result
		expContents = buf.toString();
	}

	/**
	 * @see com.milaren.core.Exporter#getDataString()
	 */
	public String getDataString() {
		return expContents;
	}



	private void resolveParameters() {
		// The table name is the exporter id plus ".parameters", so an id of el looks up
		// el.parameters.
		Map params = getData().getTableAsMap(getID()+"."+TBL_PARAMETERS);
		if (params==null) {
			logger.error("resolveParameters - required table "+TBL_PARAMETERS+" is missing!");
			return;
		}

		// resolve the parameters ...
		if (params.containsKey("itemexporter")) itemExporter=(String) params.get("itemexporter");
		else logger.error("resolveParameters - required parameter missing: itemexporter");

		logger.debug("resolveParameters - completed reading of parameters");
	}
}
