/*
 * Holds a list of script sources plus user-declared extra fields, compiles the first source that
 * works into a script host, and forwards changes on handler fields to named functions in that
 * host. A change to url marks the node dirty. completeChanges then shuts down the old host and
 * runs the inner fetcher over the list: inline sources compile directly, and fetched streams
 * compile as they arrive. A successful compile is reported to the context. bootstrap then builds
 * the field-to-handler lookup and initializes the host. Lookup by name checks the three fixed
 * fields first, then the dynamic type info, with an optional cache.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.DynamicNodeTypeInfo;
import com.syrofen.cortonaj3d.core.Extendable;
import com.syrofen.cortonaj3d.core.Fetcher;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.FieldEntry;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.WithExtraFields;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.behaviours.SourcePositionAware;
import com.syrofen.cortonaj3d.ecmascript.ScriptHost;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Script extends Node implements WithExtraFields, Extendable, ResourceUrl,
    SourcePositionAware
{

    /**
     * Fetcher over the url list; m_urlIndex counts willFetchData calls so each source can be
     * paired with its entry in m_lineNumbers.
     */
    private class FetcherImpl extends Fetcher
    {

        private int m_urlIndex = 0;

        FetcherImpl()
        {
            // The base URL is read when this fetcher is built, and completeChanges reuses the
            // fetcher, so it is the value at the first fetch.
            super(getContext().getTransport(), m_baseUrl);
        }

        @Override
        protected boolean willFetchData(String baseUrl, String url)
        {
            // Returns false once the url was an inline script that compiled, true otherwise; the
            // index advances on every call, even when compile fails.
            return !compile(url, m_urlIndex++);
        }

        @Override
        protected boolean didFetchData(String url, InputStream data)
        {
            return compile(url, data);
        }

        @Override
        protected void whenFetchComplete(int status)
        {
        }

        void fetch()
        {
            // Reset on every fetch so line numbers line up with the url list from its first entry
            // again.
            m_urlIndex = 0;
            super.fetch(url.value());
        }
    }

    public final MFString url = new MFString(3);

    public final SFBool directOutput = new SFBool(0, false);

    public final SFBool mustEvaluate = new SFBool(0, false);

    /**
     * Extra fields set by attachExtraFields, then replaced by the result of _ti.extend in
     * commitExtraFields.
     */
    private Field[] m_fields = null;

    private String m_documentUrl;

    private String m_baseUrl;

    private ScriptHost m_scriptHost = null;

    /**
     * Set when a handler invocation returns true; completeChanges clears it and calls
     * whenEventsProcessed once for the whole batch.
     */
    private boolean m_eventsProcessed = false;

    /**
     * Starts true so the first completeChanges fetches and compiles the script.
     */
    private boolean m_dirty = true;

    /**
     * Alternating field and handler-name entries, used for at most 8 handler fields; only one of
     * this and m_handlers is ever built.
     */
    private Object[] m_denseHandlers = null;

    private HashMap<Field, String> m_handlers = null;

    /**
     * Created together with m_fieldMiss only in bootstrap, when the node has at least
     * kMinFieldCount fields.
     */
    private TreeMap<String, Field> m_fieldCache = null;

    private TreeSet<String> m_fieldMiss = null;

    private static final int kMinFieldCount = 16;

    /**
     * One source line number per url entry, used when compiling inline scripts; cleared whenever
     * url changes.
     */
    private int[] m_lineNumbers;

    private final DynamicNodeTypeInfo _ti;

    private FetcherImpl m_fetcher;

    public Script(Context ctx)
    {
        super(ctx);
        _ti = new DynamicNodeTypeInfo(this);
        url.setSourcePositionAware();
    }

    public Script(Context ctx, NodeTypeInfo ti)
    {
        super(ctx);
        // Throws ClassCastException unless ti is a DynamicNodeTypeInfo.
        _ti = (DynamicNodeTypeInfo) ti;
        url.setSourcePositionAware();
    }

    @Override
    public void initFixedTypeInfo()
    {
    }

    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }

    @Override
    protected void whenFieldChanged(Field field)
    {
        // Category 1 fields are the ones createEventHandlerMap pairs with handler names.
        if (field.getCategory() == 1)
        {
            if (m_denseHandlers != null)
            {
                for (int i = 0; i < m_denseHandlers.length; i += 2)
                {
                    // Matches by reference, scanning pairs two slots at a time.
                    if (m_denseHandlers[i] == field)
                    {
                        String name = (String) m_denseHandlers[i + 1];
                        // The handler gets a copy of the value and the current timestamp; with no
                        // host yet, the event is dropped.
                        if (m_scriptHost != null && m_scriptHost.invoke(name, field.makeCopy(), getCurrentTimestamp()))
                            m_eventsProcessed = true;

                        // Returns early after enqueuing; a field missing from the dense array
                        // falls through to the enqueue at the end.
                        enqueueCompleteChanges();
                        return;
                    }
                }
            }
            else if (m_handlers != null)
            {
                String name = m_handlers.get(field);
                if (m_scriptHost != null && m_scriptHost.invoke(name, field.makeCopy(), getCurrentTimestamp()))
                    m_eventsProcessed = true;
            }
        }
        else if (this.url == field)
        {
            // Line numbers index the old url list, so they no longer apply.
            m_lineNumbers = null;
            m_dirty = true;
        }
        enqueueCompleteChanges();
    }

    @Override
    public void whenRendererChanged()
    {
        defaultRendererChangedHandler();
    }

    @Override
    protected void completeChanges()
    {
        // Runs before the dirty step, so the host that took the events is told before
        // shutdownScript can drop it.
        if (m_eventsProcessed)
        {
            m_eventsProcessed = false;
            m_scriptHost.whenEventsProcessed();
        }

        if (m_dirty)
        {
            m_dirty = false;

            // The old host goes away before the new fetch can assign m_scriptHost.
            shutdownScript();
            if (m_fetcher != null)
                m_fetcher.cancel();
            else
                m_fetcher = new FetcherImpl();

            // Exceptions from fetch are swallowed; m_dirty is already false, so no new attempt
            // happens until url changes again.
            try
            {
                m_fetcher.fetch();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void setSourcePosition(int[] lineNums)
    {
        m_lineNumbers = lineNums;
    }

    public int[] getSourcePosition()
    {
        return m_lineNumbers;
    }

    private void shutdownScript()
    {
        if (m_scriptHost != null)
        {
            m_scriptHost.shutdown();
            m_scriptHost = null;
        }
    }

    /**
     * All three prefixes are 11 characters, so "javascript:f()" gives "f()"; the minimum of 12
     * requires at least one character of code.
     */
    private static String getInlinedEcmascript(String url)
    {
        if (url != null && url.length() >= 12)
        {
            if (url.startsWith("javascript:") || url.startsWith("ecmascript:") || url.startsWith("vrmlscript:"))
                return url.substring(11);
        }

        return null;
    }

    private boolean compile(String inlinedScript, int urlIndex)
    {
        String syntax = getInlinedEcmascript(inlinedScript);
        if (syntax == null)
            return false;

        int lineNum = (m_lineNumbers == null || urlIndex >= m_lineNumbers.length) ? 0 : m_lineNumbers[urlIndex];
        m_scriptHost = getContext().getEcmaScriptEngine().compileScript(syntax, this.m_documentUrl, lineNum);
        if (m_scriptHost == null)
            return false;

        getContext().vitalizeScript(this);
        return true;
    }

    private boolean compile(String url, InputStream data)
    {
        // Reads with the platform default charset.
        InputStreamReader reader = new InputStreamReader(data);

        m_scriptHost = getContext().getEcmaScriptEngine().compileScript(reader, url);
        if (m_scriptHost == null)
            return false;

        getContext().vitalizeScript(this);
        return true;
    }

    /**
     * Does nothing until a source has compiled; the handler map must exist before initialize,
     * since events may arrive right after.
     */
    public void bootstrap()
    {
        if (m_scriptHost != null)
        {
            createEventHandlerMap();
            m_scriptHost.initialize(this);

            if (getFieldCount() >= kMinFieldCount)
            {
                m_fieldCache = new TreeMap<String, Field>();
                m_fieldMiss = new TreeSet<String>();
            }
        }
    }

    private void createEventHandlerMap()
    {
        // Built only once: later calls return early.
        if (m_fields == null || m_denseHandlers != null || m_handlers != null)
            return;

        int eventInCount = 0;
        for (int i = 0; i < m_fields.length; ++i)
        {
            if (m_fields[i].getCategory() == 1)
                ++eventInCount;
        }

        // Extra field i is the type-info entry at the fixed field count plus i.
        int offset = _ti.getFixedFieldCount();

        // For example, 3 handler fields give a 6-slot array, while 9 or more use a hash map.
        if (eventInCount > 8)
        {
            HashMap<Field, String> map = new HashMap<Field, String>();

            for (int i = 0, j = 0; i < m_fields.length; ++i)
            {
                if (m_fields[i].getCategory() == 1)
                {
                    FieldEntry fi = _ti.getField(i + offset);
                    map.put(fi.get(this), fi.name);
                }
            }

            m_handlers = map;
        }
        else if (eventInCount > 0)
        {
            Object[] dense = new Object[eventInCount * 2];

            for (int i = 0, j = 0; i < m_fields.length; ++i)
            {
                if (m_fields[i].getCategory() == 1)
                {
                    FieldEntry fi = _ti.getField(i + offset);
                    dense[j++] = fi.get(this);
                    dense[j++] = fi.name;
                }
            }

            m_denseHandlers = dense;
        }
    }

    @Override
    public String getDocumentUrl()
    {
        return m_documentUrl;
    }

    @Override
    public void setDocumentUrl(String value)
    {
        m_documentUrl = value;
    }

    @Override
    public String getBaseUrl()
    {
        return m_baseUrl;
    }

    @Override
    public void setBaseUrl(String value)
    {
        m_baseUrl = value;
    }

    @Override
    public void attachExtraFields(Field[] fields)
    {
        m_fields = fields;
    }

    @Override
    public Field getExtraField(int index)
    {
        return m_fields[index];
    }

    @Override
    public int getExtraFieldCount()
    {
        return m_fields != null ? m_fields.length : 0;
    }

    @Override
    public void commitExtraFields()
    {
        m_fields = _ti.extend(m_fields, this);
    }

    @Override
    public Field field(String name)
    {
        Field result = null;
        String expected = null;

        // Dispatches on length, then on the first character (100 is 'd', 109 is 'm').
        int name_length = name.length();
        if(name_length==3){
            expected="url"; result=this.url;
        } else if(name_length==12){
            int c=name.charAt(0);
            if(c==100) { expected="directOutput"; result=this.directOutput; }
            else if(c==109) { expected="mustEvaluate"; result=this.mustEvaluate; }
        }
        // Tries the identity check first, then equals, so a same-length name such as "abc" does
        // not match url.
        if(expected!=null && expected!=name && !expected.equals(name)) result=null;
        if (result != null)
            return result;

        // Without a cache, every lookup goes to the type info.
        if (m_fieldCache == null)
            return _ti.getFieldExact(this, name);

        // Names that failed once are answered null without asking the type info again.
        if (m_fieldMiss.contains(name))
            return null;

        result = m_fieldCache.get(name);
        if (result == null)
        {
            result = _ti.getFieldExact(this, name);
            if (result != null)
                m_fieldCache.put(name, result);
            else
                m_fieldMiss.add(name);
        }
        return result;
    }
}
