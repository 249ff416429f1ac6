/*
 * Turns one polygon's outline into per-row span ends in a ScanLines buffer. An init method keeps
 * the caller's vertex array (three ints per vertex: x and y in 16.16 fixed point, then depth) and
 * per-vertex colour bytes, and sets the shading type. ScanPoly then finds the top and bottom
 * vertices, walks the two vertex chains between them, and has an Edge method write each edge's
 * rows as the begin or end side of the entries. The Edge methods share the ScanLines cursor: calls
 * on one side continue from the row where the last one stopped, and head() rewinds it before the
 * other side is written.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.util.DivTab;

public class Polygon
{
	/**
	 * Shading types stored in m_type; 0, set by clear, makes ScanPoly return false. The COLOR
	 * types interpolate per-vertex colour along edges, while the MONO types write only x and
	 * depth.
	 */
	public static final int POLY_COLOR		= 1; //gouraud
	public static final int POLY_COLOR_TEX	= 2; //gouraud
	public static final int POLY_MONO		= 3;
	public static final int POLY_MONO_TEX	= 4;

	private   int		m_type;
	private  int 			count;
	/**
	 * Vertex i starts at offset i*3: x and y as 16.16, then depth.
	 */
	private  int[] 			m_uvw;
	/**
	 * Three bytes per vertex, read at the same i*3 offset as m_uvw; the _TEX types add a second
	 * set in m_rgbA with the same layout.
	 */
	private  byte[] 		m_rgb;
	private  byte[] 		m_rgbA;
	private  byte	 		m_alpha;
	/**
	 * Set by ScanPoly: first pixel row, the row after the last one, and their difference.
	 */
	public   int 			vBeg, vEnd, nCnt;
	
	public void Polygon()
	{
		clear();
	}

	public void clear()
	{
		m_type = 0;
	}

	/**
	 * Keeps the given arrays by reference, so later changes to them show in the next ScanPoly
	 * call; myuvw needs 3*vCount ints and myrgb 3*vCount bytes.
	 */
	final public  void initColor(int vCount, int[] myuvw, byte[] myrgb)
	{
		m_type = POLY_COLOR;
		m_uvw = myuvw;
		m_rgb = myrgb;
		count = vCount;
	}

	final public void initColorTex(int vCount, int[] myuvw, byte[] myrgb, byte[] myrgbA)
	{
		m_type = POLY_COLOR_TEX;
		m_uvw = myuvw;
		m_rgb = myrgb;
		m_rgbA = myrgbA;
		count = vCount;
	}
	
	/**
	 * m_rgb is still needed for mono types, since getFaceColor reads its first three bytes.
	 */
	final public void initMono(int vCount, int[] myuvw, byte[] myrgb)
	{
		m_type = POLY_MONO;
		m_uvw = myuvw;
		m_rgb = myrgb;
		count = vCount;
	}

	final public void initMonoTex(int vCount, int[] myuvw, byte[] myrgb, byte[] myrgbA)
	{
		m_type = POLY_MONO_TEX;
		m_uvw = myuvw;
		m_rgb = myrgb;
		m_rgbA = myrgbA;
		count = vCount;
	}

	final public int getType()
	{
		return m_type;
	}
	
	final public void setTexture(Object DummyTexture)
	{
	}

	final public void setAlpha(byte alpha)
	{
		m_alpha = alpha;
	}

	final public byte getAlpha()
	{
		return m_alpha;
	}

	/**
	 * Packs the first vertex's colour into an opaque ARGB int; the & 0xff masks keep signed bytes
	 * from sign-extending, so bytes 0x80, 0x10, 0xFF give 0xFF8010FF.
	 */
	final public int getFaceColor()
	{
		return 0xff000000
			  | (m_rgb[0] & 0xff) << 16
			  | (m_rgb[1] & 0xff) << 8
			  | (m_rgb[2] & 0xff) ;
	}


	/**
	 * Fills pl with one entry per row from vBeg up to vEnd and returns true; returns false for a
	 * cleared polygon, one covering no row, or one whose first two edges have nearly equal slopes.
	 */
	final public boolean ScanPoly(ScanLines pl)
	{
		int iL, iR, iTop=0, iBot=0;
		boolean bL, bR;
		int Top, Bot;

		nCnt = 0;
		pl.head();
		if(m_type == 0) return false;

		// Top and Bot start at vertex 0's y; offsets 1, 4 and 7 hold the y of vertices 0, 1 and 2.
		Bot = Top = m_uvw[1];

		if (count == 3)
		{
			 int iMid=0; 
			 int Mid=0;

			   // Orders the three vertices by y into iTop, iMid and iBot; iTop and iBot keep 0
			   // where vertex 0 takes that place.
			   if (m_uvw[1] < m_uvw[7])
			   {
				   if (m_uvw[4] > m_uvw[7])
				   {
					   iBot = 1; iMid = 2;
					   Bot = m_uvw[4];
					   Mid = m_uvw[7];
				   }
				   else
				   {
					   iBot = 2;
					   Bot = m_uvw[7];

					   if (m_uvw[4] < m_uvw[1])
					   {
						   iTop = 1; iMid = 0;
						   Top = m_uvw[4];
						   Mid = m_uvw[1];
					   }
					   else
					   {
						   iMid = 1;
						   Mid = m_uvw[4];
					   }
				   }
			   }
			   else if (m_uvw[4] > m_uvw[1])
			   {
				   iBot = 1; iTop = 2; iMid = 0;
				   Bot = m_uvw[4];
				   Top = m_uvw[7];
				   Mid = m_uvw[1];
			   }
			   else if (m_uvw[4] < m_uvw[7])
			   {
				   iTop = 1; iMid = 2;
				   Top = m_uvw[4];
				   Mid = m_uvw[7];
			   }
			   else
			   {
				   iTop = 2; iMid = 1;
				   Top = m_uvw[7];
				   Mid = m_uvw[4];
			   }

			   // bL: the middle vertex lies left of the top one in x; bR: the bottom one does.
			   bL = (m_uvw[iMid * 3] - m_uvw[iTop * 3]) < 0;
			   bR = (m_uvw[iBot * 3] - m_uvw[iTop * 3]) < 0;

			   // With both on the same side, these signs can't tell which side holds the long
			   // edge, so the triangle drops to the general slope test below, reusing the iTop,
			   // iBot, Top and Bot found here.
			   if (bL == bR) {/*Double Edge*/}
			   else
			   {
				   // Get pure Top
				   // Get Bot & Mid
				   vBeg = Top;
				   // Rounds 16.16 y to the nearest row, e.g. 0x24000 (2.25) gives row 2; the Edge
				   // methods round the same way, so their rows line up with vBeg and vEnd.
				   vBeg += 0x08000;
				   vBeg >>= 16;

				   vEnd = Bot;
				   vEnd += 0x08000;
				   vEnd >>= 16;

				   nCnt = vEnd - vBeg;
				   if (nCnt == 0) return false;

				   //---- Draw Upper ------------
				   if (bL)
				   {
					   switch (m_type)
					   {
					   case POLY_COLOR:
						   EdgeColorM(iTop, iMid, pl, true);
						   EdgeColorM(iMid, iBot, pl, true);
							pl.head();
						   EdgeColorM(iTop, iBot, pl, false);
						   break;

					   case POLY_COLOR_TEX:
						   EdgeColorMA(iTop, iMid, pl, true);
						   EdgeColorMA(iMid, iBot, pl, true);
							pl.head();
						   EdgeColorMA(iTop, iBot, pl, false);
						   break;

					   default:
						   EdgeMono(iTop, iMid, pl, true);
						   EdgeMono(iMid, iBot, pl, true);
							pl.head();
						   EdgeMono(iTop, iBot, pl, false);
						   break;
					   }
				   }
				   else
				   {
					   switch (m_type)
					   {
						   case POLY_COLOR:
							   EdgeColorM(iTop, iMid, pl, false);
							   EdgeColorM(iMid, iBot, pl, false);
								pl.head();
							   EdgeColorM(iTop, iBot, pl, true);
							   break;

						   case POLY_COLOR_TEX:
							   EdgeColorMA(iTop, iMid, pl, false);
							   EdgeColorMA(iMid, iBot, pl, false);
								pl.head();
							   EdgeColorMA(iTop, iBot, pl, true);
							   break;

						   default:
							   EdgeMono(iTop, iMid, pl, false);
							   EdgeMono(iMid, iBot, pl, false);
								pl.head();
							   EdgeMono(iTop, iBot, pl, true);
							   break;
					   }
				   }

				   return true;
			   }
		}
		else
		{
			// Finds least and greatest y; strict comparisons let the first vertex found win a tie.
			for (int i = 1; i < count; i++)
			{
				if (m_uvw[i * 3 + 1] < Top)
				{
					iTop = i;
					Top = m_uvw[i * 3 + 1];
				}
				else if (m_uvw[i * 3 + 1] > Bot)
				{
					iBot = i;
					Bot = m_uvw[i * 3 + 1];
				}
			}
		}

		// Get pure Top
		// Get Bot & Mid
		vBeg = Top;
		vBeg += 0x08000;
		vBeg >>= 16;

		vEnd = Bot;
		vEnd += 0x08000;
		vEnd >>= 16;

		nCnt = vEnd - vBeg;
		if (nCnt == 0) return false;

		//---- Draw Upper ------------
		iL = iR = iTop;
		bL = true;
		bR = false;

		// first polygon Edge
		int u0, u1, v0, v1;
		int tgL = 0, tgR = 0;
		int deltaU, deltaV;

		u0 = m_uvw[iTop * 3];
		v0 = m_uvw[iTop * 3 + 1];

		while (iL != iBot)
		{
			if (--iL < 0) iL = count - 1;

			u1 = m_uvw[iL * 3];
			v1 = m_uvw[iL * 3 + 1];
			deltaU = u1 - u0;
			// Shifting a 16.16 y difference right by 12 leaves sixteenths of a row, e.g. a drop of
			// 0x50000 (5 rows) gives 80.
			deltaV = (v1 - v0) >> 12;

			// Skips vertices that sit on the top vertex; deltaV can't be negative since the top
			// vertex has the least y.
			if ((Math.abs(deltaU) + deltaV) < 1) continue;

			// A flat edge has deltaV 0; clamping to 1 avoids dividing by zero.
			if (deltaV<1) deltaV = 1;
			tgL = deltaU / deltaV;
			break;
		}

		while (iR != iBot)
		{
			iR++;
			if (iR >= count) iR = 0;
			u1 = m_uvw[iR * 3];
			v1 = m_uvw[iR * 3 + 1];
			deltaU = u1 - u0;
			deltaV = (v1 - v0) >> 12;

			if ((Math.abs(deltaU) + deltaV) < 1) continue;

			if (deltaV<1) deltaV = 1;
			tgR = deltaU / deltaV;
			break;
		}

		// Equal first slopes mean a zero-width start, so the polygon is rejected.
		if (Math.abs(tgR - tgL) < 1) return false;

		// If the forward chain heads further left, it becomes the begin side and the backward
		// chain the end side.
		if (tgR < tgL)
		{
			bL = false;
			bR = true;
		}

		// Emits each backward-chain edge from the previous vertex to the next, so successive Edge
		// calls fill consecutive rows.
		iL = iR = iTop;

		while (iL != iBot)
		{
			if (--iL < 0)
				iL = count - 1;
			
			switch (m_type)
			{
				case POLY_COLOR:
					EdgeColorM(iTop, iL, pl, bL);
					break;
				case POLY_COLOR_TEX:
					EdgeColorMA(iTop, iL, pl, bL);
					break;
				case POLY_MONO_TEX:
				case POLY_MONO:
					EdgeMono(iTop, iL, pl, bL);
					break;
			}

			// Stops at the first vertex as low as Bot even if it isn't iBot.
			if (m_uvw[iL * 3 + 1] >= Bot)
			{
				iTop = iL;
				break;
			}

			iTop = iL;
		}

		pl.head();
		// iTop was moved along the backward chain, while iR still holds the top vertex, so the
		// other side restarts from there.
		iTop = iR;

		while (iR != iBot)
		{
			iR++;
			if (iR >= count) iR = 0;

			switch (m_type)
			{
				case POLY_COLOR:
					EdgeColorM(iTop, iR, pl, bR);
					break;
				case POLY_COLOR_TEX:
					EdgeColorMA(iTop, iR, pl, bR);
					break;
				case POLY_MONO_TEX:
				case POLY_MONO:
					EdgeMono(iTop, iR, pl, bR);
					break;
			}

			if (m_uvw[iR * 3 + 1] >= Bot)
			{
				break;
			}

			iTop = iR;
		}

		return true;
	}

	/**
	 * Writes one edge's rows, from the current cursor, on the begin side (bLeft) or end side;
	 * returns false and writes nothing for an edge that doesn't go down or covers no row centre.
	 */
	private boolean EdgeColorM(int uvw0, int uvw1, ScanLines pls, boolean bLeft)
	{
		int u0, v0;
		int u1, v1;
		int deltaU, deltaV;
		int vbeg, vend;
		int u;

		// Vertex indices become offsets shared by m_uvw and m_rgb.
		uvw0 *= 3;
		uvw1 *= 3;
		
		u0 = m_uvw[uvw0];
		v0 = m_uvw[uvw0 + 1];
		u1 = m_uvw[uvw1];
		v1 = m_uvw[uvw1 + 1];
		vbeg = v0 >> 12;
		vend = v1 >> 12;
		// Clip 2
		if (vbeg >= vend) return false;

		deltaV = vend - vbeg;
		// Rounding both ends per vertex means an edge's row after last equals the next edge's
		// first row, so chained calls leave no gap or overlap.
		vbeg = (vbeg + 0x0008) >> 4;
		vend = (vend + 0x0008) >> 4;
		vend -= vbeg;

		if (vend == 0) return false;

		// x step per row in 16.16. Example: x 10.0 to 20.0 over 5 rows gives (0xA0000 << 4) / 80 =
		// 0x20000, i.e. 2.0 per row.
		deltaU = u1 - u0;
		deltaU <<= 4;
		deltaU /= deltaV;

		// sub-scanline offset of the first row
		v0 = (vbeg << 16) + 0x08000 - v0;
		// Distance from the vertex down to the first row centre, cut from 16.16 to 8.8 so that the
		// product below comes out in 16.16.
		v0 >>= 8;

		// Example: y 2.25 starts at row 2, whose centre is 2.5, so v0 is 0x40, and with a 2.0 step
		// x moves on by 0x200 * 0x40 = 0x8000, half a pixel.
		v1 = (deltaU >> 8) * v0;

		u0 += v1;
		u1 = u0;

		// -- Color --

		int r, dr;
		int g, dg;
		int b, db;
		int f;

		r = m_rgb[uvw0] & 0x00ff;
		g = m_rgb[uvw0 + 1] & 0x00ff;
		b = m_rgb[uvw0 + 2] & 0x00ff;

		dr = m_rgb[uvw1] & 0x00ff;
		dg = m_rgb[uvw1 + 1] & 0x00ff;
		db = m_rgb[uvw1 + 2] & 0x00ff;

		dr -= r;
		dg -= g;
		db -= b;

		// Below 512, the colour step is scaled by the DivTab5 entry at deltaV; otherwise the entry
		// at the row count is used and the product shifted right by 4, as deltaV counts sixteenths
		// of a row and vend whole rows.
		if (deltaV < 512)
		{
			f = dr;
			f *= DivTab.DivTab5[deltaV];
			dr = f;

			f = dg;
			f *= DivTab.DivTab5[deltaV];
			dg = f;

			f = db;
			f *= DivTab.DivTab5[deltaV];
			db = f;
		}
		else
		{
			f = dr;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			dr = f;
			f = dg;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			dg = f;
			f = db;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			db = f;
		}

		// Colour moves to 16.16 and, like x, is advanced to the first row centre.
		r <<= 16;
		r += (dr >> 8) * v0;
		g <<= 16;
		g += (dg >> 8) * v0;
		b <<= 16;
		b += (db >> 8) * v0;

		// ---- Z ----------------------------

		double wb, dw;

		// Depth is stepped per row in double and truncated to int on each write.
		wb = (double)m_uvw[uvw0 + 2];
		dw = (double)m_uvw[uvw1 + 2] - wb;
		dw /= (double)vend;

		ScanLines.Scanline pl;

		v1 = u1 + 0x08000;
		v1 >>= 16;
		u = v1;

		// Each row gets the values from before its step, then pls.next() advances the shared
		// cursor; the else branch writes the matching end-side fields.
		if (bLeft)
		{
			while (vend > 0)
			{
				pl = pls.get();

				// Z ----
				pl.ub = u;
				pl.wb = (int)(wb);
				// ---------

				u1 += deltaU;
				v1 = u1 + 0x08000;
				v1 >>= 16;
				u = v1;

				// Color ------
				pl.cbr = (byte)(r >> 16);
				pl.cbg = (byte)(g >> 16);
				pl.cbb = (byte)(b >> 16);

				// Color step
				r += dr;
				g += dg;
				b += db;

				// Z step
				wb += dw;

				// next line
				vend--;			
				pls.next();
			}
		}
		else
		{
			while (vend > 0)
			{
				pl = pls.get();

				// Z ----
				pl.ue = u;
				pl.we = (int)wb;
				// ---------

				u1 += deltaU;
				v1 = u1 + 0x08000;
				v1 >>= 16;
				u = v1;

				// Color ------
				pl.cer = (byte)(r >> 16);
				pl.ceg = (byte)(g >> 16);
				pl.ceb = (byte)(b >> 16);

				// Color step
				r += dr;
				g += dg;
				b += db;

				// Z step
				wb += dw;

				// next line
				vend--;
				pls.next();
			}
		}

		return true;
	}

	/**
	 * Same walk as EdgeColorM, also interpolating the second colour set from m_rgbA into the C*
	 * fields.
	 */
	boolean EdgeColorMA(int uvw0, int uvw1, ScanLines pls, boolean bLeft)
	{
		int u0, v0;
		int u1, v1;
		int deltaU, deltaV;
		int vbeg, vend;
		int u;

		uvw0 *= 3;
		uvw1 *= 3;
		
		u0 = m_uvw[uvw0];
		v0 = m_uvw[uvw0 + 1];
		u1 = m_uvw[uvw1];
		v1 = m_uvw[uvw1 + 1];
		vbeg = v0 >> 12;
		vend = v1 >> 12;
		// Clip 2
		if (vbeg >= vend) return false;

		deltaV = vend - vbeg;
		vbeg = (vbeg + 0x0008) >> 4;
		vend = (vend + 0x0008) >> 4;

		vend -= vbeg;

		deltaU = u1 - u0;
		deltaU <<= 4;
		deltaU /= deltaV;

		// sub-scanline offset of the first row
		v0 = (vbeg << 16) + 0x08000 - v0;
		v0 >>= 8;

		v1 = (deltaU >> 8) * v0;

		u0 += v1;
		u1 = u0;

		if (vend == 0) return false;

		// -- Color --
		int r, dr;
		int g, dg;
		int b, db;
		int ra, dra;
		int ga, dga;
		int ba, dba;
		int f;

		r = m_rgb[uvw0] & 0x00ff;
		g = m_rgb[uvw0 + 1] & 0x00ff;
		b = m_rgb[uvw0 + 2] & 0x00ff;
		dr = m_rgb[uvw1] & 0x00ff;
		dg = m_rgb[uvw1 + 1] & 0x00ff;
		db = m_rgb[uvw1 + 2] & 0x00ff;
		ra = m_rgbA[uvw0] & 0x00ff;
		ga = m_rgbA[uvw0 + 1] & 0x00ff;
		ba = m_rgbA[uvw0 + 2] & 0x00ff;
		dra = m_rgbA[uvw1] & 0x00ff;
		dga = m_rgbA[uvw1 + 1] & 0x00ff;
		dba = m_rgbA[uvw1 + 2] & 0x00ff;

		dr -= r;
		dg -= g;
		db -= b;
		dra -= ra;
		dga -= ga;
		dba -= ba;

		if (deltaV < 512)
		{
			f = dr;
			f *= DivTab.DivTab5[deltaV];
			dr = f;
			f = dg;
			f *= DivTab.DivTab5[deltaV];
			dg = f;
			f = db;
			f *= DivTab.DivTab5[deltaV];
			db = f;

			f = dra;
			f *= DivTab.DivTab5[deltaV];
			dra = f;
			f = dga;
			f *= DivTab.DivTab5[deltaV];
			dga = f;
			f = dba;
			f *= DivTab.DivTab5[deltaV];
			dba = f;
		}
		else
		{
			f = dr;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			dr = f;
			f = dg;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			dg = f;
			f = db;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			db = f;

			f = dra;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			dra = f;
			f = dga;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			dga = f;
			f = dba;
			f *= DivTab.DivTab5[vend];
			f >>= 4;
			dba = f;
		}

		r <<= 16;
		r += (dr >> 8) * v0;
		g <<= 16;
		g += (dg >> 8) * v0;
		b <<= 16;
		b += (db >> 8) * v0;
		ra <<= 16;
		ra += (dra >> 8) * v0;
		ga <<= 16;
		ga += (dga >> 8) * v0;
		ba <<= 16;
		ba += (dba >> 8) * v0;

		// ---- Z ----------------------------

		double wb, dw;

		wb = (double)m_uvw[uvw0 + 2];
		dw = (double)m_uvw[uvw1 + 2] - wb;
		dw /= (double)vend;

		ScanLines.Scanline pl;

		v1 = u1 + 0x08000;
		v1 >>= 16;
		u = v1;

		if (bLeft)
		{
			while (vend > 0)
			{
				pl = pls.get();

				// Z ----
				pl.ub = u;
				pl.wb = (int)(wb);

				// ---------
				u1 += deltaU;
				v1 = u1 + 0x08000;
				v1 >>= 16;
				u = v1;

				// Color ------
				pl.cbr = (byte)(r >> 16);
				pl.cbg = (byte)(g >> 16);
				pl.cbb = (byte)(b >> 16);

				pl.Cbr = (byte)(ra >> 16);
				pl.Cbg = (byte)(ga >> 16);
				pl.Cbb = (byte)(ba >> 16);

				// Color step
				r += dr;
				g += dg;
				b += db;

				ra += dra;
				ga += dga;
				ba += dba;

				// Z step
				wb += dw;

				// next line
				vend--;
				pls.next();
			}
		}
		else
		{
			while (vend > 0)
			{
				pl = pls.get();

				// Z ----
				pl.ue = u;
				pl.we = (int)wb;
				// ---------
				u1 += deltaU;
				v1 = u1 + 0x08000;
				v1 >>= 16;
				u = v1;

				// Color ------
				pl.cer = (byte)((r + 0x08000) >> 16);
				pl.ceg = (byte)((g + 0x08000) >> 16);
				pl.ceb = (byte)((b + 0x08000) >> 16);

				pl.Cer = (byte)((ra + 0x08000) >> 16);
				pl.Ceg = (byte)((ga + 0x08000) >> 16);
				pl.Ceb = (byte)((ba + 0x08000) >> 16);

				// Color step
				r += dr;
				g += dg;
				b += db;

				ra += dra;
				ga += dga;
				ba += dba;
				
				// Z step
				wb += dw;

				// next line
				vend--;
				pls.next();
			}
		}

		return true;
	}

	/**
	 * Same walk as EdgeColorM, writing only x and depth; the colour fields of each entry are left
	 * unchanged.
	 */
	boolean EdgeMono(int uvw0, int uvw1, ScanLines pls, boolean bLeft)
	{
		int u0, v0;
		int u1, v1;
		int deltaU, deltaV;
		int vbeg, vend;
		int u;

		uvw0 *= 3;
		uvw1 *= 3;
		u0 = m_uvw[uvw0];
		v0 = m_uvw[uvw0 + 1];
		u1 = m_uvw[uvw1];
		v1 = m_uvw[uvw1 + 1];
		vbeg = v0 >> 12;
		vend = v1 >> 12;
		// Clip 2
		if (vbeg >= vend) return false;

		deltaV = vend - vbeg;
		vbeg = (vbeg + 0x0008) >> 4;
		vend = (vend + 0x0008) >> 4;

		vend -= vbeg;

		deltaU = u1 - u0;
		deltaU <<= 4;
		deltaU /= deltaV;

		// sub-scanline offset of the first row
		v0 = (vbeg << 16) + 0x08000 - v0;
		v0 >>= 8;

		v1 = (deltaU >> 8) * v0;

		u0 += v1;
		u1 = u0;

		if (vend == 0) return false;

		// ---- Z ----------------------------

		double wb, dw;

		wb = (double)m_uvw[uvw0 + 2];
		dw = (double)m_uvw[uvw1 + 2] - wb;
		dw /= (double)vend;

		ScanLines.Scanline pl;

		v1 = u1 + 0x08000;
		v1 >>= 16;
		u = v1;

		if (bLeft)
		{
			while (vend > 0)
			{
				pl = pls.get();

				// Z ----
				pl.ub = u;
				pl.wb = (int)(wb);
				// ---------

				u1 += deltaU;
				v1 = u1 + 0x08000;
				v1 >>= 16;
				u = v1;

				// Z step
				wb += dw;

				// next line
				vend--;
				pls.next();
			}
		}
		else
		{
			while (vend > 0)
			{
				pl = pls.get();
				
				// Z ----
				pl.ue = u;
				pl.we = (int)wb;
				// ---------
				u1 += deltaU;
				v1 = u1 + 0x08000;
				v1 >>= 16;
				u = v1;
				
				// Z step
				wb += dw;

				// next line
				vend--;
				pls.next();
			}
		}

		return true;
	}
}
