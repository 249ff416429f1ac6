/*
 * Builds a bordered frame once into an offscreen MasterImage and then blits that cached image
 * wherever it is rendered. The full constructors store the size and position, set the edge sprites
 * and then call init. init fills the background, tiles the top and bottom edges between the corner
 * sprites, tiles the left and right sides between the top and bottom, and computes the inner
 * rectangle left for content. Without corners, empty sprites take the corners' place so the same
 * drawing code can run. cleanUp releases every sprite and detaches the component.
 */
package com.milaren.util.gui.gfx.engine;

import java.awt.Component;
import java.awt.Rectangle;

public class Frame extends GFXItem {
	public Sprite top, button, leftside, rightside;
	public Sprite lefttop, righttop, leftbutton, rightbutton;
	public boolean useCorners = true;
	public Rectangle recArea;
	public int bgColor;
	/*
	 * Constructor for frame with corners
	 */
	public Frame(
		Sprite top,
		Sprite button,
		Sprite leftSide,
		Sprite rightSide,
		Sprite leftTop,
		Sprite rightTop,
		Sprite leftButton,
		Sprite rightButton,
		int width,
		int height,
		int startX,
		int startY,
		int _bgColor, 
		Component component) {
		// Chaining first attaches the component before any drawing happens.
		this(component);
		this.height = height;
		this.width = width;
		this.startX = startX;
		this.startY = startY;
		setSprites(
			top,
			button,
			leftSide,
			rightSide,
			leftTop,
			rightTop,
			leftButton,
			rightButton);
		useCorners = true;
		bgColor = _bgColor;
		// init must run last because it reads the size and all eight sprites.
		init();
	}
	/*
	 * Constructor for frame without corners
	 */
	public Frame(
		Sprite top,
		Sprite button,
		Sprite leftSide,
		Sprite rightSide,
		int width,
		int height,
		int startX,
		int startY,
		int _bgColor, 
		Component component) {
		this(component);
		this.height = height;
		this.width = width;
		this.startX = startX;
		this.startY = startY;
		setSprites(top, button, leftSide, rightSide);
		useCorners = false;
		bgColor = _bgColor;
		init();
	}
	
	/**
	 * After this, the sprite fields are null, so calling init or calcAreaRectangle again would
	 * fail.
	 */
	public void cleanUp(){
		//Clean up
		if(top!=null){
			top.cleanUp();
			top=null;
		}
		if(button!=null){
			button.cleanUp();
			button=null;
		}
		if(leftside!=null){
			leftside.cleanUp();
			leftside=null;
		}
		if(rightside!=null){
			rightside.cleanUp();
			rightside=null;
		}
		if(lefttop!=null){
			lefttop.cleanUp();
			lefttop=null;
		}
		if(righttop!=null){
			righttop.cleanUp();
			righttop=null;
		}
		if(leftbutton!=null){
			leftbutton.cleanUp();
			leftbutton=null;
		}
		if(rightbutton!=null){
			rightbutton.cleanUp();
			rightbutton=null;
		}
		setComponent(null);
	}
	/**
	 * This constructor only attaches the component. Nothing is drawn until sprites, size and init
	 * are supplied.
	 */
	public Frame(Component component){
		setComponent(component);
	}

	public void setSprites(
		Sprite newTop,
		Sprite newButton,
		Sprite newLeftSide,
		Sprite newRightSide,
		Sprite newLeftTop,
		Sprite newRightTop,
		Sprite newLeftButton,
		Sprite newRightButton) {
		top = newTop;
		button = newButton;
		leftside = newLeftSide;
		rightside = newRightSide;
		lefttop = newLeftTop;
		righttop = newRightTop;
		leftbutton = newLeftButton;
		rightbutton = newRightButton;
	}

	public void setSprites(
		Sprite newTop,
		Sprite newButton,
		Sprite newLeftSide,
		Sprite newRightSide) {
		setSprites(
			newTop,
			newButton,
			newLeftSide,
			newRightSide,
			createFalse(),
			createFalse(),
			createFalse(),
			createFalse());
	}

	/**
	 * The placeholder lets setSprites fill the four corner slots, so the corner blits and width
	 * arithmetic still run in a frame without corners.
	 */
	protected Sprite createFalse() {
		return new Sprite();
	}

	protected void init() {
		imgFrame = new MasterImage(null, getWidth(), getHeight());
		drawFrame();
		calcAreaRectangle();
	}
	protected void drawFrame() {

		drawTopButtom();
		drawLRSide();
	}
	/**
	 * The inner rectangle starts just inside the left and top edges. Example: width 200, height
	 * 100, sides 5 wide, top and bottom 10 high give (5, 10, 190, 80).
	 */
	protected void calcAreaRectangle() {
		recArea =
			new Rectangle(
				leftside.getWidth(),
				top.getHeight(),
				width - leftside.getWidth() - rightside.getWidth(),
				height - top.getHeight() - button.getHeight());
	}
	public Rectangle getAreaRectangle() {
		return recArea;
	}
	protected void drawTopButtom() {
		// The background is filled first so any gap left by whole-tile tiling shows bgColor.
		imgFrame.fillRect(0, 0, width, height, bgColor);
		imgFrame.blit(
			lefttop.imgSprite,
			0,
			0,
			0,
			0,
			lefttop.getWidth(),
			lefttop.getHeight(),
			MasterImage.BLEND_NONE);
		// Integer division tiles only whole sprites. With width 200, corners 10 wide each and a
		// top tile 16 wide, 180 / 16 gives 11 tiles covering 176 pixels, and the remaining 4
		// pixels keep the background.
		int timesDrawTop =
			(width - lefttop.getWidth() - righttop.getWidth())
				/ top.getWidth();
		for (int i = 0; i < timesDrawTop; i++) {
			imgFrame.blit(
				top.imgSprite,
				0,
				0,
				lefttop.getWidth() + top.getWidth() * i,
				0,
				top.getWidth(),
				top.getHeight(),
				MasterImage.BLEND_NONE);
		}
		imgFrame.blit(
			righttop.imgSprite,
			0,
			0,
			width - righttop.getWidth(),
			0,
			righttop.getWidth(),
			righttop.getHeight(),
			MasterImage.BLEND_NONE);

		imgFrame.blit(
			leftbutton.imgSprite,
			0,
			0,
			0,
			height - leftbutton.getHeight(),
			leftbutton.getWidth(),
			leftbutton.getHeight(),
			MasterImage.BLEND_NONE);

		// The bottom row reuses the tile count from the top row, placing tiles at the bottom
		// tile's width after the lower-left corner.
		for (int i = 0; i < timesDrawTop; i++) {
			imgFrame.blit(
				button.imgSprite,
				0,
				0,
				leftbutton.getWidth() + button.getWidth() * i,
				height - button.getHeight(),
				button.getWidth(),
				button.getHeight(),
				MasterImage.BLEND_NONE);
		}
		imgFrame.blit(
			rightbutton.imgSprite,
			0,
			0,
			width - rightbutton.getWidth(),
			height - leftbutton.getHeight(),
			rightbutton.getWidth(),
			rightbutton.getHeight(),
			MasterImage.BLEND_NONE);
	}

	protected void drawLRSide() {
		// Sides fill only the height between the top and bottom edges. With height 100, top and
		// bottom 10 each and a 16-pixel side tile, 80 / 16 gives 5 tiles starting at y 10.
		int timesDrawSide =
			(height - top.getHeight() - button.getHeight())
				/ leftside.getHeight();
		for (int i = 0; i < timesDrawSide; i++) {
			imgFrame.blit(
				leftside.imgSprite,
				0,
				0,
				0,
				top.getHeight() + leftside.getHeight() * i,
				leftside.getWidth(),
				leftside.getHeight(),
				MasterImage.BLEND_NONE);
		}
		timesDrawSide =
			(height - top.getHeight() - button.getHeight())
				/ rightside.getHeight();

		for (int i = 0; i < timesDrawSide; i++) {
			imgFrame.blit(
				rightside.imgSprite,
				0,
				0,
				width - rightside.getWidth(),
				top.getHeight() + rightside.getHeight() * i,
				rightside.getWidth(),
				rightside.getHeight(),
				MasterImage.BLEND_NONE);
		}
	}

	public void render(MasterImage mi) {
		// Nothing is drawn until init has created the frame image.
		if (imgFrame == null)
			return;
		mi.blit(
			imgFrame,
			0,
			0,
			startX,
			startY,
			getWidth(),
			getHeight(),
			MasterImage.BLEND_NONE);
	}
}
