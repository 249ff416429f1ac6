/*
 * Paired accessors for a document URL and a base URL string.
 */
package com.syrofen.cortonaj3d.core.behaviours;

public interface ResourceUrl {
    String getDocumentUrl();
    void setDocumentUrl(final String url);

    String getBaseUrl();
    void setBaseUrl(final String baseUrl);
}
