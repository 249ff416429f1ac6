/*
 * Fills a polygon, already split into one horizontal span per row, into an ARGB color buffer and
 * an integer depth buffer. drawPolygon picks one filler from z_mode and the polygon's alpha and
 * type: depth only, or flat or per-vertex color, each opaque or alpha-blended. Every filler
 * rewinds the shared ScanLines cursor with head(), walks nCnt rows from vBeg, and steps depth and,
 * where used, color across each span in integer increments. A larger w counts as nearer when the
 * depth test is on.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

public class DrawPolygonRaster {

    /**
     * Types other than 3 and 1 draw no color; alpha byte -1 is 0xFF, fully opaque, which takes the
     * unblended fillers.
     */
    public static void drawPolygon(Polygon poly, ScanLines pl, int[] cb, int[] zb, int z_mode, int hei, int wid) {
        if ((z_mode & (Raster.Z_MODE_WRITE_COLOR)) == 0) {
            drawZ(poly, pl, zb, z_mode, hei, wid);
        }
        else {
            byte alpha = poly.getAlpha();
            switch (alpha) {
                case -1: //0xFF
                    switch (poly.getType()) {
                        // Type 3 fills with the single face color; type 1 interpolates the colors
                        // stored at each span's two ends.
                        case 3:
                            drawPF(poly, pl, cb, zb, z_mode, hei, wid);
                            break;
                        case 1:
                            drawPV(poly, pl, cb, zb, z_mode, hei, wid);
                            break;
                    }
                    break;
                default:
                    switch (poly.getType()) {
                        case 3:
                            drawPFA(poly, pl, cb, zb, z_mode, alpha, hei, wid);
                            break;
                        case 1:
                            drawPVA(poly, pl, cb, zb, z_mode, alpha, hei, wid);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Opaque flat fill: every drawn pixel gets the face color exactly as stored, alpha byte
     * included.
     */
    private static void drawPF(Polygon poly, ScanLines m_pLines, int[] cb, int[] zb, int z_mode, int hei, int wid) {
        boolean check = (z_mode & (Raster.Z_MODE_CHECK_Z)) > 0;
        boolean write = (z_mode & (Raster.Z_MODE_WRITE_Z)) > 0;

        if (poly.nCnt == 0) {
            return;
        }

        // Buffer index of the first span's row; each later row sits wid entries earlier. Example:
        // hei 100, vBeg 10, wid 640 gives (100 - 10 - 2) * 640 = 56320.
        int zbuf = (hei - poly.vBeg - 2) * wid;

        m_pLines.head();
        int uColor = poly.getFaceColor();
        ScanLines.Scanline pl;
        // next() sits in the loop update, so a skipped empty span still advances both the cursor
        // and the row.
        for (int v = poly.vBeg, i = 0; i < poly.nCnt; i++, v++, zbuf -= wid, m_pLines.next()) {
            pl = m_pLines.get();

            int u = pl.ub;
            int ue = pl.ue - u;
            // Skipping empty spans also keeps the divisions by ue below from dividing by zero.
            if (0 == ue) {
                continue;
            }

            int w = pl.wb;
            int zs = zbuf + u;
            int ze = zs + ue;

            // Truncated per-pixel depth step: wb 1000, we 1300 over 3 pixels steps 100, writing
            // 1000, 1100 and 1200, so we itself is not reached.
            int dwdu = (pl.we - w) / ue;

            // Same result as the general loop below, with both flag tests taken out of the pixel
            // loop.
            if (check && write) {
                while (zs < ze) {
                    if (w > zb[zs]) {
                        zb[zs] = w;
                        cb[zs] = uColor;
                    }
                    zs++;
                    w += dwdu;
                }
            }
            else {
                // Without the depth test every pixel is drawn; depth is stored only when writing
                // is enabled.
                while (zs < ze) {
                    if (check) {
                        if (w > zb[zs]) {
                            if (write) {
                                zb[zs] = w;
                            }
                            cb[zs] = uColor;
                        }
                    }
                    else {
                        if (write) {
                            zb[zs] = w;
                        }
                        cb[zs] = uColor;
                    }
                    zs++;
                    w += dwdu;
                }
            }
        }
    }

    /**
     * Opaque fill whose color runs linearly from each span's start color to its end color, alpha
     * forced to 0xFF.
     */
    private static void drawPV(Polygon poly, ScanLines m_pLines, int[] cb, int[] zb, int z_mode, int hei, int wid) {
        boolean check = (z_mode & (Raster.Z_MODE_CHECK_Z)) > 0;
        boolean write = (z_mode & (Raster.Z_MODE_WRITE_Z)) > 0;

        if (poly.nCnt == 0) {
            return;
        }

        int zbuf = (hei - poly.vBeg - 2) * wid;

        m_pLines.head();
        ScanLines.Scanline pl;
        for (int v = poly.vBeg, i = 0; i < poly.nCnt; i++, v++, zbuf -= wid, m_pLines.next()) {
            pl = m_pLines.get();

            int u = pl.ub;
            int ue = pl.ue - u;
            if (0 == ue) {
                continue;
            }

            int w = pl.wb;
            int zs = zbuf + u;
            int ze = zs + ue;

            int dwdu = (pl.we - w) / ue;
            int r = pl.cbr & 0xFF;
            int g = pl.cbg & 0xFF;
            int b = pl.cbb & 0xFF;
            int dr = (pl.cer & 0xFF) - r;
            int dg = (pl.ceg & 0xFF) - g;
            int db = (pl.ceb & 0xFF) - b;

            // Channels become 16.16 fixed point so fractional steps add up: red going 0 to 255
            // over 10 pixels steps 255 * 65536 / 10 = 1671168, about 25.5 per pixel.
            r <<= 16;
            g <<= 16;
            b <<= 16;
            dr = (dr << 16) / ue;
            dg = (dg << 16) / ue;
            db = (db << 16) / ue;

            if (check && write) {
                while (zs < ze) {
                    if (w > zb[zs]) {
                        zb[zs] = w;
                        // The mask keeps red's integer part, bits 16 to 23, where red belongs;
                        // green shifts down 8 and blue down 16. Example: red 200 is 0x00C80000,
                        // giving red byte 0xC8.
                        cb[zs] = 0xFF000000 | (r & 0x00FF0000) | (g >> 8 & 0x00FF00) | (b >> 16 & 0x0000FF);
                    }
                    zs++;
                    w += dwdu;
                    r += dr;
                    g += dg;
                    b += db;
                }
            }
            else {
                while (zs < ze) {
                    if (check) {
                        if (w > zb[zs]) {
                            if (write) {
                                zb[zs] = w;
                            }
                            cb[zs] = 0xFF000000 | (r & 0x00FF0000) | (g >> 8 & 0x00FF00) | (b >> 16 & 0x0000FF);
                        }
                    }
                    else {
                        if (write) {
                            zb[zs] = w;
                        }
                        cb[zs] = 0xFF000000 | (r & 0x00FF0000) | (g >> 8 & 0x00FF00) | (b >> 16 & 0x0000FF);
                    }
                    zs++;
                    w += dwdu;
                    r += dr;
                    g += dg;
                    b += db;
                }
            }
        }
    }

    /**
     * Flat fill blended with the polygon's alpha; the face color's own alpha byte is not used.
     */
    private static void drawPFA(Polygon poly, ScanLines m_pLines, int[] cb, int[] zb, int z_mode, byte a, int hei, int wid) {
        int alpha = a & 0xFF;
        boolean check = (z_mode & (Raster.Z_MODE_CHECK_Z)) > 0;
        boolean write = (z_mode & (Raster.Z_MODE_WRITE_Z)) > 0;

        if (poly.nCnt == 0) {
            return;
        }

        int zbuf = (hei - poly.vBeg - 2) * wid;

        m_pLines.head();
        int uColor = poly.getFaceColor();
        // The face color is split into channels once, since it is the same for every pixel.
        int r = (uColor & 0x00FF0000) >> 16;
        int g = (uColor & 0x0000FF00) >> 8;
        int b = (uColor & 0x000000FF);
        int oa, or, og, ob;

        ScanLines.Scanline pl;
        for (int v = poly.vBeg, i = 0; i < poly.nCnt; i++, v++, zbuf -= wid, m_pLines.next()) {
            pl = m_pLines.get();

            int u = pl.ub;
            int ue = pl.ue - u;
            if (0 == ue) {
                continue;
            }

            int w = pl.wb;
            int zs = zbuf + u;
            int ze = zs + ue;

            int dwdu = (pl.we - w) / ue;

            if (check && write) {
                while (zs < ze) {
                    if (w > zb[zs]) {
                        zb[zs] = w;
                        oa = (cb[zs] >> 24) & 0xFF;
                        or = (cb[zs] >> 16) & 0xFF;
                        og = (cb[zs] >> 8) & 0xFF;
                        ob = cb[zs] & 0xFF;
                        // Each channel moves toward the face color by alpha/256 of the gap: alpha
                        // 64, or 100, r 200 gives 100 + (64 * 100 >> 8) = 125. Stored alpha moves
                        // toward alpha the same way.
                        or += ((alpha * (r - or)) >> 8);
                        og += ((alpha * (g - og)) >> 8);
                        ob += ((alpha * (b - ob)) >> 8);
                        oa += ((alpha * (alpha - oa)) >> 8);
                        cb[zs] = (oa << 24) | (or << 16) | (og << 8) | (ob);
                    }
                    zs++;
                    w += dwdu;
                }
            }
            else {
                while (zs < ze) {
                    if (check) {
                        if (w > zb[zs]) {
                            if (write) {
                                zb[zs] = w;
                            }
                            oa = (cb[zs] >> 24) & 0xFF;
                            or = (cb[zs] >> 16) & 0xFF;
                            og = (cb[zs] >> 8) & 0xFF;
                            ob = cb[zs] & 0xFF;
                            or += ((alpha * (r - or)) >> 8);
                            og += ((alpha * (g - og)) >> 8);
                            ob += ((alpha * (b - ob)) >> 8);
                            oa += ((alpha * (alpha - oa)) >> 8);
                            cb[zs] = (oa << 24) | (or << 16) | (og << 8) | (ob);
                        }
                    }
                    else {
                        if (write) {
                            zb[zs] = w;
                        }
                        oa = (cb[zs] >> 24) & 0xFF;
                        or = (cb[zs] >> 16) & 0xFF;
                        og = (cb[zs] >> 8) & 0xFF;
                        ob = cb[zs] & 0xFF;
                        or += ((alpha * (r - or)) >> 8);
                        og += ((alpha * (g - og)) >> 8);
                        ob += ((alpha * (b - ob)) >> 8);
                        oa += ((alpha * (alpha - oa)) >> 8);
                        cb[zs] = (oa << 24) | (or << 16) | (og << 8) | (ob);
                    }
                    zs++;
                    w += dwdu;
                }
            }
        }
    }

    /**
     * Per-vertex color fill blended like drawPFA, with the interpolated color as source.
     */
    private static void drawPVA(Polygon poly, ScanLines m_pLines, int[] cb, int[] zb, int z_mode, byte a, int hei, int wid) {
        int alpha = a & 0xFF;
        boolean check = (z_mode & (Raster.Z_MODE_CHECK_Z)) > 0;
        boolean write = (z_mode & (Raster.Z_MODE_WRITE_Z)) > 0;

        if (poly.nCnt == 0) {
            return;
        }

        int zbuf = (hei - poly.vBeg - 2) * wid;

        m_pLines.head();
        ScanLines.Scanline pl;
        int oa, or, og, ob;
        for (int v = poly.vBeg, i = 0; i < poly.nCnt; i++, v++, zbuf -= wid, m_pLines.next()) {
            pl = m_pLines.get();

            int u = pl.ub;
            int ue = pl.ue - u;
            if (0 == ue) {
                continue;
            }

            int w = pl.wb;
            int zs = zbuf + u;
            int ze = zs + ue;

            int dwdu = (pl.we - w) / ue;
            int r = pl.cbr & 0xFF;
            int g = pl.cbg & 0xFF;
            int b = pl.cbb & 0xFF;
            int dr = (pl.cer & 0xFF) - r;
            int dg = (pl.ceg & 0xFF) - g;
            int db = (pl.ceb & 0xFF) - b;

            r <<= 16;
            g <<= 16;
            b <<= 16;
            dr = (dr << 16) / ue;
            dg = (dg << 16) / ue;
            db = (db << 16) / ue;

            if (check && write) {
                while (zs < ze) {
                    if (w > zb[zs]) {
                        zb[zs] = w;
                        oa = (cb[zs] >> 24) & 0xFF;
                        or = (cb[zs] >> 16) & 0xFF;
                        og = (cb[zs] >> 8) & 0xFF;
                        ob = cb[zs] & 0xFF;
                        // Integer parts of the fixed-point channels, 0 to 255, are the blend
                        // source.
                        int pr = r >> 16;
                        int pg = g >> 16;
                        int pb = b >> 16;
                        or += ((alpha * (pr - or)) >> 8);
                        og += ((alpha * (pg - og)) >> 8);
                        ob += ((alpha * (pb - ob)) >> 8);
                        oa += ((alpha * (alpha - oa)) >> 8);
                        cb[zs] = (oa << 24) | (or << 16) | (og << 8) | (ob);
                    }
                    zs++;
                    w += dwdu;
                    r += dr;
                    g += dg;
                    b += db;
                }
            }
            else {
                while (zs < ze) {
                    if (check) {
                        if (w > zb[zs]) {
                            if (write) {
                                zb[zs] = w;
                            }
                            oa = (cb[zs] >> 24) & 0xFF;
                            or = (cb[zs] >> 16) & 0xFF;
                            og = (cb[zs] >> 8) & 0xFF;
                            ob = cb[zs] & 0xFF;
                            int pr = r >> 16;
                            int pg = g >> 16;
                            int pb = b >> 16;
                            or += ((alpha * (pr - or)) >> 8);
                            og += ((alpha * (pg - og)) >> 8);
                            ob += ((alpha * (pb - ob)) >> 8);
                            oa += ((alpha * (alpha - oa)) >> 8);
                            cb[zs] = (oa << 24) | (or << 16) | (og << 8) | (ob);
                        }
                    }
                    else {
                        if (write) {
                            zb[zs] = w;
                        }
                        oa = (cb[zs] >> 24) & 0xFF;
                        or = (cb[zs] >> 16) & 0xFF;
                        og = (cb[zs] >> 8) & 0xFF;
                        ob = cb[zs] & 0xFF;
                        int pr = r >> 16;
                        int pg = g >> 16;
                        int pb = b >> 16;
                        or += ((alpha * (pr - or)) >> 8);
                        og += ((alpha * (pg - og)) >> 8);
                        ob += ((alpha * (pb - ob)) >> 8);
                        oa += ((alpha * (alpha - oa)) >> 8);
                        cb[zs] = (oa << 24) | (or << 16) | (og << 8) | (ob);
                    }
                    zs++;
                    w += dwdu;
                    r += dr;
                    g += dg;
                    b += db;
                }
            }
        }
    }

    /**
     * Depth-only fill used when color output is off; with depth writes off nothing can change, so
     * it returns at once.
     */
    private static void drawZ(Polygon poly, ScanLines m_pLines, int[] zb, int z_mode, int hei, int wid) {
        boolean check = (z_mode & (Raster.Z_MODE_CHECK_Z)) > 0;
        boolean write = (z_mode & (Raster.Z_MODE_WRITE_Z)) > 0;

        if (!write) {
            return;
        }

        if (poly.nCnt == 0) {
            return;
        }

        int deltabuf = (hei - poly.vBeg - 2) * wid;
        int zbuf = deltabuf;

        m_pLines.head();
        ScanLines.Scanline pl;
        for (int v = poly.vBeg, i = 0; i < poly.nCnt; i++, v++, zbuf -= wid, m_pLines.next()) {
            pl = m_pLines.get();

            int u = pl.ub;
            int ue = pl.ue - u;
            if (0 == ue) {
                continue;
            }

            int w = pl.wb;
            int zbf = zbuf + u;
            int dwdu = (pl.we - w) / ue;

            // u is reused here as the pixel counter within the span.
            u = 0;
            // With the test only a larger w replaces the stored depth; without it the span
            // overwrites depth unconditionally.
            if (check) {
                while (u < ue) {
                    if (w > zb[zbf]) {
                        zb[zbf] = w;
                    }
                    zbf++;
                    u++;
                    w += dwdu;
                }
            }
            else {
                while (u < ue) {
                    zb[zbf] = w;
                    zbf++;
                    u++;
                    w += dwdu;
                }
            }
        }
    }
}
