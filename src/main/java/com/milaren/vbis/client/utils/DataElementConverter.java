/*
 * Converts between strings and IDataElement payloads using UTF-8 in both directions. The checked
 * UnsupportedEncodingException is wrapped in the client's request exception for encoding and its
 * response exception for decoding.
 */
package com.milaren.vbis.client.utils;

import com.milaren.vbis.client.exceptions.InvalidRequestException;
import com.milaren.vbis.client.exceptions.InvalidResponseException;

import defacto.vbis.common.net.DataElement;
import defacto.vbis.common.net.IDataElement;

import java.io.UnsupportedEncodingException;

public class DataElementConverter {

    private static final String ENCODING_UTF8 = "UTF8";

    public static IDataElement generateDataElementFrom(String data) throws InvalidRequestException {
        try {
            byte[] bytes = data.getBytes(ENCODING_UTF8);
            return new DataElement(bytes);
        } catch (UnsupportedEncodingException e) {
            throw new InvalidRequestException("Could not encode string.", e);
        }
    }

    public static String generateStringFrom(IDataElement dataElement) throws InvalidResponseException {
        try {
            // Malformed bytes do not fail here, because the String constructor replaces them with
            // replacement characters; only an unsupported charset name raises the exception.
            return new String(dataElement.getData(), ENCODING_UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new InvalidResponseException("Could not decode String", e);
        }
    }
}
