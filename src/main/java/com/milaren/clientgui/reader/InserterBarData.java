/*
 * Turns an inserter bar tag into bar data. The Builder reads the bar's attributes, then walks its
 * child tags for position, layout, lock, style, submenus, extra data and sort settings, and build
 * hands all of it to the constructor. Each submenu is parsed by InserterBarMenuData from its own
 * tag. The constructor sorts the submenus by their position attribute. resolveStyle later resolves
 * the bar style and every submenu style against the same style data, and each submenu style has
 * the bar style as its parent.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InserterBarData extends LayoutGuiItem {
    private final GUIBarStyle                style;
    private final List<InserterBarMenuData>  menus;
    private final String                     componentGraphicsId;
    private final int                        columns;
    private final boolean                    hideIllegal;
    private final ProtoDataset                    dataSet;
    private final boolean                    hideEmptyTabs;
    private final ComponentBarData.SortData  sortdata;

    public InserterBarData(Builder b) {
        super(b.protoId, b.layout, b.position);
        setItemType("inserterbar");
        // lockRef is null when the tag had no lock child.
        setLock(b.lockRef);
        componentGraphicsId = b.componentGraphicsId;
        style = b.style;
        // This is the builder's own list, not a copy, so the sort below also reorders the
        // builder's menus.
        menus = b.menus;
        columns = b.columns;
        hideIllegal = b.hideIllegal;
        hideEmptyTabs = b.hideEmptyTabs;
        dataSet = b.dataSet;
        sortdata = b.sortdata;
        // Orders submenus by ascending position. Equal positions compare as 0, and
        // Collections.sort is stable, so ties keep their tag order. Example: positions 2, 0, 2
        // become 0, 2, 2, with the two 2s in their original order.
        Collections.sort(menus, new Comparator<InserterBarMenuData>() {
            @Override
            public int compare(InserterBarMenuData o1, InserterBarMenuData o2) {
                if (o1.getPosition() == o2.getPosition()) {
                    return 0;
                }
                
                return o1.getPosition() > o2.getPosition() ? 1 : -1;
            }
        });
    }

    /** @deprecated */
    @Deprecated
    public GUIBarStyle getStyle() {
        return style;
    }

    @Override
    public boolean resolveStyle(StyleData styleData) {
        // bar style could be null
        if (style != null) {
            style.resolveStyle(styleData);
        }
        for (InserterBarMenuData menu : menus) {
            menu.getGuiMenuStyle().resolveStyle(styleData);
        }
        // Reports true whatever the individual style resolutions did.
        return true;
    }

    public List<InserterBarMenuData> getMenus() {
        return menus;
    }

    public String getComponentGraphicsId() {
        return componentGraphicsId;
    }

    public int getColumnCount() {
        return columns;
    }

    public ComponentBarData.SortData getSortData() {
        return sortdata;
    }

    public boolean hideIllegal() {
        return hideIllegal;
    }

    public Dataset getExtradata() {
        return dataSet;
    }

    public boolean hideEmptyTabs() {
        return hideEmptyTabs;
    }

    public static class Builder implements com.milaren.util.Builder<InserterBarData> {
        private final ProtoId                    protoId;
        /**
         * Defaults used when the tag has no matching child; parseChildren replaces them.
         */
        private Position                   position      = Position.DEFAULT_POSITION;
        private Layout                     layout        = Layout.DEFAULT_LAYOUT;
        private GUIBarStyle                style         = GUIBarStyle.DEFAULT_STYLE;
        private final List<InserterBarMenuData>  menus         = new ArrayList<InserterBarMenuData>();
        private final String                     componentGraphicsId;
        private final int                        columns;
        private final boolean                    hideIllegal;
        private ProtoDataset                          dataSet       = new ProtoDataset();
        private final boolean                    hideEmptyTabs;
        private String                     lockRef;
        /**
         * Used when no sort child is present: insertion order, with false and "undefined" as the
         * other two SortData arguments.
         */
        private ComponentBarData.SortData        sortdata      = new ComponentBarData.SortData(ComponentBarData.SortBy.INSERTION, false,
                                                                       "undefined");

        public Builder(Tag tag) {
            protoId = new ProtoId.Builder(tag).build();
            // With no parameter the bar has one column; a non-numeric value makes Integer.parseInt
            // throw NumberFormatException.
            columns = Integer.parseInt(tag.getParameter("nrhorizontalitems", "1"));
            componentGraphicsId = tag.getParameter("compgfxref");
            // Boolean.parseBoolean gives true only for "true", ignoring case; any other value, and
            // a missing parameter, gives false.
            hideIllegal = Boolean.parseBoolean(tag.getParameter("hideillegal", "false"));
            hideEmptyTabs = Boolean.parseBoolean(tag.getParameter("hideemptytabs", "false"));

            // Must run before the loop below, so that the parent given to each menu style is the
            // final bar style whatever order the style and submenu children appear in.
            parseChildren(tag);

            for (InserterBarMenuData menu : menus) { // menu styles inherit from the bar style
                menu.getGuiMenuStyle().setParent(style);
            }
        }

        /**
         * Handles children in document order. For position, layout, lock, style, extradata and
         * sort, a later child of the same name replaces an earlier one, while each submenu child
         * adds a menu; other names are ignored.
         */
        private void parseChildren(Tag tag) {
            for (Tag childTag : tag) {
                if (childTag.nameIs("position")) {
                    position = new Position.Builder(childTag).build();
                } else if (childTag.nameIs("layout")) {
                    layout = new Layout.Builder(childTag).build();
                } else if (childTag.nameIs("lock")) {
                    lockRef = childTag.getParameter("ref");
                } else if (childTag.nameIs("style")) {
                    Tag styleTag = childTag.getFirstChild(); // first child contains style content
                    // A style child with no content leaves the current style in place, whether
                    // that is the default or one parsed earlier.
                    if (styleTag != null) {
                        style = new GUIBarStyle.Builder(styleTag).build();
                    }
                } else if (childTag.nameIs("submenu")) {
                    menus.add(new InserterBarMenuData(childTag));
                } else if (childTag.nameIs("extradata")) {
                    // A fresh dataset is made for each extradata child, so only the last one's
                    // tags are kept.
                    dataSet = new ProtoDataset(new ProtoReader(),
                                                    ProtoDataset.DataSetType.EXTRADATA);
                    dataSet.parseTags(childTag);
                } else if (childTag.nameIs("sort")) {
                    sortdata = new ComponentBarData.SortData.BuilderSubTag(childTag).build();
                }
            }

        }

        @Override
        public InserterBarData build() {
            return new InserterBarData(this);
        }

    }

    public static class InserterBarMenuData {

        private final static Logger logger = LoggerFactory
                                                   .getLogger("com.milaren.clientgui.reader.InserterBarData");

        private final String                    id;
        private final String                    headerText;
        private final int                       position;
        /**
         * An immutable empty map until a table child is parsed, so it is not null by default.
         */
        private Map<String, String>             table  = Collections.emptyMap();
        /**
         * Null unless a vartable child sets it.
         */
        private String                          varId;
        private final int                       columnCount;
        private final String                    image;
        private GUIMenuStyle                    guiMenuStyle;

        public InserterBarMenuData(Tag tag) {
            guiMenuStyle = new GUIMenuStyle();

            id = tag.getParameter("id", "");
            headerText = tag.getParameter("headertext", "");
            position = Integer.parseInt(tag.getParameter("position", "0"));
            // -1 when the submenu gives no column count; as with position, a non-numeric value
            // makes parseInt throw.
            columnCount = Integer.parseInt(tag.getParameter("nrhorizontalitems", "-1"));
            image = tag.getParameter("image");

            parseChildren(tag);
        }

        /**
         * The last table, vartable or style child wins, and other children are ignored.
         */
        private void parseChildren(Tag tag) {
            for (Tag childTag : tag) {
                if (childTag.nameIs("table")) {

                    ProtoReaderGeneral prg = new ProtoReaderGeneral();
                    // The cast expects the general reader to return a Table for a table tag; any
                    // other result throws ClassCastException.
                    Table t = (Table) prg.parseTag(childTag);
                    table = t.getTable();
                } else if (childTag.nameIs("vartable")) {
                    varId = childTag.getParameter("varid");

                } else if (childTag.nameIs("style")) {

                    if (childTag.getFirstChild() != null) {
                        guiMenuStyle = new GUIMenuStyle.Builder(childTag.getFirstChild()).build();
                    }
                }
            }
        }

        public String getId() {
            return id;
        }

        public String getHeaderText() {
            return headerText;
        }

        public int getPosition() {
            return position;
        }

        public Map<String, String> getTable() {
            return table;
        }

        public String getVarId() {
            return varId;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public String getImage() {
            return image;
        }

        public GUIMenuStyle getGuiMenuStyle() {
            return guiMenuStyle;
        }

    }
}
