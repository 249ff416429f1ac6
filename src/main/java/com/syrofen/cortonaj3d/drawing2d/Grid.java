/*
 * Keeps a row-major array of cells whose capacity only grows, creating each cell on first get.
 * resize sets the dimensions and flushes retained cells, keeping any that fit the new size for
 * reuse.
 */
package com.syrofen.cortonaj3d.drawing2d;

/**
 * A 2D grid of cells.
 *
 * Cells are created lazily on first access.
 */
@SuppressWarnings("MagicNumber")
final class Grid
{
    private Cell[] m_cells;
    private int m_width;
    private int m_height;
    /**
     * Array capacity, which can exceed width*height after shrinking.
     */
    private int m_allocated;

    final void resize(final int width, final int height)
    {
        m_width = width;
        m_height = height;
        final int size = width * height;
        for (int i = 0; i < Math.min(size, m_allocated); ++i)
        {
            if (null != m_cells[i])
                m_cells[i].flush();
        }
        // Shrinking drops cells past the new size but keeps the array; get recreates them if the
        // grid grows back.
        if (size < m_allocated)
        {
            for (int i = size; i < m_allocated; ++i)
            {
                m_cells[i] = null;
            }
        }
        else if (size > m_allocated)
        {
            // Growing copies existing cells into the larger array, so they are reused.
            Cell[] cells = new Cell[size];
            if (m_cells != null)
                System.arraycopy(m_cells, 0, cells, 0, m_cells.length);
            m_cells = cells;
            m_allocated = size;
        }
    }

    final int width()
    {
        return m_width;
    }

    final int height()
    {
        return m_height;
    }

    final Cell get(final int i, final int j)
    {
        // Row-major index, so column i of row j with width 4 maps to i + 4j.
        Cell c = m_cells[i + j * m_width];
        if (null == c)
        {
            c = new Cell();
            m_cells[i + j * m_width] = c;
        }
        return c;
    }
}
