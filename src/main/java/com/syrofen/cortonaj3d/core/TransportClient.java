/*
 * Callbacks through which a Transport reports progress and final results per request id.
 */
package com.syrofen.cortonaj3d.core;

import java.io.InputStream;

public interface TransportClient {
    void onLoadingStatusChanged(long requestId, int code, int progress);
    void onLoadCompleted(long requestId, int code, String url, InputStream content);
}
