/*
 * Builds an XML export with one "boiler" element per record of a configured item exporter.
 * prepareData first reads the exporter name from this exporter's parameter table. It then stamps
 * the root "portalExport" element with the model version and the world's validity and completeness
 * flags. Next it fills each record's element with one child per property, and stores the
 * serialized document for getDataString.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;
import com.milaren.util.XMLEscapeConverter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalExporter extends Exporter
{
	// constants
  private static final Logger LOGGER = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.PortalExporter");
  private static final String TBL_PARAMETERS = "parameters";	

	// attributes
	private String expContents; // result of the export
	/**
	 * Name of the exporter whose records are fetched; it stays null when the parameter table or
	 * its "itemexporter" entry is missing.
	 */
	private String itemExporter;
	
	private String indentLevel = "  ";
	
	public void prepareData(Collection world)
	{
		// Must run before the records are fetched below, because it sets itemExporter.
		resolveParameters();

		String pmVersion = getAPI().getPMVersion();				
		// Lowercased so the attributes read as, for example, "true" even when the API returns
		// "TRUE".
		String isValid = getAPI().getValueAsString("world", "world:groupall:isValid").toLowerCase();
		String isComplete = getAPI().getValueAsString("world", "world:groupall:isComplete").toLowerCase();
		
		Tag roottag = Tag.createTag("portalExport");			
		roottag.setParameter("pmversion", pmVersion);
		roottag.setParameter("isValid", isValid);
		roottag.setParameter("isComplete", isComplete);			

		// obtain records for part
		Iterator<ItemRecord> records = this.getDTEController().getRecords(itemExporter).iterator();	
		while (records.hasNext())
		{
			ItemRecord ir =records.next();
			Tag btag = Tag.createTag("boiler");
		  // Each record's element is attached to the root first and then filled in place with its
		  // property children.
		  roottag.addSubTag(btag);
			
	    Iterator propKeys = ir.getPropertyKeys();
	    while(propKeys.hasNext()) {
	     	String key = (String) propKeys.next();
	     	String value = ir.getPropertyValue(key);
				Tag ptag  = Tag.createTag(key);
				btag.addSubTag(ptag);
				// Only the value is escaped; the property key is used unchanged as the element
				// name.
				ptag.setContent( XMLEscapeConverter.escapeXML(value));
			}			
		}	

	  // The declaration is prepended to the serialized tree, and the result replaces any earlier
	  // export string.
	  this.expContents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + roottag.toXML();		
	}
	
  /**
   * Returns null until prepareData has run.
   */
  public String getDataString()
  {
		return this.expContents;
	}	
	
	private void resolveParameters()
	{
  	// attempt to read parameters from tbl "parameters"
    Map params = this.getData().getTableAsMap(this.getID() + "." + this.TBL_PARAMETERS);
    if (params == null)
    {
    	// no parameters - log and return
    	LOGGER.error("resolveParameters - required table " + this.TBL_PARAMETERS + " is missing!");
    	// A missing table or entry is only logged, so itemExporter keeps its previous value.
    	return;
    }
    else
    {
      if ( params.containsKey("itemexporter") )
      	this.itemExporter = (String) params.get("itemexporter");
      else
      	LOGGER.error("resolveParameters - required parameter missing: itemexporter");
		}
  LOGGER.debug("resolveParameters - completed reading of parameters");	
	}

}
