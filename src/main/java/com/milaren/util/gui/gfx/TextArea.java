/*
 * Swing component that shows a ScrollTextArea and scrolls it with mouse drags. gfxInit must run
 * first, because it creates the MasterImage and the ScrollTextArea; until then any addText call
 * hits a null sta. On each paint, gfxUpdate renders the text area at the current dragX and dragY
 * into the MasterImage, and the result becomes shownImage. A drag moves only along its dominant
 * axis, is clamped so the view stays within the text's extents, and triggers a repaint only when
 * it actually scrolled.
 */
package com.milaren.util.gui.gfx;

import com.milaren.util.gui.gfx.engine.GFXApplet;
import com.milaren.util.gui.gfx.engine.MasterImage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

public final class TextArea extends GFXApplet implements MouseMotionListener, MouseListener {
	private ScrollTextArea sta;
	private Cursor normalCursor;
	private final int sizeX;
	private final int sizeY;
	private MasterImage image;
	int dragX = 0;
	int dragY = 0;
	int pressedX, pressedY;

	/**
	 * Only the view size is stored here; the image, text area and listeners are built later in
	 * gfxInit.
	 */
	public TextArea(int _sizeX, int _sizeY, int _lineSpace, int _scrollspeed) {
		sizeX = _sizeX;
		sizeY = _sizeY;
	}

	public void gfxInit() {
		this.setSize(sizeX, sizeY);
		image = new MasterImage(this, sizeX, sizeY);
		sta = new ScrollTextArea(this, new Rectangle(0, 0, sizeX, sizeY));
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Returns early until gfxInit has run. The Graphics argument is not used; output goes through
	 * the MasterImage into shownImage, which the base class then draws.
	 */
	public void gfxUpdate(Graphics g) {
		if (image == null)
			return;
		image.setClipRect(0, 0, image.width, image.height);
		sta.render(image, new Rectangle(0, 0, sizeX, sizeY), 0, dragX, dragY);
		shownImage = image.update();
	}

	public void addText(String text, Font font, Color c, int modX) {
		sta.addText(text, font, c, modX);
		repaint();
	}

	public void addText(TextAreaData tad) {
		sta.addText(tad);
		repaint();
	}

	/**
	 * Adds the whole batch before one repaint rather than repainting for each entry.
	 */
	public void addText(List dataList) {
		TextAreaData tad = null;
		int size = dataList.size();
		for (int i = 0; i < size; i++) {
			tad = (TextAreaData) dataList.get(i);
			sta.addText(tad);
		}
		repaint();
	}

	/**
	 * Nothing repaints here, so the old text stays on screen until the next paint.
	 */
	public void clearArea() {
		sta.clear();
		dragX = 0;
		dragY = 0;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		this.setCursor(normalCursor);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		// Saves the current cursor so that mouseExited can restore it.
		Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
		normalCursor = this.getCursor();
		this.setCursor(handCursor);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Records the start of a drag; mouseDragged treats these fields as the previous pointer
		// position.
		pressedX = e.getX();
		pressedY = e.getY();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		boolean b = true;
		int x = e.getX();
		int y = e.getY();
		int xdir, ydir;
		// The absolute deltas pick the axis, and a tie goes vertical. Moving from (10,10) to
		// (13,15) gives xdir 3 and ydir 5, so the text scrolls vertically.
		xdir = pressedX - x;
		ydir = pressedY - y;
		if (ydir < 0)
			ydir *= -1;
		if (xdir < 0)
			xdir *= -1;
		if (ydir >= xdir) {
			// Scrolls only when the text is taller than the view; otherwise b is false and no
			// repaint occurs.
			if (sizeY < sta.getMaxY())
				dragYDirec(y);
			else
				b = false;
		} else {
			if (sizeX < sta.getMaxX())
				dragXDirec(x);
			else
				b = false;
		}
		// Each event advances the reference point, so the next drag event applies only its own
		// increment.
		pressedY = y;
		pressedX = x;
		if (b)
			repaint();
	}

	private void dragYDirec(int y) {
		// Dragging upward increases dragY. With pressedY 50 and y 40, dragY grows by 10. With
		// sizeY 100 and maxY 250, a dragY of 160 is clamped to 150.
		dragY += (pressedY - y);
		if (dragY < 0)
			dragY = 0;
		else if ((dragY + sizeY) > sta.getMaxY())
			dragY = sta.getMaxY() - sizeY;

	}

	private void dragXDirec(int x) {
		// Works like the vertical case: with sizeX 100 and maxX 180, a dragX of 95 is clamped to
		// 80, and a negative value is clamped to 0.
		dragX += (pressedX - x);
		if (dragX < 0)
			dragX = 0;
		else if ((dragX + sizeX) > sta.getMaxX())
			dragX = sta.getMaxX() - sizeX;
	}

}
