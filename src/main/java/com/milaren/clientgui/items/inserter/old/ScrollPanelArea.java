package com.milaren.clientgui.items.inserter.old;

import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.gfx.engine.ActionSprite;
import com.milaren.util.gui.gfx.engine.Area;
import com.milaren.util.gui.gfx.engine.MasterImage;
import com.milaren.util.gui.gfx.engine.Sprite;
import com.milaren.util.gui.gfx.engine.SpritePlacement;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scroll menu operating with icons and similar menus
 */
public class ScrollPanelArea extends Area implements MouseMotionListener, MouseListener{

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.inserter.ScrollPanelArea");
	private MasterImage miBackground;
	private MasterImage miForground;
	private final int columns;
	private int rows=0;
	private int boxheight;
	private int boxwidth;
	// right left and middle boxes to build background
	private Sprite lbox,mbox,rbox;
	// Placement of the open/close button
	private final SpritePlacement ocButPlacement;
	// Image to blit to open or close the menu
	private ActionSprite ob, cb;
	// array HAS to be in row packed order!
	protected PanelActionSprite[] as;
	// represents looks of the top of a the scroll menu
	private Sprite top;
	private Sprite topText;
	private final SpritePlacement topTextPlacement;
	// represents looks of the bottom of the scroll menu
	private Sprite buttom;
	private final SpritePlacement iconPlacement;
	private final SpritePlacement iconTextPlacement;
	private ActionSprite ocbut;
	private final boolean ocButTop;
	private int mouseOver = -1;
	private boolean mouseOverBut = false;
	/*
	 * if direction>0 window closes if direction <0 window opens if direction==0
	 * window is in current state
	 */
	private int direction = 0;
	/*
	 * If scrollY==0 then at the initial possition if scrollY==rows*boxheight
	 * then the window is fully closed
	 */
	private int scrollY = 0;
	// How quickely it gets there
	private float scrollSpeed = .1f;
	// if is fully closed
	private boolean bClosed;
	/*
	 * if is fully open
	 */
	private boolean bOpen;
	/*
	 * When you start it as open or not
	 */
	private boolean isOpenDefault = true; // default to open
	/*
	 * if control key is down describe sprite
	 */
	private boolean bInfoKeyDown = false;
	/*
	 * When during the render the background starts and y co-ordinate when is
	 * finished
	 */
	private int startBackgroundY;
	private int endBackgroundY;
	public static final int LEFT_PLACEMENT = -1;
	public static final int RIGHT_PLACEMENT = -2;
	public static final int CENTER_PLACEMENT = -3;
	public static final int UP_PLACEMENT = -1;
	public static final int DOWN_PLACEMENT = -2;
	// list of all the listeners
	protected List spriteListeners = new ArrayList();

	/**
	 * @param _as
	 *            - must be in row
	 * @param _iconPlacement
	 *            - Placement of the icon in relation to the column if less than
	 *            0 is not absolute but places it in relation to the box
	 * @param _iconTextPlacement
	 *            - Placement of the icon text in relation to the column if less
	 *            than zero is not absolute but places it in relation to the box
	 * @param _ob
	 *            - Open button images
	 * @param _cb
	 *            - Close button images
	 * @param _ocButPlacement
	 *            - Placement of the open close button - less than 0 place in
	 *            relation to the top or bottom graphics
	 * @param _ocButTop
	 *            - Place at the top of the column or bottom
	 */

	public ScrollPanelArea(PanelActionSprite[] _as, SpritePlacement _iconPlacement, SpritePlacement _iconTextPlacement, Sprite _top, Sprite _topText, SpritePlacement _topTextPlacement,
					Sprite _buttom, ActionSprite _ob, ActionSprite _cb, SpritePlacement _ocButPlacement, boolean _ocButTop, Sprite _lbox, Sprite _mbox, Sprite _rbox, String _text_NOT_USED,
					Component _a, Rectangle _recArea, int _columns, float _scrollSpeed, boolean _isOpenDefault) {
		super(_a, _recArea);
		iconPlacement = _iconPlacement;
		iconTextPlacement = _iconTextPlacement;
		ocButPlacement = _ocButPlacement;
		startX = _recArea.x;
		startY = _recArea.y;
		as = _as;
		top = _top;
		topText = _topText;
		topTextPlacement = _topTextPlacement;
		buttom = _buttom;
		ob = _ob;
		cb = _cb;
		ocButTop = _ocButTop;
		lbox = _lbox;
		mbox = _mbox;
		rbox = _rbox;
		columns = _columns;
		scrollSpeed = _scrollSpeed;
		isOpenDefault = _isOpenDefault;
		bClosed = false; // starts fully open
		bOpen = true;
		initGFX();
		getApplet().addMouseListener(this);
		getApplet().addMouseMotionListener(this);
	}

	public void cleanUp() {
		getApplet().removeMouseListener(this);
		getApplet().removeMouseMotionListener(this);
		if (spriteListeners != null) {
			// iterate over a copy, removing from the list itself while iterating would fail
			Iterator e = new ArrayList(spriteListeners).iterator();
			while (e.hasNext()) {
				ActionListener al = (ActionListener) e.next();
				removeSpriteIDListener(al);
			}
			spriteListeners.clear();
			spriteListeners = null;
		}
		if (miForground != null) {
			miForground.cleanUp();
			miForground = null;
		}
		if (miBackground != null) {
			miBackground.cleanUp();
			miBackground = null;
		}
		if (lbox != null) {
			lbox.cleanUp();
			lbox = null;
		}
		if (mbox != null) {
			mbox.cleanUp();
			mbox = null;
		}
		if (rbox != null) {
			rbox.cleanUp();
			rbox = null;
		}
		if (top != null) {
			top.cleanUp();
			top = null;
		}
		if (topText != null) {
			topText.cleanUp();
			topText = null;
		}
		if (buttom != null) {
			buttom.cleanUp();
			buttom = null;
		}
		if (ob != null) {
			ob.cleanUp();
			ob = null;
		}
		if (cb != null) {
			cb.cleanUp();
			cb = null;
		}
		if (ocbut != null) {
			ocbut.cleanUp();
			ocbut = null;
		}
		if (as != null) {
			int length = as.length;
			for (int i = 0; i < length; i++) {
				PanelActionSprite pas = as[i];
				pas.cleanUp();
				pas = null;
			}
			as = null;
		}
	}

	/**
	 * Find rows
	 */
	protected void initGFX() {
		boxheight = lbox.getHeight();
		boxwidth = lbox.getWidth();
		width = columns * boxwidth;
		// Integer division rounds down, so a partial last row adds one. Example: 7 sprites in 3
		// columns gives 2 full rows plus 1, so 3 rows.
		rows = as.length / columns;
		if (as.length % columns > 0)
			rows++;
		height = rows * boxheight;
		// Order matters: the background has to exist before drawIconsInit blits icons into it, and
		// placementInit has to resolve topTextPlacement before initTopText uses it.
		createBackground();
		drawIconsInit();
		placementInit();
		initTopText();
		prepareForground();
	}

	protected void createBackground() {
		logger.trace(DebugController.MARK, "Called");
		miBackground = new MasterImage(getApplet(), width, height);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				// In a single column only the left box is drawn, because col 0 is checked first.
				if (col == 0) {
					if (lbox != null) {
						logger.trace(DebugController.MARK, "Left box used");
						miBackground.blit(lbox.imgSprite, 0, 0, 0, boxheight * row, boxwidth, boxheight, (short) 0);
					}
				} else if (col == columns - 1) {
					if (rbox != null) {
						logger.trace(DebugController.MARK, "Right box used");
						miBackground.blit(rbox.imgSprite, 0, 0, col * boxwidth, boxheight * row, boxwidth, boxheight, (short) 0);
					}
				} else {
					if (mbox != null) {
						logger.trace(DebugController.MARK, "Middle box used");
						miBackground.blit(mbox.imgSprite, 0, 0, col * boxwidth, boxheight * row, boxwidth, boxheight, (short) 0);
					}
				}
			}
		}
		logger.trace(DebugController.MARK, "Ended");
	}

	/**
	 * Prepare topText graphics
	 */
	protected void initTopText() {
		logger.trace(DebugController.MARK, "Called");
		top.imgSprite.blit(topText.imgSprite, 0, 0, topTextPlacement.plcementX, topTextPlacement.plcementY, topText.getWidth(), topText.getHeight(), (short) 1);
	}

	/**
	 * Prepare a place holder foreground
	 * 
	 */
	protected void prepareForground() {
		logger.trace(DebugController.MARK, "Called");
		miForground = new MasterImage(getApplet(), width, height);
	}

	/**
	 * Prepare Ikon image and text image area assignment for each are use for
	 * returning id if clicked on it
	 */
	protected void drawIconsInit() {
		logger.trace(DebugController.MARK, "Called");
		int r = 0;
		int c = 0;
		for (PanelActionSprite sprite : as) {
			PanelActionSprite element = sprite;
			logger.trace(DebugController.MARK, "Init draw of item: {}", element.id);
			// Relative placements (negative values) are resolved against the box size and written
			// back into the shared placement, so the offsets are taken from the first sprite's
			// size and reused for every later one.
			iconPlacement.plcementX = SpritePlacement.resolvePlacement(iconPlacement.plcementX, element.sprToBlit.getWidth(), lbox.getWidth());
			iconPlacement.plcementY = SpritePlacement.resolvePlacement(iconPlacement.plcementY, element.sprToBlit.getHeight(), lbox.getHeight());
			if (element.sprTextToBlit != null) {
				iconTextPlacement.plcementX = SpritePlacement.resolvePlacement(iconTextPlacement.plcementX, element.sprTextToBlit.getWidth(), lbox.getWidth());
				iconTextPlacement.plcementY = SpritePlacement.resolvePlacement(iconTextPlacement.plcementY, element.sprTextToBlit.getHeight(), lbox.getHeight());
			}
			// Icon and text rectangles are relative to the background image, not the screen;
			// mouseMoved and render add startBackgroundY.
			sprite.myArea = new Rectangle(c * boxwidth + iconPlacement.plcementX, r * boxheight + iconPlacement.plcementY, sprite.sprToBlit.getWidth(), sprite.sprToBlit.getHeight());
			if (sprite.sprTextToBlit != null)
				sprite.textArea = new Rectangle(c * boxwidth + iconTextPlacement.plcementX, r * boxheight + iconTextPlacement.plcementY, sprite.sprTextToBlit.getWidth(),
								sprite.sprTextToBlit.getHeight());
			c++;
			if (c == columns) {
				r++;
				c = 0;
			}
			insertIcon(sprite, sprite.sprToBlit.imgSprite, sprite.sprTextToBlit == null ? null : sprite.sprTextToBlit.imgSprite);
		}
	}

	/**
	 * fix any placements that are relative
	 */
	protected void placementInit() {
		logger.trace(DebugController.MARK, "Called");
		if (ocButTop) {
			ocButPlacement.plcementX = SpritePlacement.resolvePlacement(ocButPlacement.plcementX, ob.sprToBlit.getWidth(), top.getWidth());
			ocButPlacement.plcementY = SpritePlacement.resolvePlacement(ocButPlacement.plcementY, ob.sprToBlit.getHeight(), top.getHeight());
		} else {
			ocButPlacement.plcementX = SpritePlacement.resolvePlacement(ocButPlacement.plcementX, ob.sprToBlit.getWidth(), buttom.getWidth());
			ocButPlacement.plcementY = SpritePlacement.resolvePlacement(ocButPlacement.plcementY, ob.sprToBlit.getHeight(), buttom.getHeight());
		}
		topTextPlacement.plcementX = SpritePlacement.resolvePlacement(topTextPlacement.plcementX, topText.getWidth(), top.getWidth());
		topTextPlacement.plcementY = SpritePlacement.resolvePlacement(topTextPlacement.plcementY, topText.getHeight(), top.getHeight());
	}

	protected void insertIcon(PanelActionSprite sprite, MasterImage img, MasterImage text) {
		miBackground.blit(img, 0, 0, sprite.myArea.x, sprite.myArea.y, sprite.sprToBlit.getWidth(), sprite.sprToBlit.getHeight(), (short) 1);
		if (text != null)
			miBackground.blit(text, 0, 0, sprite.textArea.x, sprite.textArea.y, sprite.sprTextToBlit.getWidth(), sprite.sprTextToBlit.getHeight(), (short) 1);
	}

	/**
	 * render - needs rerendering when user clicks drag or mouseover icon or
	 * opening or closing menu
	 * 
	 * draw - is the part that is to be drawn; drawFromY - the Y position
	 * inside draw of where to draw from (can be -ve); dragY - the current
	 * drag offset
	 */
	public int render(MasterImage mi, Rectangle draw, int drawFromY, int dragY) {
		// y runs down the panel: top graphic, then the background shifted up by scrollY, then the
		// bottom graphic; the returned value is where the next content may start.
		int y = draw.y + drawFromY - dragY;
		mi.setClipRect(draw.x, draw.y, draw.width, draw.height);
		mi.blit(top.imgSprite, 0, 0, startX, y, top.getWidth(), top.getHeight(), (short) 0);
		if (ocButTop)
			blitOpenClose(mi, y);
		y += top.getHeight();
		// Icons are blitted into miBackground on each render, so disabled and hover states change
		// the background image itself before it is copied out.
		for (int i = 0; i < as.length; i++) {
			if (as[i].bDisabled)
				insertIcon(as[i], as[i].disabled.imgSprite, as[i].desabledtext.imgSprite);
			else if (i == mouseOver)
				insertIcon(as[i], as[i].mouseover.imgSprite, as[i].mouseovertext.imgSprite);
			else
				insertIcon(as[i], as[i].sprToBlit.imgSprite, as[i].sprTextToBlit == null ? null : as[i].sprTextToBlit.imgSprite);
		}
		// The clip starts below the top graphic so the scrolled background slides under it; if
		// that edge falls outside the draw area the clip is kept inside it or moved past its
		// bottom.
		if (y < draw.y) {
			mi.setClipRect(draw.x, draw.y, draw.width, draw.height);
		} else if (y < draw.y + draw.height)
			mi.setClipRect(draw.x, y, draw.width, draw.height);
		else
			mi.setClipRect(draw.x, draw.y + draw.height, draw.width, draw.height);
		startBackgroundY = y;
		y -= scrollY;
		mi.blit(miBackground, 0, 0, startX, y, miBackground.width, miBackground.height, (short) 0);
		y += height;
		endBackgroundY = y;
		if (bInfoKeyDown && mouseOver != -1)
			mi.blit(as[mouseOver].mouseoverdesc.imgSprite, 0, 0, as[mouseOver].myArea.x, as[mouseOver].myArea.y + startBackgroundY, as[mouseOver].mouseoverdesc.getWidth(),
							as[mouseOver].mouseoverdesc.getHeight(), (short) 1);
		mi.blit(buttom.imgSprite, 0, 0, startX, y, buttom.getWidth(), buttom.getHeight(), (short) 0);
		if (!ocButTop)
			blitOpenClose(mi, y);
		y += buttom.getHeight();
		// Each render advances the scroll animation by one step and asks for another redraw, so
		// the panel keeps animating until direction is set back to 0 at either end.
		if (direction != 0) {
			scrollY += direction;
			// Clamping to 0 and to rows*boxheight keeps scrollY within those bounds even when a
			// step overshoots; bOpen and bClosed are only true at exactly those limits.
			if (scrollY <= 0) {
				scrollY = 0;
				direction = 0;
				bOpen = true;
			} else
				bOpen = false;
			if (scrollY >= rows * boxheight) {
				scrollY = rows * boxheight;
				direction = 0;
				bClosed = true;
			} else
				bClosed = false;
			if (direction > 0)
				direction = (int) ((rows * boxheight - scrollY) * scrollSpeed) + 1;
			if (direction < 0)
				direction = -(int) (scrollY * scrollSpeed) - 1;
			reDraw();
		}
		return y;
	}

	private void blitOpenClose(MasterImage mi, int y) {
		// The open image is shown only when fully closed; during animation and when open the close
		// image is used.
		if (bClosed)
			ocbut = ob;
		else
			ocbut = cb;
		// The button rectangle is updated on each render, and mouse tests use it, so hits follow
		// where it was last drawn.
		ocbut.myArea.x = startX + ocButPlacement.plcementX;
		ocbut.myArea.y = y + ocButPlacement.plcementY;
		ocbut.myArea.width = ocbut.sprToBlit.getWidth();
		ocbut.myArea.height = ocbut.sprToBlit.getHeight();
		if (mouseOverBut)
			mi.blit(ocbut.mouseover.imgSprite, 0, 0, ocbut.myArea.x, ocbut.myArea.y, ocbut.myArea.width, ocbut.myArea.height, (short) 1);
		else
			mi.blit(ocbut.sprToBlit.imgSprite, 0, 0, ocbut.myArea.x, ocbut.myArea.y, ocbut.myArea.width, ocbut.myArea.height, (short) 1);

	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	/*
	 * Toggles the panel via the open/close button only when not scrolling,
	 * and fires the action of the hovered item
	 */
	public void mouseReleased(MouseEvent event) {
		// The release that ends a drag only clears the drag flag and refreshes the hover state; it
		// does not toggle the panel or fire an item action.
		if (isDragging) {
			isDragging = false;
			reDraw();
			mouseMoved(event);
			return;
		}
		// The button is ignored while the panel is still moving, so a toggle can only start from
		// fully open or fully closed.
		if (direction == 0) {
			if (ocbut.myArea.contains(event.getPoint())) {
				if (bClosed) {
					// With a small height or speed this product can truncate to 0, and then no
					// animation starts because render only steps while direction is nonzero.
					// Example: rows*boxheight=8, scrollSpeed=.1 gives 0.
					direction = -(int) ((rows * boxheight) * scrollSpeed);
				} else if (bOpen) {
					direction = (int) ((rows * boxheight) * scrollSpeed);
				}
			}
		}
		// Item actions are not sent while the control key was held on hover, because then the
		// press only shows the description.
		if (mouseOver != -1 && !bInfoKeyDown) {
			if (!as[mouseOver].bDisabled)
				sendActionEvent(as[mouseOver].id);
		}

		reDraw();
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
		int iY = event.getY();
		if (iY > startBackgroundY && iY < endBackgroundY) {
			int iX = event.getX();
			// scrollY is added so the row is found in the unscrolled grid that the icon rectangles
			// are built on. Example: startBackgroundY=40, scrollY=20, boxheight=50, iY=100 gives
			// row 1.
			int iRow = (iY - startBackgroundY + scrollY) / boxheight;
			int iCol = (iX - startX) / boxwidth;
			if (iCol >= columns)
				iCol = columns - 1;
			// This index is valid only because as is packed row by row, the same order
			// drawIconsInit uses to lay the icons out.
			int localMouseOver = iRow * columns + iCol;
			if (iCol >= 0 && localMouseOver < as.length) {
				Rectangle rec = as[localMouseOver].myArea;
				// myArea is relative to the background, so startBackgroundY is added before it is
				// compared with screen coordinates.
				if ((rec.x + startX <= iX && rec.x + rec.width + startX >= iX) && (rec.y + startBackgroundY <= iY && rec.y + rec.height + startBackgroundY >= iY)) {
					mouseOver = localMouseOver;
					bInfoKeyDown = event.isControlDown();
					reDraw();
					return;
				}
			}
		}
		if (mouseOver != -1) {
			mouseOver = -1;
			reDraw();
		}
		// The y range is checked first so the rectangle test runs only when the pointer is level
		// with the button.
		if (iY > ocbut.myArea.y && iY < (ocbut.myArea.y + ocbut.myArea.height)) {
			if (ocbut.myArea.contains(event.getPoint())) {
				mouseOverBut = true;
				reDraw();
				return;
			}
		}
		if (mouseOverBut) {
			mouseOverBut = false;
			reDraw();
			return;
		}
	}
	
	boolean isDragging = false;
	public void mouseDragged(MouseEvent event) {
		isDragging = true;
		mouseMoved(event);
	}
	
	public void enableDisableSprite(List<String> spriteIDs, boolean disable) {
		int size = as.length;
		for (int i = 0; i < size; i++) {
			if (spriteIDs.contains(as[i].id)) {
				logger.trace(DebugController.MARK, "Setting item {} to {}", as[i].id, disable);
				as[i].bDisabled = disable;
			}
		}
		reDraw();
	}

	/**
	 * Enables or disables all sprites from any input.
	 * 
	 * @param disable
	 */
	public void enableDisableAllSprite(boolean disable) {
		int size = as.length;
		for (int i = 0; i < size; i++)
			as[i].bDisabled = disable;
		reDraw();
	}

	public void close() {
		if (bOpen) {
			// The step is only set here; the movement happens in later render calls via reDraw.
			direction = (int) ((rows * boxheight) * scrollSpeed);
			reDraw();
		}
	}

	public void open() {
		if (!bOpen) {
			direction = -(int) ((rows * boxheight) * scrollSpeed);
			reDraw();
		}
	}

	/**
	 * Select if it opens at the default state
	 */
	public void setDefaultOpenClose() {
		if (isOpenDefault)
			open();
		else
			close();
	}

	public void addSpriteIDListener(ActionListener al) {
		spriteListeners.add(al);
	}

	public void removeSpriteIDListener(ActionListener al) {
		spriteListeners.remove(al);
	}
	/**
	 * @param id - send the action event there was a click
	 */
	protected void sendActionEvent(String id) {
		// send to observers that event has taken place
		ActionEvent e = new ActionEvent(this, 0, id);
		int size = spriteListeners.size();
		// The size is read once, so listeners added during dispatch are not called for this event.
		for (int i = 0; i < size; i++) {
			ActionListener al = (ActionListener) spriteListeners.get(i);
			al.actionPerformed(e);
		}
	}

}
