/*
 * Exporter that reads the "document" proto from its exporter data, turns it into an exchange tag
 * in prepareData and serializes that tag as XML in getDataString. prepareData must run first.
 * Until it does, or when no document is defined, getDataString returns an empty string. The tag
 * itself is built by DocumentExchangeImpl from the document and the given component list.
 */
package com.milaren.exporter.document;

import com.milaren.core.Exporter;
import com.milaren.exporter.ExporterData;
import com.milaren.reader.Tag;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentExchangeExporter extends Exporter {
	
	private static final Logger logger = LoggerFactory.getLogger(DocumentExchangeExporter.class.getName());
	
	private Tag resulttag = null;
	
	/*
	 * Builds the exchange tag for the given components.
	 */
	@Override
	public void prepareData(Collection<String> componentList) {
		DocumentData doc = getDocumentData();
		if (doc == null) {
			// The previous result is cleared so that a later getDataString call does not return
			// output from an earlier run.
			resulttag = null;
			return;
		}
		DocumentExchangeImpl exp = new DocumentExchangeImpl(this);
		exp.setComponentList(componentList);
		resulttag = exp.getExchangeFormat(doc); 
	}
	
	private DocumentData getDocumentData() {
		
		// The stored proto is cast to DocumentData, and a missing entry only triggers a warning
		// while null is passed back.
		DocumentData data = (DocumentData)((ExporterData)getData()).getProto("document");

		if (data == null) { logger.warn("'document' not defined. Invalid 'document' definition"); }
		return data;
	}
	
	@Override
	public String getDataString() {
		if (resulttag == null) {
			return "";
		}
		return resulttag.toXML();
	}	
}
