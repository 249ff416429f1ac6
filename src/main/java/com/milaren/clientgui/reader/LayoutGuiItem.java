/*
 * Deprecated item base that stores a layout and a position and answers every position query from
 * that position.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoId;

/**
 * @deprecated Use GUIItemData directly.
 */
@Deprecated
public class LayoutGuiItem extends GUIItemData {
    private final Layout layout;
    private Position     position;

    public LayoutGuiItem(ProtoId id, Layout layout, Position position) {
        super(id);
        this.layout = layout;
        this.position = position;
    }

    /**
     * @deprecated Use GUIItemData directly.
     */
    @Deprecated
    public Layout getLayout() {
        return layout;
    }

    @Override
    public void updateXYPosition(int x, int y) {
        // The field is replaced by whatever update returns, which is why it is not final.
        position = position.update(x, y);
    }

    @Override
    public int getXPositionInt() {
        return position.getX();
    }

    @Override
    public int getYPositionInt() {
        return position.getY();
    }

    @Override
    public HALIGNMENT getXAlignment() {
        // Always NUMBER on both axes, whatever position is stored.
        return HALIGNMENT.NUMBER;
    }

    @Override
    public VALIGNMENT getYAlignment() {
        return VALIGNMENT.NUMBER;
    }

    @Override
    public int getPositionOrder() {
        return position.getOrder();
    }
}
