/*
 * Holds an image as one int per pixel, width·height entries in a flat array. A separate component
 * count travels with it. The array is null whenever either dimension is zero. `resize` is the
 * single place that reallocates, and `assign`, `setWidth` and `setHeight` go through it. `setData`
 * fills the existing buffer without changing its size.
 */
package com.syrofen.cortonaj3d.core.util;

import java.util.Arrays;

public final class PixelImage implements Cloneable
{
    private int m_width;
    private int m_height;
    private int m_comp;

    private int[] m_data;

    public PixelImage()
    {
        m_width = 0;
        m_height = 0;
        m_comp = 0;
    }

    public PixelImage(int width, int height, int comp)
    {
        m_width = width;
        m_height = height;
        m_comp = comp;
        m_data = new int[width * height];
    }

    public PixelImage(PixelImage src)
    {
        m_width = src.m_width;
        m_height = src.m_height;
        m_comp = src.m_comp;
        m_data = src.m_data != null ? Arrays.copyOf(src.m_data, m_width * m_height) : null;
    }

    public void assign(PixelImage src)
    {
        resize(src.m_width, src.m_height);
        m_comp = src.m_comp;
        if (src.m_data != null && m_data != null)
            System.arraycopy(src.m_data, 0, m_data, 0, m_width * m_height);
    }

    public void clear()
    {
        m_width = 0;
        m_height = 0;
        m_comp = 0;
        m_data = null;
    }

    public int getWidth()
    {
        return m_width;
    }

    public int getHeight()
    {
        return m_height;
    }

    public int getComp()
    {
        return m_comp;
    }

    public int[] data()
    {
        return m_data;
    }

    public void resize(int width, int height)
    {
        if (width < 0)
            width = 0;
        if (height < 0)
            height = 0;

        if (width != m_width || height != m_height)
        {
            int dataSize = width * height;
            // Reallocates only when the pixel count changes. Going from 4x2 to 2x4 therefore keeps
            // the same buffer and its pixel values.
            if (dataSize == 0)
                m_data = null;
            else if (dataSize != m_width * m_height)
                m_data = new int[dataSize];
            m_width = width;
            m_height = height;
        }
    }

    public void setWidth(int value)
    {
        resize(value, m_height);
    }

    public void setHeight(int value)
    {
        resize(m_width, value);
    }

    public void setComp(int value)
    {
        // Values 0 to 3 pass through and anything above 3 becomes 4, so the stored range is 0 to
        // 4.
        m_comp = value < 0 ? 0 : value > 3 ? 4 : value;
    }

    public void setData(int[] data, int dataSize)
    {
        if (m_data != null)
        {
            // A negative size means "use the whole source array".
            if (dataSize < 0)
                dataSize = data.length;

            if (dataSize > m_data.length)
                dataSize = m_data.length;
            // Copies at most the buffer's length and zero-fills the rest. Nothing happens when
            // there is no buffer yet.
            System.arraycopy(data, 0, m_data, 0, dataSize);
            for (int i = dataSize; i < m_data.length; i++)
                m_data[i] = 0;
        }
    }

    public final void stringize(StringBuffer buffer)
    {
        buffer.append(m_width);
        buffer.append(' ');
        buffer.append(m_height);
        buffer.append(' ');
        buffer.append(m_comp);

        // Writes "width height comp" followed by each pixel in lowercase hex without leading
        // zeros, e.g. 0x00FF00 as "ff00".
        if (m_width > 0 && m_height > 0)
        {
            for (int i = 0; i < m_data.length; i++)
            {
                buffer.append(' ');
                buffer.append(Integer.toHexString(m_data[i]));
            }
        }
    }

    public Object clone()
    {
        PixelImage dolly;
        try
        {
            dolly = (PixelImage)super.clone();
            // `super.clone` shares the pixel array, so it is replaced with a copy to keep the two
            // images independent.
            if (m_data != null)
                dolly.m_data = Arrays.copyOf(m_data, m_width * m_height);
        }
        catch (CloneNotSupportedException ex)
        {
            dolly = null;
        }
        return dolly;
    }

}
