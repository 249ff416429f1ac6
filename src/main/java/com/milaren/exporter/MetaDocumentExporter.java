package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MetaDocumentExporter, that exports items as meta documents in XML.
 */
public class MetaDocumentExporter extends Exporter {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.MetaDocumentExporter");
	private static final String TAG_DOCUMENT = "document";	
	private static final String TAG_PROPERTIES = "properties";  
	private static final String TAG_PROPERTY = "property"; 
	private static final String PARAM_ID = "id";
	private static final String PARAM_VALUE = "value";
	private static final String DATA_DTS_DOCUMENT = "dts_documents";
	
	//Fixed properties.
	private static final String LIST_FIXED_PROPERTIES = "fixed_properties";
	/**
	 * Properties in this list, or in the configured fixed_properties list, become direct child
	 * tags of a document instead of property entries.
	 */
	private static final List<String> DEFAULT_LIST_FIXED_PROPERTIES = 
			Arrays.asList("id", "url", "extension", "description", "status", "language_code", "file_type");
	
	private String dtsDocument = null;
	private List<ItemRecord> itemRecords = null;
	private List<String> extraFixedProperties = null;
	
	private void addItemRecord(ItemRecord rec) {
		itemRecords.add(rec);
	}
	
	private void prepareItemRecords() {
		Iterator<ItemRecord> records = getDTEController().getRecords(dtsDocument).iterator();
		while (records.hasNext()) {
			ItemRecord rec = records.next();
			addItemRecord(rec);
		}
	}
	
	private void initExport() {
		// The list is reset on every export, so records never pile up across runs.
		itemRecords = new ArrayList<>();
		if (getData().existConstant(DATA_DTS_DOCUMENT)) {
			dtsDocument = getData().getConstantValue(DATA_DTS_DOCUMENT);
			// Extra fixed properties are only read when a dts document is configured.
			if (getData().existList(LIST_FIXED_PROPERTIES)) {
				extraFixedProperties = getData().getListAsStrings(LIST_FIXED_PROPERTIES);
			}
		} else {
			// The export still goes on with a null document name; what getRecords does with it
			// decides the result.
			logger.error("init - no dts specified. Data field " + DATA_DTS_DOCUMENT + " not found");
		}
	}
	
	/**
	 * Adds the tag with given name and contents under the supertag.
	 * 
	 * @param supertag The supertag for the create tag.
	 * @param tagName The tag name.
	 * @param content The contents of the created tag.
	 */
	private void addContentTagTo(Tag supertag, String tagName, String content) {
		Tag subtag = Tag.createTag(tagName);
		subtag.setContent(content);
		supertag.addSubTag(subtag);
	}
	
	/**
	 * Adds property with id and value under the supertag.
	 * 
	 * @param supertag The parent tag of created property.
	 * @param id The key of the property.
	 * @param value The value of the property.
	 */
	private void addPropertyTo(Tag supertag, String id, String value) {
		Tag property = Tag.createTag(TAG_PROPERTY);
		addContentTagTo(property, PARAM_ID, id);
		addContentTagTo(property, PARAM_VALUE, value);
		supertag.addSubTag(property);
	}

	/**
	 * Returns the value of the property unchanged.
	 * 
	 * @param value the value of the property.
	 * @return the given value.
	 */
	private String modifyValue(String key, String value, ItemRecord rec) {
		return value;
	}
	
	private Tag createDocumentTag(ItemRecord rec) {
		Tag document = Tag.createTag(TAG_DOCUMENT);
		String namevalue = rec.getItemNumber();
		addContentTagTo(document, "name", namevalue);
		
		Tag properties = Tag.createTag(TAG_PROPERTIES);
		Iterator<String> iter = rec.getPropertyKeys();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = rec.getPropertyValue(key);

			// The item number already fills the name tag, so a "name" property is dropped in any
			// case.
			if (key.equalsIgnoreCase("name")) {
				continue;
			}
			if (isFixedProperty(key)) {
				addContentTagTo(document, key, value);
				continue;
			} else {
				addPropertyTo(properties, key, value);
			}
		} 

		document.addSubTag(properties);
		return document;
	}
	
	/**
	 * Check if a property is fixed, i.e. the property is not a element of key value pair in properties tag.
	 * 
	 * @param key
	 */	
	private boolean isFixedProperty(String key) {
		// Fixed names match case-sensitively, unlike the "name" check above.
		return DEFAULT_LIST_FIXED_PROPERTIES.contains(key) ||
				(extraFixedProperties != null && extraFixedProperties.contains(key));
	}
	
	@Override
	public void prepareData(Collection<String> notUsed) {
		initExport();
		prepareItemRecords();
	}

	@Override
	public String getDataString() { 
		String prefix = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		Tag documents = Tag.createTag("documents");			
		documents.setParameter("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		documents.setParameter("xsi:noNamespaceSchemaLocation", "documents.xsd");
		documents.setParameter("version", "1.0");
		
		for (ItemRecord rec : itemRecords) {
			Tag document = createDocumentTag(rec);
			documents.addSubTag(document);
		}
		// The XML declaration is added by hand, followed by the line separator nl.
		return prefix + nl + documents.toXML();
	}	
}
