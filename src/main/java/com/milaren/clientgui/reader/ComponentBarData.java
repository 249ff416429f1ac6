/*
 * Reads a bar item from a Tag through the nested Builder and holds the result for the GUI: proto
 * id, variable, image resources, labels, sort settings and position. The Builder constructor reads
 * attributes, walks the child tags, where each old-style child (position, layout, lock, style,
 * label, sort) is logged and marks wrongFormat, then parses xPosition/yPosition and the bar's own
 * sort attributes. The constructor copies that state and sorts the labels by position.
 * resolveStyle swaps in a StyleBarData found by style reference, while getStyleNew rebuilds
 * barstyle from the deprecated GUIBarStyle when the old style tag was used. Size and position
 * getters take the larger of the new and deprecated values.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentBarData extends GUIItemData {

    /**
     * Also used by the static nested Builder for its parse warnings and errors.
     */
    private static final Logger logger = LoggerFactory.getLogger(ComponentBarData.class.getName());

    /**
     * Holds the builder's GUIBarStyle.DEFAULT_STYLE unless a non-empty style child tag replaced
     * it.
     */
    @Deprecated
    private final GUIBarStyle style;
    /**
     * Holds Layout.DEFAULT_LAYOUT unless a layout child tag replaced it; getLength and getHeight
     * compare against it.
     */
    @Deprecated
    private final Layout layout;
    /**
     * Holds Position.DEFAULT_POSITION unless a position child tag replaced it; the position
     * getters compare against it.
     */
    @Deprecated
    private Position position;


    /**
     * The builder's own list, sorted ascending by label position in the constructor.
     */
    private final List<ComponentBarLabel> labels;
    private final ImagesData resourcedata;
    /**
     * Read from a deprecated sort child using the by/reverse/reference attributes, or
     * DEFAULT_SORTDATA if there is none.
     */
    private final SortData sortdataInSubTag;
    /**
     * Read from the bar tag itself using the sortby/sortreverse/sortvar attributes; the Builder
     * always overwrites the default.
     */
    private final SortData sortdata;

    /**
     * Starts as an empty StyleBarData so the size getters work before any style is resolved;
     * resolveStyle or getStyleNew replaces it.
     */
    private StyleBarData barstyle;

    /**
     * From the xPosition attribute, default 0. If "abc" fails to parse, xPos and yPos both stay 0;
     * if only yPosition fails, xPos keeps its parsed value.
     */
    private int xPosition;
    private int yPosition;
    /**
     * True only when a style child tag with at least one child of its own was found.
     */
    private boolean usingDeprecatedStyleTag;


    /**
     * Immutable sort settings: the key to sort by, whether to reverse it, and a reference string.
     */
    public static final class SortData {
        /**
         * Used when no sort information is given: SortBy.DEFAULT, not reversed, reference
         * "undefined".
         */
        public static final SortData DEFAULT_SORTDATA = new SortData(SortBy.DEFAULT, false, "undefined");

        private final SortBy sortBy;
        private final boolean reverseSort;
        private final String sortReference;

        SortData(SortBuilder builder) {
            this(builder.sortBy, builder.reverseSort, builder.sortReference);
        }

        SortData(SortBy sortBy, boolean reverseSort, String sortReference) {
            this.sortBy = sortBy;
            this.reverseSort = reverseSort;
            this.sortReference = sortReference;
        }

        public SortBy getSortBy() {
            return sortBy;
        }

        public boolean isReverseSort() {
            return reverseSort;
        }

        public String getReference() {
            return sortReference;
        }

        /**
         * Reads the same three settings from a tag; subclasses supply only the attribute names.
         * The abstract name methods are called during construction, which works because they
         * return constants and touch no subclass field.
         */
        static abstract class SortBuilder implements com.milaren.util.Builder<SortData> {
            protected String sortReference;
            protected boolean reverseSort;
            protected SortBy sortBy;

            public SortBuilder(Tag tag) {
                // The name is uppercased before lookup, so "name" gives NAME; a value matching no
                // constant makes valueOf throw IllegalArgumentException out of the builder.
                String by = tag.getParameter(byAttr(), SortBy.DEFAULT.toString());
                this.sortBy = SortBy.valueOf(by.toUpperCase());

                // parseBoolean gives true only for "true" in any case; any other text, such as
                // "yes", gives false.
                String rev = tag.getParameter(reverseAttr(), Boolean.FALSE.toString());
                this.reverseSort = Boolean.parseBoolean(rev);

                // Unlike the other two attributes, no default is passed here.
                String ref = tag.getParameter(referenceAttr());
                this.sortReference = ref;
            }

            protected abstract String byAttr();

            protected abstract String reverseAttr();

            protected abstract String referenceAttr();
        }

        /**
         * Attribute names used inside the deprecated sort child tag.
         */
        public static class BuilderSubTag extends SortBuilder {

            public BuilderSubTag(Tag tag) {
                super(tag);
            }

            public SortData build() {
                return new SortData(this);
            }

            @Override
            protected String byAttr() {
                return "by";
            }

            @Override
            protected String reverseAttr() {
                return "reverse";
            }

            @Override
            protected String referenceAttr() {
                return "reference";
            }
        }

        /**
         * Attribute names read directly from the bar tag, each with a "sort" prefix.
         */
        public static class BuilderNonSub extends SortBuilder {

            public BuilderNonSub(Tag tag) {
                super(tag);
            }

            public SortData build() {
                return new SortData(this);
            }

            @Override
            protected String byAttr() {
                return "sortby";
            }

            @Override
            protected String reverseAttr() {
                return "sortreverse";
            }

            @Override
            protected String referenceAttr() {
                return "sortvar";
            }

        }
    }

    /**
     * Matched against tag values after uppercasing, so attribute values are case-insensitive.
     */
    public enum SortBy {
        ID,
        NAME,
        INSERTION,
        VARIABLE,
        LABEL,
        DEFAULT
    }


    /**
     * Copies the Builder's parsed state; the Builder must have finished parsing, which its
     * constructor guarantees.
     */
    public ComponentBarData(Builder builder) {
        super(builder.protoId);

        wrongFormat = builder.wrongFormat;

        setItemType("componentbar");
        resourcedata = builder.resources;
        setVariable(builder.varId);
        setLock(builder.lockRef);

        // deprecated
        layout = builder.layout;
        style = builder.style;
        position = builder.position;

        sortdataInSubTag = builder.sortdataInSubTag;
        sortdata = builder.sortdata;
        labels = builder.labels;
        xPosition = builder.xPos;
        yPosition = builder.yPos;

        // Orders labels ascending by position. Collections.sort is stable, so positions 3, 1, 3
        // give 1, 3, 3 with the two 3s in tag order.
        Collections.sort(labels, new Comparator<ComponentBarLabel>() {
            @Override
            public int compare(ComponentBarLabel o1, ComponentBarLabel o2) {
                if (o1.getPosition() == o2.getPosition()) {
                    return 0;
                }
                return o1.getPosition() > o2.getPosition() ? 1 : -1;
            }
        });

        barstyle = new StyleBarData();
        usingDeprecatedStyleTag = builder.usingDeprecatedStyleTag;
    }

    @Deprecated
    public GUIBarStyle getStyle() {
        return style;
    }

    /**
     * When the deprecated style tag was used, each call builds a fresh StyleBarData that keeps
     * only the previous length and height, so any style set by resolveStyle is otherwise replaced.
     * Orientation, the look-and-feel flag and the selected colour come from the deprecated
     * GUIBarStyle.
     */
    public StyleBarData getStyleNew() {

        // "corrected" deprecated style

        if (usingDeprecatedStyleTag) {
            int width = barstyle.getLength();
            int height = barstyle.getHeight();


            barstyle = new StyleBarData();

            barstyle.setLength(width);
            barstyle.setHeight(height);
            barstyle.setOutlineStyle(new StyleOutlineData());


            // << correction >>
            int orientation = style.getOrientation();
            boolean laf = style.isUseLAF();
            Color c = style.getColorSelected();

            int defaultThickness = 2;

            barstyle.setOrientation(orientation);
            barstyle.getButtonStyle().setUseLookAndFeel(laf);

            // This is barstyle's own button style, so the outline changes below take effect on
            // barstyle.
            StyleBarButtonData buttonStyle = barstyle.getButtonStyle();
            StyleOutlineData std = buttonStyle.getOutlineStyle();

            std.setThickness(defaultThickness);
            // An ARGB value of 0 with alpha enabled is fully transparent, so only the selected
            // colour shows on the outline.
            std.setColor(new Color(0, true));
            std.setSelectedColor(c);

        }


        return barstyle;
    }

    public Layout getLayout() {
        return layout;
    }

    public int getLength() {
        // Prefers whichever source is larger: a style length of 0 with a layout width of 120 gives
        // 120.
        return Math.max(barstyle.getLength(), layout.getWidth());
    }

    public int getXPositionInt() {
        // The deprecated position x and the xPosition attribute are compared, and the larger wins.
        return Math.max(position.getX(), xPosition);
    }

    public int getYPositionInt() {
        return Math.max(position.getY(), yPosition);
    }

    public int getHeight() {
        return Math.max(barstyle.getHeight(), layout.getHeight());
    }


    /**
     * Returns a new menu style whose parent is the deprecated bar style.
     */
    public GUIMenuStyle getMenuStyle() {
        GUIMenuStyle guiMenuStyle = new GUIMenuStyle();
        guiMenuStyle.setParent(style);

        return guiMenuStyle;
    }

    /**
     * Resolves the inherited and deprecated styles first, whatever happens next. It returns true
     * only when the referenced style exists and is a StyleBarData, which then becomes barstyle;
     * otherwise it logs and leaves barstyle unchanged.
     */
    public boolean resolveStyle(StyleData styleData) {
        super.resolveStyle(styleData);

        this.style.resolveStyle(styleData);

        // edge-case: no referenced style might be found
        String styleRef = this.getStyleRef();
        if (styleRef == null) {
            logger.warn("No style reference has been defined for the item {}", getID());
            return false;
        }

        // This local shadows the deprecated style field from here to the end of the method.
        StyleProto style = styleData.getStyle(styleRef);

        if (style == null) {
            logger.error("specified style not found : {}", getStyleRef());
            return false;
        }

        if (!(style instanceof StyleBarData)) {
            logger.error("styledata is not a barstyle : {}", this);
            return false;
        } else {
            barstyle = (StyleBarData) style;
            return true;
        }

    }

    public List<ComponentBarLabel> getLabels() {
        return labels;
    }

    public String getComponentGraphicsId() {
        // The graphics id is the image resources' table reference.
        return getResourceData().tablereference;
    }

    public SortData getSortDataFromSubTag() {
        return sortdataInSubTag;
    }

    public SortData getSortData() {
        return sortdata;
    }

    public ImagesData getResourceData() {
        return resourcedata;
    }

    @Override
    public boolean didEncounterWrongFormat() {
        // True when any deprecated child tag was seen while parsing.
        return wrongFormat;
    }

    boolean wrongFormat = false;

    public static class Builder implements com.milaren.util.Builder<ComponentBarData> {
        private final ProtoId protoId;
        private final String varId;

        @Deprecated
        private Position position = Position.DEFAULT_POSITION;
        @Deprecated
        private Layout layout = Layout.DEFAULT_LAYOUT;
        @Deprecated
        private GUIBarStyle style = GUIBarStyle.DEFAULT_STYLE;
        private final List<ComponentBarLabel> labels = new ArrayList<>();
        private String lockRef;

        private SortData sortdataInSubTag = SortData.DEFAULT_SORTDATA;
        private SortData sortdata = SortData.DEFAULT_SORTDATA;

        private ImagesData resources;
        private int xPos;
        private int yPos;

        private boolean usingDeprecatedPositionTag = false;
        private boolean usingDeprecatedStyleTag = false;


        /**
         * parseChildren runs before the position attributes are parsed so that
         * usingDeprecatedPositionTag already decides the log level.
         */
        public Builder(Tag tag) {
            this.protoId = new ProtoId.Builder(tag).build();
            this.varId = tag.getParameter("varid");

            // A missing varid is only logged; building continues with a null variable.
            if (varId == null) {
                logger.error("No varid specified for the bar '" +
                        protoId.getId() + "'");
            }

            tag.getParameter("compgfxref");

            parseChildren(tag);

            String x = tag.getParameter("xPosition", "0");
            String y = tag.getParameter("yPosition", "0");

            try {
                xPos = Integer.parseInt(x);
                yPos = Integer.parseInt(y);
            } catch (Exception e) {
                String msg = "Could not parse xPosition (" + x + ") and/or yPosition (" + y + ") as integers.";

                // A parse failure is a warning when the deprecated position child was seen, and an
                // error otherwise.
                if (usingDeprecatedPositionTag) {
                    logger.warn(msg);
                } else {
                    logger.error(msg);
                }
            }

            // Image resources and the bar-level sort attributes are read from the bar tag itself,
            // after the children.
            resources = new ImagesData.Builder(tag).build();
            sortdata = new SortData.BuilderNonSub(tag).build();
        }

        /**
         * Visits the direct children; names not matched below are ignored. A repeated position,
         * layout, style or sort child overrides the earlier one, while labels accumulate.
         */
        private void parseChildren(Tag tag) {
            for (Tag childTag : tag) {
                if (childTag.nameIs("position")) {
                    logger.warn("Bar with id '" +
                            protoId.getId() + "' is using deprecated tag " +
                            "'position'. Position must now be set directly on the bar item.");

                    wrongFormat = true;
                    usingDeprecatedPositionTag = true;

                    this.position = new Position.Builder(childTag).build();
                } else if (childTag.nameIs("layout")) {
                    layout = new Layout.Builder(childTag).build();

                    logger.warn("Bar with id '" +
                            protoId.getId() + "' is using deprecated tag " +
                            "'layout'. Please use a style reference instead (of type bar_style).");

                    wrongFormat = true;
                } else if (childTag.nameIs("lock")) {
                    logger.warn("Bar with id '" +
                            protoId.getId() + "' is using deprecated tag " +
                            "'lock'.");
                    wrongFormat = true;

                } else if (childTag.nameIs("style")) {
                    // The real style definition is the first child of the style tag; an empty
                    // style child is skipped without a warning or wrongFormat.
                    Tag styleTag = childTag.getFirstChild();
                    if (styleTag == null) {
                        continue;
                    }
                    usingDeprecatedStyleTag = true;

                    logger.warn("Bar with id '" +
                            protoId.getId() + "' is using deprecated tag " +
                            "'style'. Please use a style reference instead (of type bar_style).");

                    wrongFormat = true;

                    style = new GUIBarStyle.Builder(styleTag).build();

                } else if (childTag.nameIs("label")) {
                    logger.warn("Bar with id '" +
                            protoId.getId() + "' is using deprecated tag " +
                            "'label'.");

                    wrongFormat = true;
                    // Labels are added in tag order; the ComponentBarData constructor sorts them.
                    labels.add(new ComponentBarLabel.Builder(childTag).build());

                } else if (childTag.nameIs("sort")) {
                    logger.warn("Bar with id '" +
                            protoId.getId() + "' is using deprecated sub-tag " +
                            "'sort'.");

                    wrongFormat = true;


                    sortdataInSubTag = new SortData.BuilderSubTag(childTag).build();
                }
            }
        }

        /**
         * Set by parseChildren and copied into the built item.
         */
        boolean wrongFormat = false;


        public ComponentBarData build() {
            return new ComponentBarData(this);
        }
    }

}
