/*
 * Builds a tree of menu entries. Each node has text, image, order, an optional action and a GUI
 * function, and its child entries are created only when the first one is added. An entry with
 * neither text nor image counts as a separator, and sort orders every level of the tree by its
 * order value.
 */
package com.milaren.clientgui.reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MenuBarData extends GUIProto implements FunctionalGUI {
    /**
     * -1 until set; entries added with an explicit order keep that order.
     */
    private int order = -1;
    /**
     * Starts as an empty string, so an entry made by the no-arg constructor is not a separator
     * unless setText(null) is called.
     */
    private String text = "";
    private String image = null;
    private List<MenuBarData> items = null;
    private ActionData action = null;
    private String guifunction = null;

    void setFunction(String guifunction) {
        this.guifunction = guifunction;
    }

    @Override
    public String getFunction() {
        return guifunction;
    }

    MenuBarData() {
        super(GuiProtoType.GUI_MENUBAR);
    }

    MenuBarData(String text, int order, ActionData action) {
        this();
        this.text = text;
        this.order = order;
        this.action = action;
    }

    void setOrder(int order) {
        this.order = order;
    }

    void setText(String text) {
        this.text = text;
    }

    void setImage(String image) {
        this.image = image;
    }

    void addItem(String text, int order, ActionData action) {
        MenuBarData item = new MenuBarData(text, order, action);
        addItem(item);
    }

    void addSeperator(int order) {
        // Null text together with the default null image makes isSeperator return true.
        MenuBarData item = new MenuBarData(null, order, null);
        addItem(item);
    }

    void addItem(MenuBarData item) {
        // Created on the first add, so until then both list getters return null, not an empty
        // list.
        if (items == null) {
            items = new ArrayList<MenuBarData>();
        }
        items.add(item);
    }

    void setAction(ActionData action) {
        this.action = action;
    }

    public int getOrder() {
        return order;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public List<MenuBarData> getMenuItems() {
        return items;
    }

    public List<MenuBarData> getSubMenus() {
        return items;
    }

    public ActionData getAction() {
        return action;
    }

    public boolean isItem() {
        // True both when items is null and when it is empty.
        return !hasSubitems();
    }

    public boolean hasSubitems() {
        return ((items != null) && (items.size() > 0));
    }

    public boolean isSeperator() {
        return ((text == null) && (image == null));
    }

    /** Sorts the items by order, then each item's own items recursively. */
    void sort() {
        if (items == null) {
            return;
        }

        // Ascending by order, using comparisons rather than subtraction, so extreme values cannot
        // overflow. Collections.sort is stable, so equal orders keep insertion order. Example:
        // orders 3, 1, 3 sort to 1, 3, 3.
        Comparator cmp = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                int n1 = ((MenuBarData) o1).getOrder();
                int n2 = ((MenuBarData) o2).getOrder();
                return n1 < n2 ? -1 : n1 == n2 ? 0 : 1;
            }
        };

        Collections.sort(items, cmp);

        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            MenuBarData item = (MenuBarData) iter.next();
            // Recurses so every nested level is sorted too; entries without children return at
            // once.
            item.sort();
        }
    }
}
