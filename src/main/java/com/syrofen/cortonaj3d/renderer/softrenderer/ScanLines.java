/*
 * Pool of reusable scanline records. setHeight sizes the array, head and next move a cursor, and
 * get returns the record at the cursor, creating it on first use.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

public class ScanLines {

    public static class Scanline {
        public int ub;  // U, 16 bits
        public int ue;  // U, 16 bits

        public int wb;  // W, 32 bits
        public int we;  // W, 32 bits

        public byte cbr; // rgb, 8 bit per channel, w'ed color
        public byte cbg;
        public byte cbb;
        public byte cer;
        public byte ceg;
        public byte ceb;

        public byte Cbr; // rgb, 8 bit per channel, original color
        public byte Cbg;
        public byte Cbb;
        public byte Cer;
        public byte Ceg;
        public byte Ceb;
    }

    private Scanline[] m_data;
    private int m_allocated = 0;
    private int m_current;

    public final void setHeight(int dv) {
        // Only grows: a larger height replaces the array and drops all existing records, while a
        // smaller one keeps the old array.
        if (m_allocated < dv) {
            m_data = new Scanline[dv];
            m_allocated = dv;
        }
    }

    public final Scanline[] getData() {
        return m_data;
    }

    public final void head() {
        m_current = 0;
    }

    public final void next() {
        m_current++;
    }

    public final Scanline get() {
        // Assumes setHeight ran with a height above the cursor, otherwise the index is out of
        // range.
        if (m_data[m_current] == null) {
            m_data[m_current] = new Scanline();
        }
        return m_data[m_current];
    }
}
