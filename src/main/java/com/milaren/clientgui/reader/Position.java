/*
 * Holds an immutable x/y coordinate together with a logical order value. The nested Builder reads
 * the "x", "y" and "order" parameters of a parsed tag, using 0, 0 and -1 when a parameter is
 * absent, and build() hands itself to the private constructor. Instances are never changed in
 * place: update() returns a new Position with the new coordinates and the old order.
 */
package com.milaren.clientgui.reader;

import com.milaren.reader.Tag;

@Deprecated
public class Position extends GUIProto {
    public static final Position DEFAULT_POSITION = new Position(0, 0, -1); 
    
    private final int x;
    private final int y;
    private final int order;
    
    
    private Position(Position.Builder b) {
        super(GuiProtoType.GUI_STYLE);
        this.x = b.x;
        this.y = b.y;
        this.order = b.order;
    }
    private Position(int x, int y, int order) {
        super(GuiProtoType.GUI_STYLE);
        this.x = x;
        this.y = y;
        this.order = order;
    }
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
    
    /**
     * Returns the position order.
     * Position order is a logical position rather than the physical one given by x/y.
     * 
     * @return
     */
    public int getOrder() {
        return order;
    }
    
    @Override
    public String toString() {
        return "X: " + x + " Y: " + y + "Order: " + order;
    }
    public static class Builder implements com.milaren.util.Builder<Position> {
        private final int x;
        private final int y;
        private final int order;
        public Builder(Tag tag) {
            // Integer.parseInt throws NumberFormatException when a parameter is present but is not
            // a decimal integer, so a malformed tag makes the Builder fail instead of using the
            // default.
            x = Integer.parseInt(tag.getParameter("x","0"));
            y = Integer.parseInt(tag.getParameter("y","0"));
            order = Integer.parseInt(tag.getParameter("order","-1"));
        }

        @Override
        public Position build() {
            return new Position(this);
        }
    }
    
    public Position update(int newX, int newY) {
        return new Position(newX,newY,order);
    }
}
