/*
 * Loads an external VRML file named by url and keeps the parsed root nodes in m_roots as its
 * children. A url change marks the node dirty and queues completeChanges. That clears the old
 * roots, invalidates the scene graph and starts a fetch through the inner Fetcher subclass, whose
 * data callback parses each stream via read. Geometry traversal and scene-graph validation then
 * descend into those roots, with a null transform pushed on the renderer layer around them.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Fetcher;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.Transport;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.io.VrmlParser;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import java.io.InputStream;

public final class Inline extends Node implements ResourceUrl {

    public final MFString url = new MFString(3);
    public final SFVec3f bboxCenter = new SFVec3f(0);
    public final SFVec3f bboxSize = new SFVec3f(0, -1.0f, -1.0f, -1.0f);

    /**
     * Holds the loaded nodes; field() does not expose it.
     */
    private final MFNode m_roots = new MFNode(3);
    /**
     * Starts true, so the first completeChanges loads whatever url holds.
     */
    private boolean m_dirty = true;

    private static NodeTypeInfo _ti;

    private String m_documentUrl;
    private String m_baseUrl;


    /**
     * Built with the transport and the base url current at creation; it accepts every url, hands
     * each stream to read and only logs the final status.
     */
    private class FetcherImpl extends Fetcher {

        FetcherImpl() {
            super(getContext().getTransport(), m_baseUrl);
        }

        @Override
        protected boolean willFetchData(String baseUrl, String url) {
            return true;
        }

        @Override
        protected boolean didFetchData(String url, InputStream data) {
            // Read's success flag is returned to the fetcher.
            return read(url, data);
        }

        @Override
        protected void whenFetchComplete(int errorCode) {
            switch (errorCode) {
            case Transport.STATUS_COMPLETED:
                Log.info("Inline file loaded.");
                break;
            case Transport.STATUS_CANCELLED:
                Log.info("Inline file loading was cancelled.");
                break;
            case Transport.STATUS_FILENOTFOUND:
                Log.error("Inline file was not found.");
                break;
            default:
                Log.error("Inline file loading failed.");
                break;
            }
        }
    }

    private FetcherImpl m_fetcher;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public Inline(Context context) {
        super(context);
    }

    @Override
    protected void whenFieldChanged(Field field) {
        if (field == this.url) {
            m_dirty = true;
            enqueueCompleteChanges();
        }
    }

    @Override
    public void whenRendererChanged() {
        m_roots.whenRendererChanged();
    }

    @Override
    protected void completeChanges() {
        if (m_dirty) {
            m_dirty = false;

            m_roots.clear();

            getContext().getScene().invalidateGraph();

            boolean emptyUrl = (url.getItemCount() == 0);

            // An existing fetcher is cancelled and reused, and a new one is made only when none
            // exists and url has items. With an empty url, the cancelled fetcher is dropped below.
            if (m_fetcher != null)
                m_fetcher.cancel();
            else if (!emptyUrl)
                m_fetcher = new FetcherImpl();


            try {
                if (!emptyUrl) {
                    m_fetcher.fetch(url.value());
                }
                else
                    m_fetcher = null;
            } catch (Exception e) {
                // Any exception from fetch drops the fetcher, so the next url change builds a new
                // one.
                m_fetcher = null;
            }
        }
    }

    @Override
    public void whenTraversingGeometry(GeometryTraversalState state) {
        state.pushNode(this);
        m_roots.traverseGeometry(state);
        state.popNode();
    }

    @Override
    protected void whenSceneGraphChanged( GraphValidatorState state) {

        // The finally block keeps exitTraverse paired with enterTraverse if a child throws.
        enterTraverse();
        try {
            state.robLayer.pushTransform(null);
            m_roots.whenSceneGraphChanged(state);
            state.robLayer.popTransform();
        } finally {
            exitTraverse();
        }

    }

    /**
     * Gets url of the file in which this node is located.
     */
    @Override
    public String getDocumentUrl() {
        return m_documentUrl;
    }

    /**
     *  Sets url of the file in which this node is located.
     */
    @Override
    public void setDocumentUrl(String value) {
        this.m_documentUrl = value;
    }

    /**
     * Gets base url for this node.
     * Base URL is reference point used for all URLs containing relative paths.
     */
    @Override
    public String getBaseUrl() {
        return m_baseUrl;
    }

    /**
     *  Sets base url of the file in which this node is located.
     */
    @Override
    public void setBaseUrl(String value) {
        m_baseUrl = value;
    }


    /**
     * Parses the stream into m_roots and invalidates the graph so the new nodes are rebuilt into
     * the layer. On any exception it clears the roots, logs at debug level and returns false.
     */
    private boolean read(String url, InputStream data) {
        boolean success = false;
        try {

            VrmlParser parser = new VrmlParser(getContext(), url);

            m_roots.value().clear();
            parser.read(data, url, m_roots.value(), null);

            // must complete layer rebuilding
            getContext().getScene().invalidateGraph();

            success = true;

        } catch (Exception ex) {

            m_roots.clear();

            Log.debug("Failed to load VRML file in Inline node", ex);

        } finally {
            // The fetcher is released after a successful read, so a later url change creates a new
            // one; after a failed read it stays referenced while it tries alternates.
            if (success)
                m_fetcher = null;
        }

        return success;
    }

    @Override
    public Field field(String name) {
        Field result = null;
        String fieldName = null;

        // Lengths 3, 8 and 10 each match one field; the final check rejects other names of those
        // lengths.
        switch (name.length()) {

        case 3:

            fieldName = "url";
            result = url;

            break;

        case 8:

            fieldName = "bboxSize";
            result = bboxSize;

            break;

        case 10:

            fieldName = "bboxCenter";
            result = bboxCenter;

            break;

        }

        if (fieldName != null && fieldName != name && !fieldName.equals(name)) result = null;
        return result;
    }
}
