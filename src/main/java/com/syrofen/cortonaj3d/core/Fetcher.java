/*
 * Loads content from an ordered list of url strings, trying each one until a subclass accepts the
 * data. fetch drops null and empty entries and starts loadNextUrl, which advances m_urlIndex.
 * Base64 data urls are decoded in memory; other urls are vetted by willFetchData and handed to the
 * transport, whose reply arrives in onLoadCompleted. That callback either ends the fetch through
 * whenFetchComplete or resumes loadNextUrl at the next index, and m_ttask holds the pending
 * transport task so cancel can stop it.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.engine.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements common functionality to work with MFString url fields.
 */
public abstract class Fetcher
        implements TransportClient
{
    private final Transport m_transport;
    private final ArrayT<String> m_urls = new ArrayT<String>();
    private final String m_baseUrl;

    /**
     * Starts at -1 so the pre-increment in loadNextUrl begins at the first url.
     */
    private int m_urlIndex = -1;
    private URL m_url;
    /**
     * 0 means no transport task is pending.
     */
    private int m_ttask = 0;

    /**
     * STATUS_FILENOTFOUND is what is reported if every url is skipped or malformed before any
     * transport reply arrives.
     */
    private int m_lastStatus = Transport.STATUS_FILENOTFOUND;

    @SuppressWarnings( {"AssignmentToCollectionOrArrayFieldFromParameter"})
    protected Fetcher(final Transport transport, final String baseUrl)
    {
        m_transport = transport;
        m_baseUrl = baseUrl;
    }

    public void fetch(final ArrayT<String> urls)
    {
        // Rejects an empty list here, and again below if every entry was null or empty.
        if (urls.isEmpty()) {
            throw new IllegalArgumentException();
        }

        m_urls.flush();
        m_urls.reserve(urls.size());
        for (int i = 0; i < urls.size(); i++) {
            final String s = urls.getAt(i);
            if (s != null && !s.isEmpty()) {
                m_urls.add(s);
            }
        }

        if (m_urls.isEmpty()) {
            throw new IllegalArgumentException();
        }

        m_urlIndex = -1;
        // Reset for each fetch so a status from an earlier run is not reported.
        m_lastStatus = Transport.STATUS_FILENOTFOUND;
        loadNextUrl();
    }

    public void cancel()
    {
        // Clearing the id afterwards makes a second cancel do nothing.
        if (m_ttask != 0) {
            m_transport.cancel(m_ttask);
            m_ttask = 0;
        }
    }

    /**
     * Maps each base64 alphabet character to its 6-bit value and every other ASCII code to -1.
     */
    private static final int[] toInt = new int[128];

    static {
        final char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                .toCharArray();

        for (int i = 0; i < toInt.length; i++) {
            toInt[i] = -1;
        }

        for (int i = 0; i < base64Chars.length; i++) {
            toInt[base64Chars[i]] = i;
        }
    }

    private static ByteArrayInputStream decodeBase64(final String inData)
    {
        boolean eof = false;

        // Upper bound on the output, since every four input characters give at most three bytes;
        // for example, 8 characters reserve 6.
        final byte[] out = new byte[(inData.length() * 3) / 4];
        int bytesDecoded = 0;
        final int[] quattro = new int[4];
        int q = 0;

        ByteArrayInputStream is = null;

        for (int i = 0; !eof && i < inData.length(); i++) {

            final char c = inData.charAt(i);
            // Padding stops decoding; a single value collected before it cannot form a byte, so
            // null is returned.
            if ((eof = c == '=')) {
                if (q == 1) {
                    return is; // invalid sequence
                }
            } else {
                if (c < 0 || c >= toInt.length) {
                    continue; // skip invalid character
                }

                final int pos = toInt[c];
                if (pos == -1) {
                    continue; // skip invalid character
                }
                quattro[q++] = pos;
            }

            // Four collected values pack into three bytes; when padding is reached, the partial
            // group is written anyway and trimmed below.
            if (q == 4 || eof) {
                out[bytesDecoded++] = (byte)(((quattro[0] << 2) & 0xfc) | ((quattro[1] >> 4) & 0x03));
                out[bytesDecoded++] = (byte)(((quattro[1] << 4) & 0xF0) | ((quattro[2] >> 2) & 0x0F));
                out[bytesDecoded++] = (byte)(((quattro[2] << 6) & 0xC0) | (quattro[3] & 0x3F));

                if (eof || i + 1 == inData.length()) {
                    // end of input data
                    if (eof) {
                        // Removes the bytes the padding stands for: q=2 keeps one byte and q=3
                        // keeps two, while padding right after a full group removes all three just
                        // written.
                        bytesDecoded -= q > 0 ? 4 - q : 3;
                    }
                    is = new ByteArrayInputStream(out, 0, bytesDecoded);
                    return is;
                } else {
                    q = 0;
                }
            }
        }

        // Reached when input ends without padding and the last group is incomplete or followed by
        // skipped characters, giving null.
        return is;
    }

    /**
     * Returns the base64 text after the comma of an inlined data url, or null for any other url.
     */
    private String getInlinedData(String url)
    {
        // Expects the form data:<type>;base64,<payload>; any other url goes through the transport.
        if (!url.startsWith("data:")) {
            return null;
        }

        int n = url.indexOf(';', 5);
        if (n < 0) {
            return null;
        }

        // The six characters after the semicolon must spell base64, in any letter case.
        if (!url.substring(n + 1, n + 7).equalsIgnoreCase("base64")) {
            return null;
        }
        n = url.indexOf(',', n + 7);
        if (n < 0) {
            return null;
        }

        return url.substring(n + 1);
    }

    private boolean loadNextUrl()
    {
        while (++m_urlIndex < m_urls.size()) {
            final String url = m_urls.getAt(m_urlIndex);

            // Decode inlined base64 data if any
            final String data = getInlinedData(url);
            // This inline path passes the base64 text itself, not the url, as the url argument of
            // didFetchData.
            if (data != null) {
                if (!didFetchData(data, decodeBase64(data))) {
                    // A rejected inline payload sets the status to completed, so if every later
                    // url also fails, the final report is completed rather than file-not-found.
                    m_lastStatus = Transport.STATUS_COMPLETED;
                    continue;
                }
                whenFetchComplete(Transport.STATUS_COMPLETED);
                return true;
            }

            // A subclass refusing a url ends the whole fetch with STATUS_COMPLETED rather than
            // trying the next url.
            if (!willFetchData(m_baseUrl, url)) {
                whenFetchComplete(Transport.STATUS_COMPLETED);
                return true;
            }

            try {
                // Resolves the url against the base url; a malformed result is logged and the loop
                // moves on to the next url.
                m_url = Transport.combineUrls(m_baseUrl, url);
                m_ttask = m_transport.fetch(m_url.toString(), this);
                return true;
            } catch (final MalformedURLException e) {
                Log.info("Malformed URL in the url field", e);
            }
        }

        // Reached only after every url has been tried; reports the last status seen and clears
        // m_url.
        whenFetchComplete(m_lastStatus);
        m_url = null;
        return false;
    }

    public final String getBaseUrl()
    {
        return m_baseUrl;
    }

    public final String getCurrentUrl()
    {
        return m_url.toString();
    }

    public final void onLoadCompleted(final long opaqueUrlToken, final int statusCode,
                                      final String url, final InputStream stream)
    {
        // The task has finished, so cancel must no longer target it.
        m_ttask = 0;
        m_lastStatus = statusCode;

        boolean tryNextUrl = true;

        if (m_lastStatus == Transport.STATUS_COMPLETED) {
            // STATUS_COMPLETED counts as success only if the subclass accepts the data; otherwise
            // the next url is tried.
            tryNextUrl = !didFetchData(m_url.toString(), stream);
        }

        // Any status other than completed also moves on to the next url, and that status is what
        // gets reported if none remain.
        if (tryNextUrl) {
            loadNextUrl();
        } else {
            whenFetchComplete(statusCode);
        }
    }

    public void onLoadingStatusChanged(final long opaqueUrlToken,
                                       final int status,
                                       final int percentsLoaded)
    {
    }

    protected abstract boolean willFetchData(String baseUrl, String url);

    protected abstract boolean didFetchData(String url, InputStream data);

    protected abstract void whenFetchComplete(int statusCode);
}
