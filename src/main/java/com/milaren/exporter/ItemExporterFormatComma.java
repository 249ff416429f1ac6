/*
 * Formats item records as one comma-separated line of item number and count pairs. The records are
 * grouped by the item counter inherited from DTEFormater.
 */
package com.milaren.exporter;

import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemRecordCount;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemExporterFormatComma extends DTEFormater
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.ItemExporterFormatComma");
    
    @Override
    protected String formatDTE(List<ItemRecord> itemRecords)
    {
        // A null list gives null, not an empty string.
        if (itemRecords == null)
        {
          return null;
        }
       Iterator countedRecords = getItemCounter().countRecords(itemRecords.iterator());
       StringBuilder exporterData= new StringBuilder("");
        while (countedRecords.hasNext())
        {
            ItemRecordCount rec=(ItemRecordCount)countedRecords.next();
            exporterData.append(rec.getRecord().getItemNumber()+","+rec.getCount()+",");
        }
        // drop the trailing comma
        int subStrIndex=exporterData.length()-1;
        // Example: items A counted 2 and B counted 1 build "A,2,B,1," of length 8, so index 7 cuts
        // the trailing comma. An empty list gives length 0 and index -1, which is clamped to 0 and
        // returns an empty string.
        return exporterData.substring(0,(subStrIndex>0?subStrIndex:0));
    }
}
