/*
 * Extends the item listener for a clipped viewport whose content scrolls horizontally. Hit tests
 * map the mouse point into content coordinates using the clip origin and the current scroll
 * offset. Dragging moves that offset, clamped to the range set by setScrollData, and reports it as
 * a DRAGGED event.
 */
package com.milaren.util.gui.clickableitem;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * ClickableItemMouseMotionListener: to listen events from mouse motion
 * 
 *
 */
public class ClickableItemMouseMotionListener extends ClickableItemListener {
    private final int clipX, clipY, clipW, clipH;
    private boolean bCliping;
    /**
     * Held by reference, so drags write the new offset into the Point the caller passed to
     * setScrollData.
     */
    private Point scrollPointer;
    private int scrollToX; 
    private int scrollToY;
    private int speed;
    private final Point clickPoint;
    
    public final static String DRAGGED = "DRAGGED";

    /**
     * No clip area; clipping is off, so hit tests shift only by the scroll offset.
     */
    public ClickableItemMouseMotionListener() {
        clipX = 0;
        clipY = 0;
        clipW = 0;
        clipH = 0;
        bCliping = false;
        scrollToX = 0; 
        scrollToY = 0;
        speed = 0;
        this.scrollPointer = new Point(0,0);
        this.clickPoint = new Point(0,0);
    }
        
    public ClickableItemMouseMotionListener(int clipx, int clipy, int clipw, int cliph) {
        clipX = clipx;
        clipY = clipy;
        clipW = clipw;
        clipH = cliph;
        bCliping = true;
        scrollToX = 0; 
        scrollToY = 0;
        speed = 0;
        this.scrollPointer = new Point(0,0);
        this.clickPoint = new Point(0,0);
    }

    public void setScrollData(int stx, int sty, int s, Point sp) {
        scrollToX = stx; 
        scrollToY = sty;
        speed = s;
        this.scrollPointer = sp;
    }

    public void mousePressed(MouseEvent e){
        // Recorded before the superclass handling, so the first drag measures its delta from the
        // press point.
        Point p = e.getPoint();
        clickPoint.x = p.x;
        clickPoint.y = p.y;
        super.mousePressed(e);
    }


    public void mouseDragged(MouseEvent e) {
        Point newPoint = e.getPoint();
        Point p = new Point();
        // Both branches compute the same value, the old offset plus the leftward movement.
        // Example: offset 50, press at 100, drag to 80 gives 70; with scrollToX 60 it is clamped
        // to 60.
        int check = 0;
        if(clickPoint.x - newPoint.x < 0)
            check = scrollPointer.x + clickPoint.x - newPoint.x;
        else
            check = scrollPointer.x +clickPoint.x - newPoint.x;
        
        if (check > scrollToX) {
            p.x = scrollToX; 
            scrollPointer.x = scrollToX;
        }
        else if (check < 0){
            p.x = 0; 
            scrollPointer.x = 0;
        }else{
            p.x = check; 
            scrollPointer.x = check;
        }
        sendEvent(p,DRAGGED);
        
        // Advancing the reference point makes each drag event apply only its own increment.
        clickPoint.x = newPoint.x;
        clickPoint.y = newPoint.y;
    }

    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
    }

    /**
     * The clip test includes its edges. With clipX 100 and a scroll offset of 40, p.x 130 maps to
     * content x 70, which is then tested exclusively against the item's bounds.
     */
    protected boolean isMouseOver(Point p, ClickableItem ici) {
        if (useCliping()) {
            if (p.x < clipX || p.y < clipY)
                return false;
            if (p.x > clipX + clipW || p.y > clipY + clipH)
                return false;
        }
        int w = ici.getImageWidth();
        int h = ici.getImageHeight();
        if (p.x - clipX + scrollPointer.x  < w + ici.x && p.y - clipY < h + ici.y 
                && p.x - clipX + scrollPointer.x > ici.x && p.y - clipY > ici.y )
            return true;
        return false;
    }

    protected boolean useCliping() {
        return bCliping;
    }

    protected void setCliping(boolean b) {
        bCliping = b;
    }
}
