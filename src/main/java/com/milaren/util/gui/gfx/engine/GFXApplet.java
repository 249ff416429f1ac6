/*
 * Swing base component that double-buffers through shownImage. On each paint, paintComponent
 * allocates a new image the size of the component, passes its Graphics to the subclass gfxUpdate,
 * and then draws whatever shownImage holds at the origin. gfxUpdate may replace shownImage.
 * destroy strips the listeners and drops the image.
 */
package com.milaren.util.gui.gfx.engine;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public abstract class GFXApplet extends JComponent {
	protected Image shownImage;

	/**
	 * JComponent has no init lifecycle, so whoever creates the component must call this to run
	 * gfxInit.
	 */
	public void init() {
		gfxInit();
	}

	public abstract void gfxInit();
	public abstract void gfxUpdate(Graphics g);
	/**
	 * Returns the shownImage.
	 * @return Image
	 */

	public Image getShownImage() {
		return shownImage;
	}

	/**
	 * Sets the shownImage.
	 * @param image The shownImage to set
	 */
	public void setShownImage(Image image) {
		shownImage = image;
	}


	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// gfxUpdate may replace shownImage, so the draw call below uses whatever image it leaves.
		checkImage();
		gfxUpdate(shownImage.getGraphics());
		g.drawImage(shownImage, 0, 0, this);
	}

	/**
	 * Is called to assure the existence of an image
	 * containing a bufferd update. 
	 */
	public void checkImage() {
		// A new image sized to the current component is created on every call, whether or not one
		// already exists.
		Dimension dim = getSize();
		if (shownImage != null) {
		}
		//create new image with the applets size
		shownImage = createImage(dim.width, dim.height);
	}
	public void destroy(){
		removeAWTListener();
		shownImage=null;
	}
	/**
	 * Removes every key, focus, mouse and mouse-motion listener, including the ones a subclass
	 * such as TextArea registers on itself.
	 */
	private void removeAWTListener(){
		KeyListener[] kl = getKeyListeners();
		if(kl!=null){
			int size = kl.length;
			for(int i=0;i<size;i++){
				removeKeyListener(kl[i]);
			}
		}
		FocusListener[] fl = getFocusListeners();
		if(fl!=null){
			int size = fl.length;
			for(int i=0;i<size;i++){
				removeFocusListener(fl[i]);
			}
		}
		MouseListener[] mi = getMouseListeners();
		if(mi!=null){
			int size = mi.length;
			for(int i=0;i<size;i++){
				removeMouseListener(mi[i]);
			}
		}
		MouseMotionListener[] mil = getMouseMotionListeners();
		if(mil!=null){
			int size = mil.length;
			for(int i=0;i<size;i++){
				removeMouseMotionListener(mil[i]);
			}
		}
	}
}
