/*
 * Parses the XML text given at construction with DFParser. Each entry under the data tag becomes a
 * CustomDatum built from the contents of its id, value and type subtags. The data are collected in
 * a LinkedHashSet, which keeps document order.
 */
package com.milaren.vbis.client.utils;

import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import defacto.vbis.common.net.CustomDatum;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Converts XML of the following form into a set of custom data:
 * 
 * 	&lt;data&gt;		
 * 		&lt;datum&gt;		
 * 			&lt;id&gt;	&lt;/id&gt;
 * 			&lt;value&gt;	&lt;/value&gt;
 * 			&lt;type&gt;	&lt;/type&gt;
 * 		&lt;/datum&gt;	
 * 	&lt;/data&gt;
 */
public class XmlToCustomDatumConverter {

	private static final String TAG_DATA = "data";
	private static final String TAG_ID = "id";
	private static final String TAG_VALUE = "value";
	private static final String TAG_TYPE = "type";
	
	private final String xml;

	public XmlToCustomDatumConverter(String xml) {
		this.xml = xml;
	}

	public Set<CustomDatum> convert() {
		try {
			return parseAndConvert();
		} catch (IOException e) {
			// Parse I/O errors are rethrown unchecked, so callers such as ExporterDataGenerator
			// need no checked-exception handling.
			throw new IllegalArgumentException(e);
		}
	}

	private Set<CustomDatum> parseAndConvert() throws IOException {
		DFParser parser = new DFParser(new StringReader(this.xml),
				"XMLCustomDataReader");
		Tag root = parser.parse();
		Tag data = root.getSubtag(TAG_DATA);
		
		Set<CustomDatum> result = new LinkedHashSet<CustomDatum>();
		for (Tag datum : data) {
			result.add(generateCustomDatumFor(datum));
		}

		return result;
	}

	private CustomDatum generateCustomDatumFor(Tag datum) {
		Tag id = datum.getSubtag(TAG_ID);
		Tag value = datum.getSubtag(TAG_VALUE);
		Tag type = datum.getSubtag(TAG_TYPE);
		// All three subtags are read directly, and the type content is passed as the third
		// constructor argument.
		return new CustomDatum(id.getContent(), value.getContent(), type
				.getContent());
	}
}
