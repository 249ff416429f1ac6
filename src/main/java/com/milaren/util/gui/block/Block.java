/*
 * Abstract drawable element that has a position, a rotation in degrees and a layer that sets paint
 * order. paint moves and rotates the shared Graphics2D to the block, lets the subclass draw at the
 * origin, then sets the transform back to identity. The anchor id and the mouse-over flag let a
 * panel find blocks under the mouse and change how they draw.
 */
package com.milaren.util.gui.block;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Class that can render itself
 *
 */
public abstract class Block implements Comparable<Block> {

    /**
     * Identity transform set after every paint, so each block starts from the device origin; any
     * transform the Graphics2D had before paint is replaced too.
     */
    private static final AffineTransform resetTrans = new AffineTransform();

    private int xPos = 0;
    private int yPos = 0;
    private int rotation = 0;
    private int layer = 0;
    private String anchorid;
    private boolean mouseOver;

    public void paint(Graphics2D g) {
        g.translate(xPos, yPos);
        // Degrees to radians around the translated origin, which is the block's own position; e.g.
        // rotation 90 gives PI/2.
        g.rotate(Math.PI * rotation / 180);
        this.paintComponent(g);
        g.setTransform(resetTrans);
    }

    abstract void paintComponent(Graphics2D g);

    public abstract Rectangle getBoundingBox();

    public int getXPos() {
        return xPos;
    }

    public Block setXPos(int posX) {
        xPos = posX;
        return this;
    }

    public int getYPos() {
        return yPos;
    }

    public Block setYPos(int posY) {
        yPos = posY;
        return this;
    }

    public int getRotation() {
        return rotation;
    }

    public Block setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public int getLayer() {
        return layer;
    }

    public Block setLayer(int layer) {
        this.layer = layer;
        return this;
    }

    @Override
    public int compareTo(Block o) {
        // Ascending by layer, so after sorting, layer 0 images paint before layer 1 texts and the
        // texts end up on top.
        return layer > o.layer ? 1 : (layer == o.layer ? 0 : -1);
    }

    @Override
    public String toString() {
        return "Pos: x=" + xPos + ", y=" + yPos
                + ", rotation=" + rotation;
    }

    void setAnchorRef(String anchorid) {
        this.anchorid = anchorid;
    }

    String getAnchor() {
        return this.anchorid;
    }

    /**
     * Points left of or above the block's position are rejected before the subclass bounding box
     * is consulted; the box must be in the same panel coordinates as the point.
     */
    public boolean isInBB(Point point) {
        int xdif = point.x - this.getXPos();
        int ydif = point.y - this.getYPos();
        if (xdif < 0 || ydif < 0) return false;
        Rectangle bb = this.getBoundingBox();
        return bb.contains(point);
    }

    public boolean isIn(Point point) {
        //TODO: is negative x, y relative to the component
        return isInBB(point);
    }

    /**
     * Final so subclasses read the hover state through isMouseOver but cannot change how it is
     * stored.
     */
    public final void setMouseOver(boolean b) {
        this.mouseOver = b;
    }

    protected final boolean isMouseOver() {
        return mouseOver;
    }

}
