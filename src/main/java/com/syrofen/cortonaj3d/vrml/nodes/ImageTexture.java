/*
 * Loads an image named by the first entry of the url field and exposes it as a renderer texture
 * whose repeat hints follow repeatS and repeatT. A field change marks the node dirty and queues
 * completeChanges, which first asks the image workshop's cache and otherwise starts a fetch
 * through the inner FetcherImpl. Fetched data passes through read into attachImage, which installs
 * the image on a lazily created renderer texture, records the original size and stamps the current
 * frame number. m_fetcher is set while a fetch runs and is cleared when it ends. getRobThing uses
 * it to reload after whenRendererChanged drops the texture.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Fetcher;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.ImageWorkshop;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.Transport;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.behaviours.Textural;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;
import com.syrofen.cortonaj3d.renderer.api.RobTexture;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;

import java.io.InputStream;

public final class ImageTexture extends Node implements Textural, ResourceUrl {

    /** The url field. */
    public final MFString url = new MFString(3);

    /** The repeatS field. */
    public final SFBool repeatS = new SFBool(0, true);

    /** The repeatT field. */
    public final SFBool repeatT = new SFBool(0, true);

    /** Field information for the node. */
    private static NodeTypeInfo _ti;

    /** Implements field lookup. */
    @Override
    public Field field(String name)
    {
        // Unknown names fall through to null.
        if ("url".equals(name)) {
            return url;
        }
        if ("repeatS".equals(name)) {
            return repeatS;
        }
        if ("repeatT".equals(name)) {
            return repeatT;
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void initFixedTypeInfo()
    {
        // The type info is static, so it is shared by every ImageTexture, and each call replaces
        // it.
        _ti = new NodeTypeInfo(this);
    }


    /** {@inheritDoc} */
    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }


    public ImageTexture(Context browser)
    {
        super(browser);
    }

    private String m_documentUrl;
    private String m_baseUrl;
    /**
     * Starts true so the first completeChanges loads the image.
     */
    private boolean m_dirty = true;
    private RobImageTexture m_rob;
    private ImageWorkshop.Image m_image;
    private int m_originalWidth;
    private int m_originalHeight;
    private int m_lastModified = 0;
    private FetcherImpl m_fetcher; // not null while loading image

    private class FetcherImpl extends Fetcher
    {
        FetcherImpl()
        {
            // The base URL is read once here, so a later setBaseUrl does not reach a fetcher that
            // already exists.
            super(getContext().getTransport(), m_baseUrl);
        }

        @Override
        protected boolean willFetchData(String baseUrl, String url)
        {
            // The cache is checked again when the fetch runs, and a hit returns false so the
            // download is skipped, since attachImage returns true.
            ImageWorkshop.Image im = getContext().getImageWorkshop().getCachedRobThing(baseUrl, url);
            if (im != null && attachImage(im)) {
                return false;
            }
            return true;
        }

        @Override
        protected boolean didFetchData(String url, InputStream data)
        {
            // Returns attachImage's result, which is true for every path.
            return read(url, data);
        }

        /**
         * Clears m_fetcher first, so getRobThing can start a reload later. Every outcome except
         * STATUS_COMPLETED or STATUS_CANCELLED detaches the image, leaving the texture empty.
         */
        @Override
        protected void whenFetchComplete(int status)
        {
            m_fetcher = null;
            switch (status) {
            case Transport.STATUS_COMPLETED:
                Log.info("Texture loaded.");
                return;
            case Transport.STATUS_CANCELLED:
                Log.info("Texture loading was cancelled.");
                return;
            case Transport.STATUS_FILENOTFOUND:
                Log.error("Texture was not found.");
                break;
            default:
                Log.error("Texture loading failed.");
                break;
            }
            attachImage(null);
        }
    }

    @Override
    public void whenFieldChanged(Field field)
    {
        if (field == url) {
            m_dirty = true;
        } else if (field == repeatS || field == repeatT) {
            // Bit 1 is repeatS and bit 2 is repeatT, so repeatS true with repeatT false gives
            // hints 1, and both true gives 3.
            robThing().setHints((repeatS.value() ? 1 : 0) | (repeatT.value() ? 2 : 0));
            setNeedRedraw();
        }
        // Runs for every field, but completeChanges does nothing unless the url changed and set
        // m_dirty.
        enqueueCompleteChanges();
    }

    @Override
    public void completeChanges()
    {
        if (!m_dirty)
            return;
        m_dirty = false;
        m_lastModified = getCurrentFrameNumber();
        if (url.size() > 0) {

            String baseUrl = m_baseUrl;
            // Only the first entry is used for the cache lookup, while the fetch below is given
            // the whole list.
            String currentUrl = url.getItem(0);
            // Check cache
            ImageWorkshop.Image im = getContext().getImageWorkshop().getCachedRobThing(baseUrl, currentUrl);
            if (im != null && attachImage(im)) {
                // A cache hit makes any pending fetch redundant, so it is cancelled and cleared so
                // that getRobThing can reload later.
                if (m_fetcher != null) {
                    m_fetcher.cancel();
                    m_fetcher = null;
                }
                return;
            }
            // Fetch the image
            try {
                // A running fetcher is cancelled and then reused for the new list rather than
                // replaced.
                if (m_fetcher != null) {
                    m_fetcher.cancel();
                } else {
                    m_fetcher = new FetcherImpl();
                }
                m_fetcher.fetch(url.value());
            } catch (Exception e) {
            }
        } else {
            // An empty url list clears the texture image and its size.
            attachImage(null);
        }
    }

    @Override
    public void whenRendererChanged()
    {
        // Drops the renderer object so the next getRobThing creates a new one through the new
        // renderer and reloads the image.
        if (m_rob != null) {
            m_rob.setImage(null);
            m_originalWidth = m_originalHeight = 0;
            m_rob = null;
            m_image = null;
        }
        m_lastModified = 0;
    }

    private RobImageTexture robThing()
    {
        if (m_rob == null) {
            // Created on first use from the current render workshop.
            m_rob = getRenderWorkshop().newImageTexture();
        }
        return m_rob;
    }

    private boolean read(String url, InputStream data)
    {
        ImageWorkshop wshp = getContext().getImageWorkshop();
        ImageWorkshop.Image im = wshp.createRobThing(url, data);
        return attachImage(im);
    }

    private boolean attachImage(ImageWorkshop.Image im)
    {
        // Going through robThing makes sure a renderer texture exists even when only clearing it.
        RobImageTexture rob = robThing();
        if (im != null) {
            rob.setImage(im.image);
            rob.setHints((repeatS.value() ? 1 : 0) | (repeatT.value() ? 2 : 0));
            setNeedRedraw();
            m_originalWidth = im.originalWidth;
            m_originalHeight = im.originalHeight;
        } else {
            m_originalWidth = m_originalHeight = 0;
            rob.setImage(null);
        }
        m_image = im;
        m_lastModified = getCurrentFrameNumber();
        setNeedRedraw();
        return true;
    }

    @Override
    public RobTexture getRobThing()
    {
        // A missing renderer texture with no fetch in progress means the renderer changed or
        // nothing has loaded yet, so loading is forced.
        if (m_rob == null && m_fetcher == null) {
            // Reload the texture
            m_dirty = true;
            completeChanges();
            // The reset to 0 happens after completeChanges, so it replaces the frame number that a
            // cache hit there has just recorded.
            m_lastModified = 0;
        }
        return m_rob;
    }

    @Override
    public int getLastModified()
    {
        return m_lastModified;
    }

    @Override
    public int getOriginalWidth()
    {
        return m_originalWidth;
    }

    @Override
    public int getOriginalHeight()
    {
        return m_originalHeight;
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

}
