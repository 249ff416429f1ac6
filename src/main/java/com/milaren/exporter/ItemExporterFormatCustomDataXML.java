/*
 * Turns every property of every item record into a datum element with an id, a value and a fixed
 * type. All datums from all records share one data element, which is wrapped in customdata as the
 * class comment shows. Both the property key and the property value are XML-escaped before they
 * become element content.
 */
package com.milaren.exporter;

import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;
import com.milaren.util.XMLEscapeConverter;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * <customdata>
 *   <data>
 *     <datum>
 *       <id>a</id>
 *       <value>3</value>
 *       <type>string</type>
 *     </datum>
 *   </data>
 * </customdata>
 * 
 */
public class ItemExporterFormatCustomDataXML extends DTEFormater
{
  private static final String TAG_ID = "id";
  private static final String TAG_VALUE = "value";
  private static final String TAG_TYPE = "type";

  private static final String TAG_DATUM = "datum";
  private static final String TAG_DATA = "data";
  private static final String TAG_CUSTOMDATA = "customdata";

  private void addDatumTo(Tag root, ItemRecord itemRecord)
  {
    // Datums follow the order the record's key iterator yields them. A record with no properties
    // adds nothing.
    Iterator<String> keys = itemRecord.getPropertyKeys();
    while(keys.hasNext())
    {
      String key = keys.next();
      
      Tag idtag=Tag.createTag(TAG_ID);
      key=XMLEscapeConverter.escapeXML(key);
      idtag.setContent(key);
      Tag valuetag=Tag.createTag(TAG_VALUE);
      String value=itemRecord.getPropertyValue(key);
      value=XMLEscapeConverter.escapeXML(value);
      valuetag.setContent(value);
      Tag typetag=Tag.createTag(TAG_TYPE);
      // Every value is labelled string, whatever its content.
      typetag.setContent("string");
      Tag datumtag=Tag.createTag(TAG_DATUM);
      datumtag.addSubTag(idtag);
      datumtag.addSubTag(valuetag);
      datumtag.addSubTag(typetag);
      root.addSubTag(datumtag);      
    }
  }

  @Override
  protected String formatDTE(List<ItemRecord> itemRecords)
  {
    // An empty list still produces customdata with an empty data element.
    if (itemRecords == null) { return null; }
    
    Tag dataTag=Tag.createTag(TAG_DATA);
    for (ItemRecord itemRecord : itemRecords)
    {
      addDatumTo(dataTag, itemRecord);
    }
    
    Tag rootTag=Tag.createTag(TAG_CUSTOMDATA);
    rootTag.addSubTag(dataTag);
    
    return rootTag.toUnifiedXML();
  }
}
