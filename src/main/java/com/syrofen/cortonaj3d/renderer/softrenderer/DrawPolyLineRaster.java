/*
 * Rasterizes a polyline into a 32-bit color buffer and an int depth buffer that share one wid×hei
 * layout, one segment per pair of adjacent points. drawPolyline reads z_mode and the alpha byte
 * and hands each segment to one of five stepping routines: depth only, flat color, per-vertex
 * color, and the two color kinds blended through DrawPointRaster.blend. uvw holds 16.16
 * fixed-point triples (u column, v row, w depth) per point. rgb holds either one color or one byte
 * triple per point in the same order. Each routine walks its segment along the major axis, one
 * pixel per integer row or column, stepping depth and color by fixed-point increments. v is
 * flipped so that row 0 maps to the last buffer row.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

/**
 * Only static routines and no fields, so the buffers passed in are the only state shared between
 * calls.
 */
public class DrawPolyLineRaster {
  /**
   * Draws size-1 segments, from point i to point i+1, so 4 points give 3 segments and the last
   * point is never joined back to the first. An alpha of -1, which is 255 as an unsigned byte,
   * selects the unblended writers; any other value goes through blending.
   */
  public static void drawPolyline(int size, int[] uvw, byte[] rgb, boolean perVertex, byte alpha, int[] cb, int[] zb, int z_mode, int hei, int wid){
    if (size < 2){             // too litte points to draw
      return;
    }
    // Segment i reads uvw at 3*i and 3*(i+1), so uvw must hold at least 3*size ints.
    for (int i = 0; (i + 1) < size; i++) {
      // Without the color-write bit only depth is updated; neither cb nor rgb is read on this
      // path.
      if ((z_mode & Raster.Z_MODE_WRITE_COLOR)==0) {
        drawZ(i, i + 1, uvw, zb, z_mode, hei, wid);
        continue;
      }

      if (alpha == -1) {
        if (perVertex) {
          drawPV(i, i + 1, uvw, rgb, cb, zb, z_mode, hei, wid);
        } else {
          drawPF(i, i + 1, uvw, rgb, cb, zb, z_mode, hei, wid);
        }
      } else {
        if (perVertex) {
          drawPVA(i, i + 1, uvw, rgb, cb, zb, z_mode, hei, wid, alpha);
        } else {
          drawPFA(i, i + 1, uvw, rgb, cb, zb, z_mode, hei, wid, alpha);
        }
      }
    }
  }

  private static void drawPF(int p0, int p1, int[] uvw, byte[] rgb, int[] cb, int[] zb, int z_mode, int hei, int wid) {
    final boolean check, write;
    {
      // The check bit makes a pixel win only when its w beats the stored depth; the write bit
      // controls storing w.
      check = (z_mode & Raster.Z_MODE_CHECK_Z)>0;
      write = (z_mode & Raster.Z_MODE_WRITE_Z)>0;
    }
    // Masks undo the sign extension of Java bytes: rgb[0] = (byte)0xC8 is -56, shifted gives
    // 0xFFC80000, and the mask leaves 0x00C80000. & binds tighter than |, so each term is masked
    // before the ORs.
    final int uColor = 0xff000000
        |(rgb[0] << 16) & 0x00ff0000
        |(rgb[1] <<  8) & 0x0000ff00
        |(rgb[2])       & 0x000000ff;

    // With the depth-write bit clear the routine returns before plotting anything, color included.
    if (write == false) return;

    // Compares the raw fixed-point spans to pick the major axis: a larger row span is stepped one
    // row at a time, otherwise one column at a time.
    if (Math.abs(uvw[p1 * 3 + 1] - uvw[p0 * 3 + 1]) > Math.abs(uvw[p1 * 3] - uvw[p0 * 3])) {  // v_изменения > u_изменения (начало новой строки)
      // < переключаем точки >
      if (uvw[p0 * 3 + 1] > uvw[p1 * 3 + 1]) {
        // After the swap p0 has the smaller v, so rows are walked upward and dv is never negative.
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      // u and w stay in 16.16; only v is turned into integer rows.
      int u = uvw[p], w = uvw[p + 2];
      // The arithmetic shift floors, so negative coordinates round down too: -0x8000 (-0.5)
      // becomes row -1.
      int vbeg = (uvw[p + 1]) >> 16, vend = (uvw[pp + 1]) >> 16;
      final int dv = vend-vbeg;
      // A segment starting and ending in one row plots nothing, and returning here keeps the
      // divisions below from dividing by zero.
      if (dv == 0) return;
      // Per-row increments stay in 16.16: u from 0xA0000 (10.0) to 0xE0000 (14.0) over rows 2 to 6
      // gives dv 4 and dudv 0x10000, one column per row.
      final int dudv = (uvw[pp] - u) / dv, dwdv = (uvw[pp + 2] - w) / dv;
      // Row offset with v flipped: with hei 100 and wid 200, vbeg 2 starts at index 19400. There
      // is no clipping, so every plotted pixel must lie inside both buffers or the array access
      // throws.
      int zbuf = (hei - vbeg - 1) * wid;

      int v = vbeg;
      // Adding half a pixel makes the later shift round to the nearest column: 10.6 (0xA9999)
      // becomes 0xB1999, column 11.
      u += 0x08000;

      // Обход по строкам
      if(check&write){
        // The loop stops before vend, so the row of the upper end point is not plotted.
        while (v < vend) {
          // Rounded integer column added to the current row offset.
          p = zbuf + (u >> 16);
          // A strictly greater w wins; on equal depth the stored pixel is kept.
          if (w > zb[p]) {
            zb[p] = w;
            cb[p] = uColor;
          }
          // A higher v maps to the previous buffer row, hence the subtraction of wid.
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
        }
      } else {
        while (v < vend) {
          p = zbuf + (u >> 16);
          if(check){
            if (w > zb[p]) {
              if(write)
                zb[p] = w;
              cb[p] = uColor;
            }
          } else {
            if(write)
              zb[p] = w;
            cb[p] = uColor;
          }
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
        }
      }

    }
    else {                    // u_изменения > v_изменения (гарантирует хотя бы по одной точке на строку)
      // < переключаем точки >
      if (uvw[p0 * 3] > uvw[p1 * 3]) {
        // After the swap p0 has the smaller u, so columns are walked left to right.
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int v = uvw[p + 1], w = uvw[p + 2];
      int ubeg = (uvw[p]) >> 16, uend = (uvw[pp]) >> 16;
      final int du = uend - ubeg;
      // A segment inside one column plots nothing; this also guards the divisions.
      if (du == 0) return;
      final int dvdu = (uvw[pp + 1] - v) / du, dwdu = (uvw[pp + 2] - w) / du;
      // From here p is the integer column counter, not a uvw index.
      p = ubeg;
      // Half a pixel added so that v>>16 rounds to the nearest row.
      v += 0x08000;
      int vRow  = v>>16;
      // Start cell: column ubeg in the flipped row of the rounded start v.
      int zbuf = (hei-vRow-1)*wid + ubeg;

      // A rising v means a lower buffer index, so the row step is -wid; a falling or zero slope
      // uses +wid, which is applied only when the row actually changes.
      int dir = (dvdu>0) ? -wid : wid;
      // Обход по строкам
      if(check&write){
        while (p < uend) {
          if (w > zb[zbuf]) {
            zb[zbuf] = w;
            cb[zbuf] = uColor;
          }
          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          // Each column moves one cell right; when the rounded v enters another integer row, the
          // index also moves one row in the slope's direction.
          if(vRow!=(v>>16)){
            vRow=v>>16;
            zbuf+=dir;
          }
        }
      } else {
        while (p < uend) {
          if (check) {
            if (w > zb[zbuf]) {
              if(write)
                zb[zbuf] = w;
              cb[zbuf] = uColor;
            }
          } else {
            if(write)
             zb[zbuf] = w;
            cb[zbuf] = uColor;
          }

          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          if(vRow!=(v>>16)){
            vRow=v>>16;
            zbuf+=dir;
          }
        }
      }
    }
  }

  /**
   * Same stepping as drawPF, but the color is interpolated between the two endpoints' rgb triples,
   * which sit at the same scaled index as their uvw triples.
   */
  private static void drawPV(int p0, int p1, int[] uvw, byte[] rgb, int[] cb, int[] zb, int z_mode, int hei, int wid) {
    final boolean check, write;
    {
      check = (z_mode & Raster.Z_MODE_CHECK_Z)>0;
      write = (z_mode & Raster.Z_MODE_WRITE_Z)>0;
    }

    if (write == false) return;

    if (Math.abs(uvw[p1 * 3 + 1] - uvw[p0 * 3 + 1]) > Math.abs(uvw[p1 * 3] - uvw[p0 * 3])) {
      // < переключаем точки >
      if (uvw[p0 * 3 + 1] > uvw[p1 * 3 + 1]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int u = uvw[p], w = uvw[p + 2];
      int vbeg = (uvw[p + 1]) >> 16, vend = (uvw[pp + 1]) >> 16;
      final int dv = vend-vbeg;
      if (dv==0) return;
      final int dudv = (uvw[pp] - u) / dv, dwdv = (uvw[pp + 2] - w) / dv;
      int zbuf = (hei - vbeg - 1) * wid;
      int v = vbeg;
      u += 0x08000;

      // Channels are read as unsigned bytes from the point left first after the swap, so the
      // gradient runs from the lower row to the higher one.
      int r = rgb[p] & 0xff, dr=(rgb[pp]&0xff)-r;
      int g = rgb[p+1] & 0xff, dg=(rgb[pp+1]&0xff)-g;
      int b = rgb[p+2] & 0xff, db=(rgb[pp+2]&0xff)-b;
      // Each channel becomes 8.16 fixed point: red going from 0 to 255 over 5 rows steps by
      // (255<<16)/5 = 0x330000, 51 per row.
      r<<=16; g<<=16; b<<=16;
      // Divided by the row count, so the color would reach the end value at vend, the row that is
      // not plotted.
      dr=(dr<<16)/dv;
      dg=(dg<<16)/dv;
      db=(db<<16)/dv;

      // Обход по строкам
      if (check & write) {
        while (v < vend) {
          p = zbuf + (u >> 16);
          if (w > zb[p]) {
            zb[p] = w;
            // Each channel's integer part lands in its byte: g at 0x00A08000 (160.5) shifted right
            // by 8 gives 0xA080, which masks to 0xA000.
            cb[p] = ((255<<24)|((r&0x00ff0000) | ((g>>8)&0x0000ff00) | ((b>>16)&0x000000ff)));
          }
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
          r+=dr;
          g+=dg;
          b+=db;
        }
      } else {
        while (v < vend) {
          p = zbuf + (u >> 16);
          if (check) {
           if (w > zb[p]) {
             if(write)
               zb[p] = w;
             cb[p] = ((255 << 24) | ((r & 0x00ff0000) | ((g >> 8) & 0x0000ff00) | ((b >> 16) & 0x000000ff)));
           }
          } else {
            if(write)
              zb[p] = w;
            cb[p] = ((255<<24)|((r&0x00ff0000) | ((g>>8)&0x0000ff00) | ((b>>16)& 0x000000ff)));
          }
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
          r+=dr;
          g+=dg;
          b+=db;
        }
      }
    } else {  // u_изменения > v_изменения
      // < переключаем точки >
      if (uvw[p0 * 3] > uvw[p1 * 3]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int ubeg = (uvw[p]) >> 16, uend = (uvw[pp]) >> 16;
      final int du = uend - ubeg;
      if(du==0) return;

      int v = uvw[p + 1], w = uvw[p + 2];
      final int dvdu = (uvw[pp + 1] - v) / du, dwdu = (uvw[pp + 2] - w) / du;
      p = ubeg;
      v += 0x08000;

      int vRow = v >> 16;
      int zbuf = (hei - vRow - 1) * wid + ubeg;
      int dir = (dvdu>0) ? -wid : wid;

      // p0 already holds the scaled index of the first point
      int r = rgb[p0] & 0xff, dr=(rgb[pp]&0xff)-r;
      int g = rgb[p0+1] & 0xff, dg=(rgb[pp+1]&0xff)-g;
      int b = rgb[p0+2] & 0xff, db=(rgb[pp+2]&0xff)-b;
      r<<=16; g<<=16; b<<=16;
      // In this branch the color steps once per column, not once per row.
      dr=(dr<<16)/du;
      dg=(dg<<16)/du;
      db=(db<<16)/du;

      // Обход по строкам
      if(check&write){
        while (p < uend) {
          if (w > zb[zbuf]) {
            zb[zbuf] = w;
            cb[zbuf] = ((255<<24)|((r&0x00ff0000) | ((g>>8)&0x0000ff00) | ((b>>16)&0x000000ff)));
          }
          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          if (vRow != (v >> 16)) {
            vRow = v >> 16;
            zbuf += dir;
          }
          // Color advances every column, whether or not the row changed.
          r+=dr;
          g+=dg;
          b+=db;
        }
      } else {
        while (p < uend) {
          if (check) {
            if (w > zb[zbuf]) {
              if (write)
                zb[zbuf] = w;
              cb[zbuf] = ((255 << 24) | ((r & 0x00ff0000) | ((g >> 8) & 0x0000ff00) | ((b >> 16) & 0x000000ff)));
            }
          } else {
            if (write)
              zb[zbuf] = w;
            cb[zbuf] = ((255 << 24) | ((r & 0x00ff0000) | ((g >> 8) & 0x0000ff00) | ((b >> 16) & 0x000000ff)));
          }
          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          if (vRow != (v >> 16)) {
            vRow = v >> 16;
            zbuf += dir;
          }
          r+=dr;
          g+=dg;
          b+=db;
        }
      }
    }
  }

  /**
   * Flat-color segment whose pixels are mixed into the current cb value through
   * DrawPointRaster.blend with the unsigned alpha. The stepping is the same as in drawPF.
   */
  private static void drawPFA(int p0, int p1, int[] uvw, byte[] rgb, int[] cb, int[] zb, int z_mode, int hei, int wid, byte alphaByte) {
    // Masking gives 0–255, so (byte)0x80 becomes 128 rather than -128.
    int alpha = alphaByte & 0xff;
    final boolean check, write;
    {
      check = (z_mode & Raster.Z_MODE_CHECK_Z)>0;
      write = (z_mode & Raster.Z_MODE_WRITE_Z)>0;
    }
    if (write == false) return;
    // Only the first rgb triple is read, as in drawPF.
    final int r = rgb[0] & 0xff,
              g = rgb[1] & 0xff,
              b = rgb[2] & 0xff;

    if (Math.abs(uvw[p1 * 3 + 1] - uvw[p0 * 3 + 1]) > Math.abs(uvw[p1 * 3] - uvw[p0 * 3])) {
      // < переключаем точки >
      if (uvw[p0 * 3 + 1] > uvw[p1 * 3 + 1]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int u = uvw[p], w = uvw[p + 2];
      int vbeg = (uvw[p + 1]) >> 16, vend = (uvw[pp + 1]) >> 16;
      final int dv = vend-vbeg;
      if (dv == 0) return;
      final int dudv = (uvw[pp] - u) / dv, dwdv = (uvw[pp + 2] - w) / dv;
      int zbuf = (hei - vbeg - 1) * wid;
      int v = vbeg;
      u += 0x08000;

      // Обход по строкам
      if (check & write) {
        while (v < vend) {
          p = zbuf+(u>>16);
          if(w > zb[p]){
            zb[p] = w;
            // blend reads the current cb value, so the result depends on what was drawn at that
            // pixel earlier.
            cb[p] = DrawPointRaster.blend(cb[p], alpha, r, g, b);
          }
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
        }
      } else {
        while (v < vend) {
          p = zbuf+(u>>16);
          if (check) {
            if (w > zb[p]) {
              if (write)
                zb[p] = w;
              cb[p] = DrawPointRaster.blend(cb[p], alpha, r, g, b);
            }
          } else {
            if (write)
              zb[p] = w;
            cb[p] = DrawPointRaster.blend(cb[p], alpha, r, g, b);
          }
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
        }
      }
    }
    else { // u_изменения > v_изменения
      // < переключаем точки >
      if (uvw[p0 * 3] > uvw[p1 * 3]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int v = uvw[p + 1], w = uvw[p + 2];
      int ubeg = (uvw[p]) >> 16, uend = (uvw[pp]) >> 16;
      final int du = uend - ubeg;
      if (du == 0) return;
      final int dvdu = (uvw[pp + 1] - v) / du, dwdu = (uvw[pp + 2] - w) / du;
      p = ubeg;
      v += 0x08000;
      int vRow  = v>>16;
      int zbuf = (hei-vRow-1)*wid + ubeg;
      int dir = (dvdu>0) ? -wid : wid;
      // Обход по строкам
      if (check & write) {
        while (p < uend) {
          if (w > zb[zbuf]) {
            zb[zbuf] = w;
            cb[zbuf] = DrawPointRaster.blend(cb[zbuf], alpha, r, g, b);
          }
          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          if(vRow!=(v>>16)){
            vRow=v>>16;
            zbuf+=dir;
          }
        }
      } else {
        while (p < uend) {
          if(check){
            if (w > zb[zbuf]) {
              if(write)
                zb[zbuf] = w;
              cb[zbuf] = DrawPointRaster.blend(cb[zbuf], alpha, r, g, b);
            }
          } else {
            if(write)
              zb[zbuf] = w;
            cb[zbuf] = DrawPointRaster.blend(cb[zbuf], alpha, r, g, b);
          }

          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          if (vRow != (v >> 16)) {
            vRow = v >> 16;
            zbuf += dir;
          }
        }
      }
    }
  }

  /**
   * Per-vertex color stepped as in drawPV and mixed in as in drawPFA; channels stay in 16.16 and
   * only their integer parts reach blend.
   */
  private static void drawPVA(int p0, int p1, int[] uvw, byte[] rgb, int[] cb, int[] zb, int z_mode, int hei, int wid, byte alphaByte){
    int alpha = alphaByte&0xff;
    final boolean check, write;
    {
      check = (z_mode & Raster.Z_MODE_CHECK_Z)>0;
      write = (z_mode & Raster.Z_MODE_WRITE_Z)>0;
    }

    if (write == false) return;

    if (Math.abs(uvw[p1 * 3 + 1] - uvw[p0 * 3 + 1]) > Math.abs(uvw[p1 * 3] - uvw[p0 * 3])) {
      // < переключаем точки >
      if (uvw[p0 * 3 + 1] > uvw[p1 * 3 + 1]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int u = uvw[p], w = uvw[p + 2];
      int vbeg = (uvw[p + 1]) >> 16, vend = (uvw[pp + 1]) >> 16;
      final int dv = vend-vbeg;
      if (dv == 0) return;
      final int dudv = (uvw[pp] - u) / dv, dwdv = (uvw[pp + 2] - w) / dv;
      int zbuf = (hei - vbeg - 1) * wid;
      int v = vbeg;
      u += 0x08000;

      // rgb is indexed by the scaled point index, so it needs three bytes per point here.
      int r = rgb[p] & 0xff, dr=(rgb[pp]&0xff)-r;
      int g = rgb[p+1] & 0xff, dg=(rgb[pp+1]&0xff)-g;
      int b = rgb[p+2] & 0xff, db=(rgb[pp+2]&0xff)-b;
      r<<=16; g<<=16; b<<=16;
      dr=(dr<<16)/dv;
      dg=(dg<<16)/dv;
      db=(db<<16)/dv;

      // Обход по строкам
      if (check & write) {
        while (v < vend) {
          p = zbuf+(u>>16);         // расчитываем увелич адрес
          if(w > zb[p]){
            zb[p] = w;

            // Integer part of each interpolated channel: 0x00A08000 gives 160.
            final int pr=r>>16,
                      pg=g>>16,
                      pb=b>>16;

            cb[p] = DrawPointRaster.blend(cb[p], alpha, pr, pg, pb);
          }
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
          r+=dr;
          g+=dg;
          b+=db;
        }
      } else {
        while (v < vend) {
          p = zbuf+(u>>16);         // расчитываем увелич адрес
          if(check){
            if(w > zb[p]){
              if(write)
                zb[p] = w;

              final int pr=r>>16,
                        pg=g>>16,
                        pb=b>>16;

              cb[p] = DrawPointRaster.blend(cb[p], alpha, pr, pg, pb);
            }
          } else {
              if(write)
                zb[p] = w;

              final int pr=r>>16,
                        pg=g>>16,
                        pb=b>>16;

              cb[p] = DrawPointRaster.blend(cb[p], alpha, pr, pg, pb);
          }
          zbuf -= wid;
          u += dudv;
          w += dwdv;
          v++;
          r+=dr;
          g+=dg;
          b+=db;
        }
      }
    } else {  // u_изменения > v_изменения
      // < переключаем точки >
      if (uvw[p0 * 3] > uvw[p1 * 3]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int v = uvw[p + 1], w = uvw[p + 2];
      int ubeg = (uvw[p]) >> 16, uend = (uvw[pp]) >> 16;
      final int du = uend - ubeg;
      if (du == 0) return;
      final int dvdu = (uvw[pp + 1] - v) / du, dwdu = (uvw[pp + 2] - w) / du;
      p = ubeg;
      v += 0x08000;

      int vRow  = v>>16;
      int zbuf = (hei-vRow-1)*wid + ubeg;
      int dir = (dvdu>0) ? -wid : wid;

      // p0 already holds the scaled index of the first point
      int r = rgb[p0] & 0xff, dr=(rgb[pp]&0xff)-r;
      int g = rgb[p0+1] & 0xff, dg=(rgb[pp+1]&0xff)-g;
      int b = rgb[p0+2] & 0xff, db=(rgb[pp+2]&0xff)-b;
      r<<=16; g<<=16; b<<=16;
      // Column-based color steps: a difference of 100 over 4 columns gives (100<<16)/4 = 0x190000,
      // 25 per column.
      dr=(dr<<16)/du;
      dg=(dg<<16)/du;
      db=(db<<16)/du;

      // Обход по строкам
      if(check&write){
        while (p < uend) {
          if (w > zb[zbuf]) {
            zb[zbuf] = w;

            final int pr=r>>16,
                      pg=g>>16,
                      pb=b>>16;

            cb[zbuf] = DrawPointRaster.blend(cb[zbuf], alpha, pr, pg, pb);
          }
          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          if(vRow!=(v>>16)){
            vRow=v>>16;
            zbuf+=dir;
          }
          r+=dr;
          g+=dg;
          b+=db;
        }
      } else {
        while (p < uend) {
          if(check){
            if (w > zb[zbuf]) {
              if(write)
                zb[zbuf] = w;

              final int pr=r>>16,
                        pg=g>>16,
                        pb=b>>16;

              cb[zbuf] = DrawPointRaster.blend(cb[zbuf], alpha, pr, pg, pb);
            }
          } else {
            if(write)
              zb[zbuf] = w;

            final int pr=r>>16,
                      pg=g>>16,
                      pb=b>>16;

            cb[zbuf] = DrawPointRaster.blend(cb[zbuf], alpha, pr, pg, pb);
          }

          zbuf++;
          v += dvdu;
          w += dwdu;
          p++;
          if(vRow!=(v>>16)){
            vRow=v>>16;
            zbuf+=dir;
          }
          r+=dr;
          g+=dg;
          b+=db;
        }
      }
    }
  }

  /**
   * Depth-only form of the same two-branch stepping; cb is not passed in, so only zb changes.
   */
  private static void drawZ(int p0, int p1, int[] uvw, int[] zb, int z_mode, int hei, int wid) {
    final boolean check, write;
    {
      check = (z_mode & Raster.Z_MODE_CHECK_Z)>0;
      write = (z_mode & Raster.Z_MODE_WRITE_Z)>0;
    }

    // Nothing is written when the write bit is clear, even if the check bit is set.
    if (write == false) return;

    if (Math.abs(uvw[p1 * 3 + 1] - uvw[p0 * 3 + 1]) > Math.abs(uvw[p1 * 3] - uvw[p0 * 3])) {  // v_изменения > u_изменения (начало новой строки)
      // < переключаем точки >
      if (uvw[p0 * 3 + 1] > uvw[p1 * 3 + 1]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int u = uvw[p], w = uvw[p + 2];
      int vbeg = (uvw[p + 1]) >> 16, vend = (uvw[pp + 1]) >> 16;
      final int dv = vend-vbeg;
      if (dv == 0) return;
      final int dudv = (uvw[pp] - u) / dv, dwdv = (uvw[pp + 2] - w) / dv;
      int zbuf = (hei - vbeg - 1) * wid;

      int v = vbeg;
      u += 0x08000;

      // Обход по строкам
      while (v < vend) {
        p = zbuf + (u >> 16);
        if(check){
          // With checking on, only a greater w replaces the stored depth; with it off, every
          // plotted cell is overwritten.
          if(w > zb[p])
            zb[p] = w;
        } else
          zb[p] = w;
        zbuf -= wid;
        u += dudv;
        w += dwdv;
        v++;
      }
    }
    else {                    // u_изменения > v_изменения (гарантирует хотя бы по одной точке на строку)
      // < переключаем точки >
      if (uvw[p0 * 3] > uvw[p1 * 3]) {
        int tmp = p0;
        p0 = p1; p1 = tmp;
      }

      int p = (p0 *= 3),
          pp= (p1 *= 3);
      int v = uvw[p + 1], w = uvw[p + 2];
      int ubeg = (uvw[p]) >> 16, uend = (uvw[pp]) >> 16;
      final int du = uend - ubeg;
      if (du == 0) return;
      final int dvdu = (uvw[pp + 1] - v) / du, dwdu = (uvw[pp + 2] - w) / du;
      p = ubeg;
      v += 0x08000;
      int vRow  = v>>16;
      int zbuf = (hei-vRow-1)*wid + ubeg;

      // Same row-direction rule as the color routines: an increasing v moves toward index 0.
      int dir = (dvdu>0) ? -wid : wid;
      // Обход по строкам
      while (p < uend) {
        if(check) {
          if (w > zb[zbuf])
            zb[zbuf] = w;
        } else
          zb[zbuf] = w;
        zbuf++;
        v += dvdu;
        w += dwdu;
        p++;
        // The rounded v crossing an integer boundary triggers the row change, so the path shifts
        // by one buffer row at a time.
        if(vRow!=(v>>16)){
          vRow=v>>16;
          zbuf+=dir;
        }
      }
    }
  }
}
