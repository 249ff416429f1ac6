/*
 * A bordered Frame that also draws a title sprite and an optional "free" button sprite, and
 * reports releases on that button to registered ActionListeners with the command "FREE".
 * Placements for the button are resolved against the frame size during construction. The button's
 * hit area is stored in absolute coordinates that include startX/startY. The frame listens to the
 * mouse on the component returned by getApplet only when a button exists, swaps between normal and
 * mouse-over sprites as the pointer moves, and unregisters itself in cleanUp.
 */
package com.milaren.clientgui.items.inserter.old;

import com.milaren.util.gui.gfx.engine.ActionSprite;
import com.milaren.util.gui.gfx.engine.Frame;
import com.milaren.util.gui.gfx.engine.MasterImage;
import com.milaren.util.gui.gfx.engine.Sprite;
import com.milaren.util.gui.gfx.engine.SpritePlacement;

import java.applet.Applet;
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

public class InsertMenuFrame extends Frame implements MouseMotionListener, MouseListener{

	private ActionSprite butfree = null;
	private Sprite topText;	
	private final SpritePlacement topTextPlacement;
	private final SpritePlacement freePlacement;
	/**
	 * Raw list of ActionListeners. cleanUp sets it to null, after which adding or sending would
	 * fail.
	 */
	protected List spriteListeners = new ArrayList();
	
	/**
	 * This constructor does not call initTopText, so the title placement keeps the values it was
	 * given.
	 */
	public InsertMenuFrame(Sprite top, Sprite bottom, Sprite leftSide,
			Sprite rightSide, Sprite leftTop, Sprite rightTop, Sprite leftBottom,
			Sprite rightBottom, int width, int height, int startX, int startY,
			Applet applet, ActionSprite freebut, SpritePlacement _freePlacement, Sprite _topText, SpritePlacement _topTextPlacement, int _bgColor) {
		super(top, bottom, leftSide, rightSide, leftTop, rightTop, leftBottom,
				rightBottom, width, height, startX, startY, _bgColor, applet);
		topText = _topText;
		topTextPlacement = _topTextPlacement;
		freePlacement = _freePlacement;
		
		butfree = freebut;
		initfreebut();
	}
	
	/**
	 * This constructor uses the four-sided border and resolves both the button placement and the
	 * title placement.
	 */
	public InsertMenuFrame(Sprite top, Sprite bottom, Sprite leftSide,
			Sprite rightSide, int width, int height, int startX, int startY,
			Component component, ActionSprite freebut, SpritePlacement _freePlacement, Sprite _topText, SpritePlacement _topTextPlacement, int _bgColor) {
			super(top, bottom, leftSide, rightSide, width, height, startX, startY, _bgColor, component);
			topText = _topText;
			topTextPlacement = _topTextPlacement;
			freePlacement = _freePlacement;

			butfree = freebut;
			initfreebut();
			initTopText();
	}
	
	// to be used for cleanUp() hierarchy
	@Override
	public void cleanUp() {
		if (spriteListeners != null){
			// Iterates over a copy because removeFreeSpriteListener modifies the list being
			// walked.
			Iterator e = new ArrayList(spriteListeners).iterator();
			while (e.hasNext()) {
				ActionListener al = (ActionListener) e.next();
				removeFreeSpriteListener(al);
			}
			spriteListeners = null;
		}
		
		if (topText != null) {
			topText.cleanUp();
			topText = null;
		}
		if (butfree != null) {
			// The mouse listeners were registered only when a button existed, so they are removed
			// under the same condition before the button is released.
			this.getApplet().removeMouseListener(this);
			this.getApplet().removeMouseMotionListener(this);
			butfree.cleanUp();
			butfree = null;
		}
		super.cleanUp();
	}
	
	
	protected void initfreebut(){
		
		// a missing free button is allowed
		if(butfree == null){
			return;
		}
		
		// resolvePlacement turns the configured placement into a pixel offset from the sprite size
		// and frame size. The results overwrite the SpritePlacement fields, so the object passed
		// in is changed.
		freePlacement.plcementX = SpritePlacement.resolvePlacement(freePlacement.plcementX, butfree.sprToBlit.getWidth(), this.getWidth() );
		freePlacement.plcementY = SpritePlacement.resolvePlacement(freePlacement.plcementY, butfree.sprToBlit.getHeight(), this.getHeight());
		
		
		// The hit area is absolute: with startX 100 and a resolved x of 20, the button's left edge
		// is at 120.
		Rectangle r =
			new Rectangle(startX + freePlacement.plcementX, startY + freePlacement.plcementY,
					butfree.sprToBlit.getWidth(), butfree.sprToBlit.getHeight());
		butfree.myArea = r;
		// Registration happens only past the null check above, which is what lets the mouse
		// handlers use butfree without checking it.
		this.getApplet().addMouseListener(this);
		this.getApplet().addMouseMotionListener(this);
	}
	
	protected void initTopText(){
		// The horizontal placement is resolved against the frame rectangle's width and the
		// vertical one against the height of the top border sprite, so the title sits within the
		// top border.
		topTextPlacement.plcementX = SpritePlacement.resolvePlacement(topTextPlacement.plcementX, topText.getWidth(), recArea.getSize().width );
		topTextPlacement.plcementY = SpritePlacement.resolvePlacement(topTextPlacement.plcementY, topText.getHeight(), this.top.getHeight());
	}

	@Override
	public void render(MasterImage mi) {
		super.render(mi);
		// The title is drawn relative to the frame origin, while the button area below already
		// holds positions that include startX/startY.
		mi.blit(topText.imgSprite, 0, 0, startX + topTextPlacement.plcementX,
				startY + topTextPlacement.plcementY, topText.getWidth(),
				topText.getHeight(), (short) 1);	
		if(butfree == null){
			return;
		}

		// myArea already includes startX/startY, so its location is used directly as the target.
		mi.blit(butfree.sprToBlit.imgSprite, 0, 0,
				butfree.myArea.getLocation().x, butfree.myArea.getLocation().y,
				butfree.sprToBlit.getWidth(), butfree.sprToBlit.getHeight(),
				(short) 1);

		
	}
	
public void mouseExited(MouseEvent event) {
}

public void mouseEntered(MouseEvent event) {
}

public void mouseReleased(MouseEvent event) {
	  // Fires only when the release lands inside the button and the button is not disabled. A
	  // press inside followed by a release outside sends nothing.
	  if(butfree.myArea.contains(event.getPoint()) && !butfree.bDisabled) {
	  	sendActionEvent("FREE");
		  }
}

public void mousePressed(MouseEvent event) {
	
}

public void mouseClicked(MouseEvent event) {
	
}

public void mouseMoved(MouseEvent event) {
	// bMouseOver makes this act only on entering or leaving the area, so moves that stay in the
	// same state neither swap sprites nor redraw.
	if(butfree.myArea.contains(event.getPoint())){
		if(butfree.bMouseOver)
			return;		
		butfree.bMouseOver = true;
		
		butfree.sprToBlit = butfree.mouseover;
		reDraw();
			
	} 
	else {
		if(!butfree.bMouseOver)
			return;
		butfree.bMouseOver = false;
		
		butfree.sprToBlit = butfree.normal;
		reDraw();
	}
}

public void mouseDragged(MouseEvent event) {
	
}

	/**
	 * Register an action listener to be notified when the free button is released.
	 * 
	 * @param al  The action listener.
	 */
	public void addFreeSpriteListener(ActionListener al) {
		spriteListeners.add(al);
	}
	
	/**
	 * Unregister an action listener so it receives no more notifications.
	 * 
	 * @param obs  The action listener.
	 */
	public void removeFreeSpriteListener(ActionListener obs) {
		spriteListeners.remove(obs);
	}
	
	/**
	 * Notifies action listeners that an action has occurred.
	 *
	 * @param s  String command
	 */
	protected void sendActionEvent(String s) {
		ActionEvent e = new ActionEvent(this,0,s);
		// The listener count is read once before the loop. Each listener gets the same event, with
		// id 0 and this frame as source.
		int size = spriteListeners.size();

		for (int i = 0; i < size; i++) {
			ActionListener al = (ActionListener) spriteListeners.get(i);
			al.actionPerformed(e);
		}
	}
}
