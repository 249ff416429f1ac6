/*
 * Writes each item record's toString output on its own line. Every line ends with the exporter's
 * newline, including the last. An empty list gives an empty string.
 */
package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemExporterFormatStd extends DTEFormater
{
	private static final Logger logger = LoggerFactory
	.getLogger("com.milaren.exporter.ItemExporterFormatStd");
	
	@Override
	protected String formatDTE(List<ItemRecord> itemRecords)
	{
		if (itemRecords == null)
		{
			return null;
		}
		StringBuilder exporterData= new StringBuilder("");
		for (ItemRecord itemRecord : itemRecords)
		{
			exporterData.append(itemRecord.toString()+Exporter.nl);
		}
		
		return exporterData.toString();
	}
}
