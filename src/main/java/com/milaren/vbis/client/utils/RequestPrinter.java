/*
 * Renders an IRequestObject as a Tag tree, or as its XML text, for display. The root records the
 * scenario type, and each request property becomes a child tag with a value parameter. The payload
 * then becomes nested requests rendered recursively, data elements with their own properties and
 * payload, or a single text node taken from toString. A data element payload is decoded as UTF-8
 * text, and it is marked binary with only its size if decoding throws.
 */
package com.milaren.vbis.client.utils;

import com.milaren.reader.Tag;
import com.milaren.vbis.client.exceptions.InvalidResponseException;

import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;

import java.util.Iterator;

public class RequestPrinter {
	public final static String toString(IRequestObject request) {
		if (request == null)
			return null;
		
		return toTag(request).toXML();
	}

	public final static Tag toTag(IRequestObject request) {
		if (request == null)
			return null;
		
		Tag root = Tag.createTag("request");
		root.setParameter("scenariotype", request.getScenarioType());
		Tag properties = Tag.createTag("properties");
		root.addSubTag(properties);
		// Each property key becomes a tag name through toString, so the properties appear in the
		// map's iteration order.
		Iterator<?> keys = request.getRequestProperties().keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			Object value = request.getRequestProperty(key);
			Tag prop = Tag.createTag(key.toString());
			prop.setParameter("value", value.toString());
			properties.addSubTag(prop);
		}		
		
		if (request.getPayload() instanceof IRequestObject[]) {
			Tag subrequests = Tag.createTag("subrequests");
			root.addSubTag(subrequests);
			IRequestObject subs[] = 
				(IRequestObject[]) request.getPayload();
			for (int i= 0; i < subs.length; i++) {
				// This calls the IRequestObject overload, so composite requests nested to any
				// depth are printed.
				Tag subtag = RequestPrinter.toTag(subs[i]);
				subrequests.addSubTag(subtag);
			}
		} else if (request.getPayload() instanceof IDataElement[]) {
			Tag subrequests = Tag.createTag("dataelements");
			root.addSubTag(subrequests);
			IDataElement subs[] = 
				(IDataElement[]) request.getPayload();
			for (int i= 0; i < subs.length; i++) {
				Tag subtag = RequestPrinter.toTag(subs[i]);
				subrequests.addSubTag(subtag);
			}
		} else {
			// Any other payload, including a single data element that is not inside an array,
			// lands here and is printed as its toString text.
			Tag payload = Tag.createTag("payload");
			payload.setContent(request.getPayload().toString());
			root.addSubTag(payload);
		}
		return root;
	}

	public final static Tag toTag(IDataElement data) {
		Tag root = Tag.createTag("dataelement");
		Tag properties = Tag.createTag("properties");
		root.addSubTag(properties);
		Iterator<?> keys = data.getElementProperties().keySet()
				.iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = data.getElementProperty(key);
			Tag prop = Tag.createTag(key.toString());
			prop.setParameter("value", value.toString());
			properties.addSubTag(prop);
		}
		if (data.getData() != null) {
			Tag payload = Tag.createTag("payload");
			root.addSubTag(payload);
			try {
				String datastr = DataElementConverter.generateStringFrom(data);
				// The leading newline starts the decoded text on a new line within the payload
				// content.
				payload.setContent('\n' + datastr);
				payload.setParameter("type", "text");
			} catch (InvalidResponseException e) {
				payload.setParameter("size", data.getData().length + "");
				payload.setParameter("type", "binary");
			}
		}
		return root;
	}
}
