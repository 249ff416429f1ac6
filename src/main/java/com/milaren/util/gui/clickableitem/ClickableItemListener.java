/*
 * Tracks the mouse over a set of registered clickable items, keeps their hover flags and repaint
 * requests up to date, and turns mouse events into action events. mouseMoved hit-tests each
 * enabled item and records the hovered one in mouseOnItem, which press and release then act on.
 * Hover changes and presses go to the motion listeners through sendEvent, while a release goes to
 * the two click-listener lists.
 */
package com.milaren.util.gui.clickableitem;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Clickable item listener
 * 
 */
public class ClickableItemListener extends MouseAdapter implements MouseMotionListener {
  
    private final List items = new ArrayList();
    private final List itemClickedlisteners = new ArrayList();
    private final List itemClickedlistenersIDEvents = new ArrayList();
    private final List listeners = new ArrayList();
    /**
     * The item a press or release acts on; it is set on hover and cleared by any item losing
     * hover, so null means no press or click is reported.
     */
    private ClickableItem mouseOnItem = null;
        
    public final static String ON_ITEM = "ONITEM";
    public final static String OFF_ITEM = "OFFITEM";
    public final static String CLICKED_ITEM = "CLICKEDITEM";
    public final static String PRESSED_ITEM = "PRESSEDITEM";
        
    public void addItem(ClickableItem ici) {
        items.add(ici);
    }

    public void removeItem(ClickableItem ici) {
        items.remove(ici);
    }

    public void addItemClickedListener(ActionListener al) {
        itemClickedlisteners.add(al);
    }

    public void addItemsIDClickedListener(ActionListener al) {
        itemClickedlistenersIDEvents.add(al);
    }

    public List getItemsIDClickedListener() {
        return itemClickedlisteners;
    }

    public void removeItemsIDClickedListener(ActionListener al) {
        itemClickedlistenersIDEvents.remove(al);
    }

    public void removeItemClickedListener(ActionListener al) {
        itemClickedlisteners.remove(al);
    }

    public void addMotionListener(ActionListener al) {
        listeners.add(al);
    }

    public void removeMotionListener(ActionListener al) {
        listeners.remove(al);
    }

    /**
     * Leaving the component un-hovers every item still flagged, which also resets mouseOnItem.
     */
    @Override
    public void mouseExited(MouseEvent e)
    {
        ClickableItem ici = null;
        for (int i = 0; i < items.size(); i++) {
            ici = (ClickableItem) items.get(i);
            if (ici.hasMouseOver())
                doMouseOff(ici);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (mouseOnItem == null)
            return;

        // The click-listener list gets the item itself as event source, while the ID list gets the
        // item's ID string.
        ActionListener al = null;
        mouseOnItem.setMouseClicked();
        mouseOnItem.requestRepaint = true;

        for (int j = 0; j < itemClickedlisteners.size(); j++) {
            al = (ActionListener) itemClickedlisteners.get(j);
            al.actionPerformed(new ActionEvent(mouseOnItem, 0, CLICKED_ITEM));
        }
        for (int j = 0; j < itemClickedlistenersIDEvents.size(); j++) {
            al = (ActionListener) itemClickedlistenersIDEvents.get(j);
            al.actionPerformed(new ActionEvent(mouseOnItem.getID(), 0, CLICKED_ITEM));
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        if (mouseOnItem == null)
            return;
        mouseOnItem.setMousePressed();
        mouseOnItem.requestRepaint = true;
        sendEvent(mouseOnItem, PRESSED_ITEM);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        ClickableItem ici = null;
        for (int i = 0; i < items.size(); i++) {
            ici = (ClickableItem) items.get(i);
            if (ici.isEnabled()) {
                if (isMouseOver(e.getPoint(), ici))
                    doMouseOver(ici);
                else {
                    if (ici.hasMouseOver())
                        doMouseOff(ici);
                }
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        
    }

    /**
     * Bounds are exclusive on all sides: for x=10 and width 20, p.x from 11 to 29 hits, while 10
     * and 30 miss.
     */
    protected boolean isMouseOver(Point p, ClickableItem ici) {
        int w = ici.getImageWidth();
        int h = ici.getImageHeight();
        if (p.x < w + ici.x && p.y < h + ici.y && p.x > ici.x && p.y > ici.y)
            return true;
        return false;
    }

    private void doMouseOver(ClickableItem ici) {
        ici.setMouseOver(true);
        ici.requestRepaint = true;
        mouseOnItem = ici;
        sendEvent(ici, ON_ITEM);
    }

    private void doMouseOff(ClickableItem ici) {
        mouseOnItem = null;
        ici.setMouseOver(false);
        ici.requestRepaint = true;
        sendEvent(ici, OFF_ITEM);
    }

    /**
     * Motion listeners receive ON_ITEM, OFF_ITEM and PRESSED_ITEM (and DRAGGED from the subclass),
     * with the item or point as source.
     */
    protected void sendEvent(Object o, String event) {
        if (listeners.size() == 0)
            return;

        ActionListener al = null;
        for (int j = 0; j < listeners.size(); j++) {
            al = (ActionListener) listeners.get(j);
            al.actionPerformed(new ActionEvent(o, 0, event));
        }
    }
}
