/*
 * Fetcher subclass that parses each fetched stream as VRML and passes the root nodes and PROTO
 * definitions to a subclass through whenCompleted. It accepts every fetch request and keeps the
 * URL and any failure of the latest parse so callers can query them.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.io.VrmlParser;
import com.syrofen.cortonaj3d.core.util.ArrayT;

import java.io.InputStream;

public abstract class VrmlFetcher extends Fetcher {
    private final Context m_context;
    private Throwable m_lastError;
    private String m_lastUrl;

    protected VrmlFetcher(Context context, String baseUrl) {
        super(context.getTransport(), baseUrl);
        m_context = context;
    }

    public final String getLastUrl() {
        return m_lastUrl;
    }

    public final Throwable getLastError() {
        return m_lastError;
    }

    @Override
    protected boolean willFetchData(String baseUrl, String url) {
        return true;
    }

    @Override
    protected boolean didFetchData(String url, InputStream data) {
        ArrayT<Node> roots = new ArrayT<Node>();
        ProtosCollection protos = new ProtosCollection();
        m_lastUrl = url;
        // The error is cleared before parsing so that getLastError reflects only this fetch.
        m_lastError = null;
        try {
            VrmlParser parser = new VrmlParser(m_context, url);
            parser.read(data, url, roots, protos);
            // whenCompleted runs inside the try, so anything the subclass throws is also recorded
            // and reported as a failed fetch.
            whenCompleted(url, roots, protos);
            return true;
        } catch (Exception ex) {
            m_lastError = ex;
            return false;
        } catch (Error ex) {
            m_lastError = ex;
            return false;
        }
    }

    protected abstract void whenCompleted(String url, ArrayT<Node> roots, ProtosCollection protos);
}
