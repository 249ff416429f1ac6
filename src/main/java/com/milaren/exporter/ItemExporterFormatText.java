/*
 * Writes item records as plain text, one block per record. The first line of a block holds the
 * item number and, when counting, a quoted count. A line of quoted property names follows, then a
 * line of the matching quoted values. Example: item 42 counted 3 with color=red and size=L gives
 * 42,"3" then "color","size" then "red","L". formatDTE reads two settings. The "count" setting
 * decides whether records are first grouped by the inherited item counter or printed one by one
 * with a count of -1.
 */
package com.milaren.exporter;

import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemRecordCount;
import com.milaren.util.debug.DebugController;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemExporterFormatText extends DTEFormater
{
  private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.ItemExporterFormatText");

  private static final String DATA_USECOUNT="count";
  private static final String DATA_PROPERTYID="property_direct";

  /**
   * This value persists between formatDTE calls, so it only changes when the property_direct
   * constant exists.
   */
  private boolean direct_propertyid=true;
  
  private String formatDTENoCount(Iterator itemRecords)
  {
    StringBuffer exportedString = new StringBuffer();

    while (itemRecords.hasNext())
    {
      ItemRecord itemRecord = (ItemRecord) itemRecords.next();
      // format for one case
      exportedString.append(formatItem(itemRecord,-1));
    }
    return exportedString.toString();
  }

  private String formatItem(ItemRecord itemRecord, int count)
  {
	StringBuffer itemString=new StringBuffer();
	// The -1 from the no-count path, and any count of zero or less, leaves out the count column.
	String itemCountString=count>0?",\""+count+"\"":"";
	itemString.append(""+itemRecord.getItemNumber()+itemCountString+nl);
	StringBuffer propertyNames=new StringBuffer();
	StringBuffer propertyValues=new StringBuffer();
	for (Iterator keys= itemRecord.getPropertyKeys(); keys.hasNext(); )
    {
      String key=(String)keys.next();
      propertyNames.append("\""+key+"\"");
      
      propertyValues.append("\""+itemRecord.getPropertyValue(key)+"\"");
      // Commas go only between entries, so neither line ends with a comma.
      if(keys.hasNext())
      {
    	  propertyNames.append(",");
          propertyValues.append(",");
      }
    }
    // This asks for a fresh key iterator only to learn whether any property exists. Without
    // properties no newlines are added, and the block is just the item line.
    if(itemRecord.getPropertyKeys().hasNext())
    {
      propertyNames.append(nl);
      propertyValues.append(nl);
    }
    itemString.append(propertyNames);
    itemString.append(propertyValues);
	
	return itemString.toString();
  }
  
  private String formatDTEWithCount(Iterator itemRecords)
  {
    Iterator recEnum=getItemCounter().countRecords(itemRecords);
    StringBuffer exportedString = new StringBuffer();

    while (recEnum.hasNext())
    {
      ItemRecordCount rec = (ItemRecordCount) recEnum.next();

      // format for one case
      exportedString.append(formatItem(rec.getRecord(),rec.getCount()));
    }
    return exportedString.toString();
  }

  @Override
  protected String formatDTE(List<ItemRecord> itemRecords)
  {
    if (itemRecords == null)
    {
      return null;
    }
    
    // "true" in any case keeps direct mode on. Any other value, including null, turns it off.
    if(getData().existConstant(DATA_PROPERTYID))
    {
    	String value=getData().getConstantValue(DATA_PROPERTYID);
    	if(value!=null && value.equalsIgnoreCase("true"))
    	{
    	   direct_propertyid=true;
    	}
    	else
    	{
    	   direct_propertyid=false;
    	}
    	logger.trace(DebugController.TEST,"found a '"+DATA_PROPERTYID+"' : {}/{}",value,direct_propertyid);
    }
    
    if(direct_propertyid)
    {
    	logger.trace(DebugController.TEST,"Running with propname='value' instead of id='propname'/value='value'. Use "+DATA_PROPERTYID+"='false' to disable");
    }
    
    // Counting needs the "count" entry to be present and its constant value to equal "true"
    // ignoring case. Any other outcome falls through to the uncounted format.
    if (getData().existProto(DATA_USECOUNT))
    {
      String value = getData().getConstantValue(DATA_USECOUNT);
      if (value != null && value.equalsIgnoreCase("true"))
      {        
          return formatDTEWithCount(itemRecords.iterator());
      }
    }

    return formatDTENoCount(itemRecords.iterator());
  }
}
