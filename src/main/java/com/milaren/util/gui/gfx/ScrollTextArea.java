/*
 * Lays out text entries one below another and draws the part that falls inside a scrolled window.
 * addText measures each entry with its font's metrics, gives it an x indent and a baseline, and
 * moves the running bottom down by the line height. It also tracks the widest line, so getMaxX and
 * getMaxY report the full content size. render paints the visible entries into a fresh image the
 * size of the area, shifted by the drag offsets, and blits that image transparently at the draw
 * position.
 */
package com.milaren.util.gui.gfx;

import com.milaren.util.gui.gfx.engine.Area;
import com.milaren.util.gui.gfx.engine.MasterImage;
import com.milaren.util.gui.gfx.engine.Sprite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public final class ScrollTextArea extends Area {
	private final List texts;
	private int lastTextY = 0;
	private int maxX = 0;

	public ScrollTextArea(Component owner, Rectangle _recArea) {
		super(owner, _recArea);
		texts = new ArrayList();
		initGFX();
	}

	private void initGFX() {
	}

	public void clear() {
		lastTextY = 0;
		maxX = 0;
		texts.clear();
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMaxY() {
		return lastTextY;
	}

	public void addText(String text, Font font, Color c, int modX) {
		TextAreaData tad = new TextAreaData(text, font, c, modX);
		addText(tad);
	}

	public void addText(TextAreaData tad) {
		// Every entry gets a 4-pixel left margin plus its own offset.
		tad.xpos = 4 + tad.modX;
		// The Label exists only to get FontMetrics for the font, which needs a component.
		Label l = new Label(tad.text);
		l.setFont(tad.f);
		FontMetrics fm = l.getFontMetrics(tad.f);
		// ypos is a baseline, not a top edge: with lastTextY 30 and max ascent 12 the text is
		// drawn at y 42, and a line height of 16 moves lastTextY to 46.
		tad.ypos = lastTextY + fm.getMaxAscent();
		tad.height = fm.getHeight();
		lastTextY += tad.height;
		// One extra pixel is added per character, so a 20-pixel-wide "abc" counts as 23.
		int strWidth = fm.stringWidth(tad.text) + tad.text.length();
		if (strWidth > maxX) {
			maxX = strWidth;
		}
		texts.add(tad);
	}

	public int render(
		MasterImage mi,
		Rectangle draw,
		int drawFromY,
		int dragX,
		int dragY) {
		Sprite s = renderTextImage(dragX, dragY);
		mi.blit(
			s.imgSprite,
			0,
			0,
			draw.x,
			draw.y,
			s.getWidth(),
			s.getHeight(),
			MasterImage.BLEND_TRANSPARENT);
		return 0;
	}

	private Sprite renderTextImage(int dragX, int dragY) {
		Image img = createImage();
		Graphics g = img.getGraphics();
		int size = texts.size();
		TextAreaData tad = null;
		for (int i = 0; i < size; i++) {
			tad = (TextAreaData) texts.get(i);
			// indicating visibility of text
			if (dragY < (tad.ypos + tad.height)) {
				if (tad.ypos < dragY + recArea.height) {
					g.setFont(tad.f);
					g.setColor(tad.c);
					g.drawString(tad.text, tad.xpos - dragX, tad.ypos - dragY);
				} else
					continue;
			} else
				continue;
		}
		return new Sprite(img);
	}

	public Image createImage() {
		return getApplet().createImage(recArea.width, recArea.height);
	}
}
