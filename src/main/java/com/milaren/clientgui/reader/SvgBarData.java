/*
 * Turns an svgbar element of a GUI template into the data a bar needs: its id, bound variable,
 * lock reference, position, layout, bar style, sort settings, labels and an optional array mapper.
 * SvgBarData.Builder first sets defaults, then walks the element's children in document order and
 * hands each recognised child tag to the matching nested builder; children with other names are
 * ignored. The SvgBarData constructor copies the builder's results and sets item type, variable
 * and lock through the inherited setters. After construction, resolveStyle passes the style data
 * on to the bar style.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *  Parameters available in guitemplate:
 *
 *  sort - sets the sortBy data. <p>Available parameters are:</p>
 *      reverse - defines whether the reverse of sortBy should be used. Available values are
 *         - true
 *         - false (default)
 *        
 *      by - defines, what the SvgBar is sorted by. Available values are:
 *          - id
 *          - name  
 *          - insertion (default)
 *          - variable (Name to be specified)
 *          - label
 *      
 *      reference - specify the reference the sorting is based on. Used only when using 
 *      variable sorting 
 * 
 *  lock - Lock a svgbar by specified variable
 *  <lock ref="a variable"/>
 * 
 *  label - Labels work inside the SvgBar. You can add as many labels as you like
 *      <label value="$somevariable" minvalue="60" style_reference="somestylefromthegui">
 *              @value =  a variable the statuslabel bases it's modification on       
 *              @minvalue =  a minimum of the valuevalues
 *              @style =   a style defined in the gui
 * 
 *  style - Style defines how the svgbar is drawn.
 *      <style...>
 * 
 * <pre>
 * &lt;svgbar varid....>
 *    &lt;position containingbox="" yposition="" xposition=""&gt;
 *    &lt;layout refname="left"&gt;
 *     &lt;label /&gt;
 *     &lt;style ../&gt;
 *      &lt;arraymapper svgimage=".." svgattributename=".." arrayfile=".."&gt;
 *        &lt;arrayvariable/&gt;
 *        &lt;tables&gt;
 *          &lt;table/&gt;
 *        &lt;/tables&gt;
 *      &lt;/arraymapper&gt;
 *    &lt;/svgbar&gt;
 * </pre>
 *
 */
public class SvgBarData extends LayoutGuiItem {

    private static final Logger logger = LoggerFactory.getLogger(SvgBarData.class);
    /**
     * Starts as GUIBarStyle.DEFAULT_STYLE in the builder and is replaced only by a style child
     * that has a first child tag.
     */
    private final GUIBarStyle style;
    private final SvgBarData.SvgBarArrayMapperData svgBarArrayMapperData;
    private final SvgBarData.SortData sortdata;
    private final List<ComponentBarLabel> labels;

    public static enum SortBy {

        ID,
        NAME,
        INSERTION,
        VARIABLE,
        LABEL
    }

    public static final class SortData {

        /**
         * Used when the svgbar has no sort child: insertion order, not reversed, and the literal
         * reference "undefined" rather than null.
         */
        public static final SortData DEFAULT_SORTDATA = new SortData(SortBy.INSERTION, false, "undefined");
        private final SortBy sortBy;
        private final boolean reverseSort;
        private final String sortReference;

        /**
         * Delegates to the field constructor so both creation paths set the same three fields.
         */
        SortData(final Builder builder) {
            this(builder.sortBy, builder.reverseSort, builder.sortReference);
        }

        SortData(final SortBy sortBy, final boolean reverseSort, final String sortReference) {
            this.sortBy = sortBy;
            this.reverseSort = reverseSort;
            this.sortReference = sortReference;
        }

        public SortBy getSortBy() {
            return this.sortBy;
        }

        public boolean isReverseSort() {
            return this.reverseSort;
        }

        public String getReference() {
            return this.sortReference;
        }

        public static class Builder implements com.milaren.util.Builder<SortData> {

            private final SortBy sortBy;
            private final boolean reverseSort;
            private final String sortReference;

            /**
             * Reads all three sort parameters once, so a SortData built from this builder never
             * changes afterwards.
             */
            public Builder(final Tag childTag) {
                final String by = childTag.getParameter("by", "insertion");
                // The value is upper-cased before the enum lookup, so "variable" and "Variable"
                // both give VARIABLE; any value that is not one of the five constant names makes
                // Enum.valueOf throw IllegalArgumentException, which aborts parsing of the whole
                // svgbar.
                this.sortBy = SortBy.valueOf(by.toUpperCase());
                final String rev = childTag.getParameter("reverse", "false");
                // Boolean.parseBoolean yields true only for "true" in any letter case; values such
                // as "yes" or "1" give false.
                this.reverseSort = Boolean.parseBoolean(rev);
                final String ref = childTag.getParameter("reference");
                this.sortReference = ref;
            }

            @Override
            public SortData build() {
                return new SortData(this);
            }
        }
    }

    public static final class SvgBarArrayMapperData {

        private static final Logger logger = LoggerFactory.getLogger(SvgBarData.SvgBarArrayMapperData.class);
        /**
         * Each mapper holds the values of its own arraymapper element.
         */
        private final String svgImage;
        private final String svgAttributeName;
        private final String arrayFile;
        /**
         * Variables and tables of this mapper's arraymapper element.
         */
        private final List<ArrayVariableData> arrayVariables 
                = new ArrayList<ArrayVariableData>();
        /**
         * Keyed by each parsed table's ID, so lookups go by ID rather than by document order.
         */
        private final HashMap<String, Table> tables = new HashMap<String, Table>();

        public String getSvgImage() {
            return svgImage;
        }
        
        public String getSvgAttributeName() {
            return svgAttributeName;
        }
        
        public String getArrayFile() {
            return arrayFile;
        }
        
        public SvgBarArrayMapperData(final Builder builder) {
            this.svgImage = builder.svgImage;
            this.svgAttributeName = builder.svgAttributeName;
            this.arrayFile = builder.arrayFile;
            this.arrayVariables.addAll(builder.arrayVariables);
            this.tables.putAll(builder.tables);
        }

        public static class Builder implements com.milaren.util.Builder<SvgBarData.SvgBarArrayMapperData> {

            private final String svgImage;
            private final String svgAttributeName;
            private final String arrayFile;
            private final List<ArrayVariableData> arrayVariables = new ArrayList<ArrayVariableData>();
            private final HashMap<String, Table> tables = new HashMap<String, Table>();
            
            public Builder(final Tag tag) {
                // Builder collects the values; build copies them into the new instance.
                this.svgImage = tag.getParameter("svgimage");
                this.svgAttributeName = tag.getParameter("svgattributename");
                this.arrayFile = tag.getParameter("arrayfile");
                parseChildren(tag);
            }

            private void parseChildren(final Tag tag) {
                // Only arrayvariable and tables children are read; any other child of arraymapper
                // is skipped.
                for (final Tag childTag : tag) {
                    if (childTag.nameIs("arrayvariable")) {
                        ArrayVariableData arrayVariable = new ArrayVariableData.Builder(childTag).build();
                        arrayVariables.add(arrayVariable);
                    } else if (childTag.nameIs("tables")) {
                        // Within tables, only children named table are parsed, and each one gets
                        // its own ProtoReaderGeneral.
                        for (final Tag tableTag : childTag) {
                            if (tableTag.nameIs("table")) {
                                final ProtoReaderGeneral prg = new ProtoReaderGeneral();
                                // The parsed result is cast to Table, so a table tag the reader
                                // turns into another type fails here with ClassCastException.
                                final Table table = (Table)prg.parseTag(tableTag);
                                // Two tables with the same ID keep only the one that appears later
                                // in the document.
                                tables.put(table.getID(), table);
                            }
                        }
                    }
                }
            }
            @Override
            public SvgBarData.SvgBarArrayMapperData build() {
                return new SvgBarData.SvgBarArrayMapperData(this);
            }
        }
    } 
    
    public static final class ArrayVariableData {

        private static final Logger logger = LoggerFactory.getLogger(ArrayVariableData.class);
        /**
         * Each instance holds id, flow and defaultvalue of its own arrayvariable element.
         */
        private final String id;
        private final String flow;
        private final String defaultvalue;

        public String getId() {
            return id;
        }

        public String getFlow() {
            return flow;
        }

        public String getDefaultValue() {
            return defaultvalue;
        }

        public ArrayVariableData(final Builder builder) {
            this.id = builder.id;
            this.flow = builder.flow;
            this.defaultvalue = builder.defaultvalue;
        }

        public static class Builder implements com.milaren.util.Builder<SvgBarData.ArrayVariableData> {

            private final String id;
            private final String flow;
            private final String defaultvalue;

            public Builder(final Tag tag) {
                this.id = tag.getParameter("id");
                this.flow = tag.getParameter("flow");
                this.defaultvalue = tag.getParameter("defaultvalue");
            }

            @Override
            public SvgBarData.ArrayVariableData build() {
                return new SvgBarData.ArrayVariableData(this);
            }
        }
    }

    /**
     * Builder fields are read directly, so the builder must have finished parsing before build is
     * called, which its constructor ensures.
     */
    public SvgBarData(final Builder builder) {
        super(builder.protoId, builder.layout, builder.position);
        setItemType("svgbar");
        setVariable(builder.varId);
        setLock(builder.lockRef);
        this.style = builder.style;
        this.sortdata = builder.sortdata; 
        this.svgBarArrayMapperData = builder.svgBarArrayMapperData; 
        // Takes the builder's list object itself, so getLabels returns that same list.
        this.labels = builder.labels;
    }

    public GUIBarStyle getStyle() {
        return this.style;
    }

    /**
     * Builds a new GUIMenuStyle on every call, with this bar's style as its parent, so callers do
     * not share one menu style instance.
     */
    public GUIMenuStyle getMenuStyle() {
        final com.milaren.clientgui.reader.GUIMenuStyle guiMenuStyle = new com.milaren.clientgui.reader.GUIMenuStyle();
        guiMenuStyle.setParent(this.style);
        return guiMenuStyle;
    }

    public SvgBarData.SortData getSortData() {
        return this.sortdata;
    }
    public SvgBarData.SvgBarArrayMapperData getSvgBarArrayMapperData() {
        return this.svgBarArrayMapperData;
    }
    public List<ComponentBarLabel> getLabels() {
        return this.labels;
    }
    
    @Override
    public boolean resolveStyle(StyleData styleData) {
        // The builder's default style keeps this non-null unless the style builder returned null;
        // the check only avoids calling through a null reference.
        if (this.style != null) {
            this.style.resolveStyle(styleData);
        }
        // Returns true whether or not a style was present, so callers cannot tell the two cases
        // apart from the result.
        return true;
    }

    public static class Builder implements com.milaren.util.Builder<SvgBarData> {

        private final ProtoId protoId;
        private final String varId;
        private Position position;
        private Layout layout;
        private GUIBarStyle style;
        /**
         * Labels are collected here, in document order, and passed to SvgBarData.
         */
        private final List<ComponentBarLabel> labels = new ArrayList<ComponentBarLabel>();
        private String lockRef;
        private SvgBarData.SortData sortdata;
        public SvgBarData.SvgBarArrayMapperData svgBarArrayMapperData;

        /**
         * Defaults are assigned before parseChildren runs; reversing the order would overwrite
         * values read from child tags with the defaults.
         */
        public Builder(final Tag tag) {
            this.position = Position.DEFAULT_POSITION;
            this.layout = Layout.DEFAULT_LAYOUT;
            this.style = GUIBarStyle.DEFAULT_STYLE;
            this.sortdata = SortData.DEFAULT_SORTDATA;
            this.protoId = new ProtoId.Builder(tag).build();
            // Read as a plain parameter without a default and passed unchanged to setVariable in
            // the SvgBarData constructor.
            this.varId = tag.getParameter("varid");
            parseChildren(tag);
        }

        /**
         * For single-valued children such as position, layout, lock, style, sort and arraymapper,
         * a later occurrence replaces an earlier one; for example two sort children leave only the
         * second in effect.
         */
        private void parseChildren(final Tag tag) {
            for (final Tag childTag : tag) {
                if (childTag.nameIs("position")) {
                    this.position = new Position.Builder(childTag).build();
                } else if (childTag.nameIs("layout")) {
                    this.layout = new Layout.Builder(childTag).build();
                } else if (childTag.nameIs("lock")) {
                    this.lockRef = childTag.getParameter("ref");
                } else if (childTag.nameIs("style")) {
                    // Only the first child of the style tag is turned into a GUIBarStyle; further
                    // children inside the same style tag are ignored.
                    final Tag styleTag = childTag.getFirstChild();
                    if (styleTag == null) {
                        // An empty style tag is skipped, so the style stays at the default or at
                        // whatever an earlier style child set.
                        continue;
                    }
                    this.style = new GUIBarStyle.Builder(styleTag).build();
                } else if (childTag.nameIs("label")) {
                    // Labels, unlike the other children, accumulate: three label children give
                    // three entries, in the order they appear.
                    this.labels.add(new ComponentBarLabel.Builder(childTag).build());
                } else if (childTag.nameIs("sort")) {
                    this.sortdata = new SvgBarData.SortData.Builder(childTag).build();
                } else if (childTag.nameIs("arraymapper")) {
                    // Without an arraymapper child this field stays null, so
                    // getSvgBarArrayMapperData can return null.
                    this.svgBarArrayMapperData 
                            = new SvgBarData.SvgBarArrayMapperData.Builder(childTag).build();
                        }
            }
        }

        @Override
        public SvgBarData build() {
            return new SvgBarData(this);
        }
    }
}
