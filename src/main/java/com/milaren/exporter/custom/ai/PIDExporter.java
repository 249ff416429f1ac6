/*
 * Produces a quoted key/value text export from the records held by a second exporter whose name is
 * configured per instance. prepareData resolves that name from the id-specific parameter table. It
 * emits header pairs for the model version and the lowercased validity and completeness of
 * "world". Next it emits one pair per record property and caches the whole string. getDataString
 * reads only that cache, so callers must invoke prepareData before asking for the data.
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
 * example of a custom exporter
 */

public class PIDExporter extends Exporter {


	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.PIDExporter");

	private static final String TBL_PARAMETERS = "parameters";


	/**
	 * Cached export text, null before the first prepareData call.
	 */
	private String expContents = null;
	private String itemExporter;

	public PIDExporter() {
		super();
	}


	/**
	 * @see com.milaren.core.Exporter#prepareData(java.util.Collection)
	 */
	public void prepareData(Collection world) {
		resolveParameters();

		StringBuffer buf = new StringBuffer();
		String pmVersion = getAPI().getPMVersion();
		String isValid = getAPI().getValueAsString("world", "world:groupall:isValid").toLowerCase();
		// Lowercasing keeps flag values uniform, so COMPLETE-style casing like TRUE is written as
		// true.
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

				// No separator is inserted between item number and key: item 3, key Speed, value
				// 10 yields "3Speed","10".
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
		// Looks up the id plus ".parameters"; an id of pid reads the table pid.parameters.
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
