/*
 * Represents a group of reader items: children keep the order they were added in, and a panel lock
 * or style resolution applied to the group reaches the group itself and then each child.
 */
package com.milaren.clientgui.reader;

import java.util.ArrayList;
import java.util.List;

public class ItemGroupData extends GUIItemData {

    public final static int ITEMGROUP_MOVER              = 1;
    public final static int ITEMGROUP_RADIOBUTTONGROUP   = 2;
    public final static int ITEMGROUP_UNKNOWN            = 3;

    private final List<GUIItemData>  children;
    /**
     * The starting value matches ITEMGROUP_UNKNOWN, but the only constructor replaces it.
     */
    private int                 grouptype           = 3;

    ItemGroupData(int grouptype) {
        children = new ArrayList<GUIItemData>();
        this.grouptype = grouptype;
        setItemType("group");
    }

    public final int getGroupType() {
        return grouptype;
    }

    void addChildItem(GUIItemData item) {
        children.add(item);
    }

    public Iterable<GUIItemData> getChildItems() {
        return children;
    }

    @Override
    public void setPanelLock(String lock) {
        setLock(lock);
        // setPanelLock is setLock for a plain item and recurses for a nested group.
        for (GUIItemData subitem : getChildItems()) {
            subitem.setPanelLock(lock);
        }
    }

    @Override
    public boolean resolveStyle(StyleData styleData) {
        boolean result = true;
        // Using &= rather than && resolves every child even after a failure; the result is true
        // only if the group and all children succeed.
        result &= super.resolveStyle(styleData);
        for (GUIItemData each : children) {
            result &= each.resolveStyle(styleData);
        }
        return result;
    }
}
