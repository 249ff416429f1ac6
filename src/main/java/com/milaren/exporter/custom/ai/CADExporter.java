/*
 * Writes a two-column quoted CSV of the configuration: three rows with model version and the
 * validity flags, then one row per property of each record from the exporter named in the
 * parameters table. The row key joins the item number and property name with no separator, so item
 * A1 with property len gives A1len. prepareData builds the text and getDataString returns it.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CADExporter extends Exporter {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.CADExporter");
	private static final String TBL_PARAMETERS = "parameters";
	private String expContents;
	private String itemExporter; // the deferred exporter invoked for items only 

	
	@Override
	public void prepareData(Collection world) {
		// Must run first so itemExporter is set before getRecords; a missing table or key only
		// logs an error.
		resolveParameters();
		StringBuffer buf = new StringBuffer();
		
		String pmVersion = getAPI().getPMVersion();
		// Both flags are lowercased before being written, so TRUE appears as true.
		String isValid = getAPI().getValueAsString("world", "world:groupall:isValid").toLowerCase();
		String isComplete = getAPI().getValueAsString("world", "world:groupall:isComplete").toLowerCase();

		buf.append("\"Model.Version\",\"")
			.append(pmVersion).append("\"").append(nl);
		buf.append("\"Config.isValid\",\"")
			.append(isValid).append("\"").append(nl);
		buf.append("\"Config.isComplete\",\"")
			.append(isComplete).append("\"").append(nl);
		
		Iterator<ItemRecord> records = getDTEController().getRecords(itemExporter).iterator();
		while (records.hasNext()) {
			ItemRecord ir = records.next();
			String itemNumber = ir.getItemNumber();

			Iterator propKeys = ir.getPropertyKeys();
			while (propKeys.hasNext()) {
				String key = (String) propKeys.next();
				String value = ir.getPropertyValue(key);
				buf.append("\"").append(itemNumber).append(key).append("\",")
					.append("\"").append(value).append("\"").append(nl);
			}
		}
		
		// getDataString returns this text, and it is null until prepareData has run.
		expContents = buf.toString();
	}


	@Override
	public String getDataString() {
		return expContents;
	}


	private void resolveParameters() {
		Map params = getData().getTableAsMap(getID() + "." + TBL_PARAMETERS);

		if (params == null) {
			logger.error("resolveParameters - required table " + TBL_PARAMETERS + " is missing!");
			return;
		}

		if (params.containsKey("itemexporter")) {
			itemExporter = (String) params.get("itemexporter");
		} else {
			logger.error("resolveParameters - required parameter missing: " + "itemexporter");
		}

		logger.debug("resolveParameters - completed reading of parameters");
	}
	
}
