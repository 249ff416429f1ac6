/*
 * Holds the settings for a WYSIWYG editor read from a Tag: a legacy flag, whether formatting is
 * stripped on paste, a line-break flag, and a list of toolbars, each holding button groups. The
 * nested Builder does the parsing. It reads the flag parameters, then walks the child tags named
 * toolbar and, inside each, the children whose type resolves to a button group type. The data
 * constructor takes the builder's fields as they are, including the same toolbar list object.
 * Sorting happens on read: getToolbars sorts the toolbars, and each Toolbar's iterator sorts its
 * groups, both by ascending order value.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.items.input.JavaScriptWYSIWYGInputArea;
import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class WysiwygEditorData extends GUIItemData {

    private boolean useLegacy;
    /**
     * The builder's own list, reordered in place by getToolbars, so toolbar order changes after
     * the first read.
     */
    private List<Toolbar> toolbars;
    private boolean stripFormatOnPaste;
    private boolean useBr;

    /**
     * Leaves every field at its Java default, including a null toolbar list; only the builder
     * constructor fills the fields.
     */
    public WysiwygEditorData() {
    }
    public WysiwygEditorData(Builder builder) {
        super(builder.id);
        useLegacy         = builder.useLegacy;
        toolbars          = builder.toolbars;
        stripFormatOnPaste = builder.stripFormatOnPaste;
        useBr             = builder.useBr;
    }

    public boolean isLegacy() {
        return useLegacy;
    }

    /**
     * Getter for the field toolbars.
     * @return the toolbars ordered.
     */
    public List< Toolbar > getToolbars() {
        // Collections.sort is stable, so toolbars with equal order keep their parse order; for
        // example, orders 2, -1, 0 come back as -1, 0, 2.
        Collections.sort(toolbars);
        return toolbars;
    }

    public boolean stripFormatOnPaste() {
        return stripFormatOnPaste;
    }

    public boolean useBr() {
        return useBr;
    }

    public static class Builder implements com.milaren.util.Builder<WysiwygEditorData> {

        private static final String TAG_TOOLBAR = "toolbar";
        private static final String PARAM_ORDER = "order";
        private static final String PARAM_TYPE = "type";
        private static final String PARAM_LEGACY = "legacy";
        private static final String PARAM_REMOVE_FORMAT = "removeformattingonpaste";

        private ProtoId             id;
        private boolean             useLegacy;
        private List< Toolbar >     toolbars;
        public        boolean       useBr;
        public        boolean       stripFormatOnPaste;

        public Builder(Tag tag) {
            id = new ProtoId.Builder(tag).build();
            // Boolean.parseBoolean gives false for a missing parameter or any value other than
            // "true" (case ignored), so legacy mode is off unless it is asked for.
            useLegacy          = Boolean.parseBoolean(tag.getParameter(PARAM_LEGACY));
            // This builder always sets this flag to true; no tag parameter controls it.
            useBr              = true;
            // The "true" default means stripping is on unless the parameter is present with a
            // value other than true.
            stripFormatOnPaste = Boolean.parseBoolean(tag.getParameter(PARAM_REMOVE_FORMAT, "true"));
            toolbars           = parseToolbars(tag);
        }

        private List<Toolbar> parseToolbars(Tag tag) {
            List<Toolbar> bars = new ArrayList<Toolbar>();
            // Only children named toolbar are used; children with other names are skipped.
            for (Tag toolbar : tag) {
                if (toolbar.nameIs(TAG_TOOLBAR)){
                    // A missing or non-numeric order falls back to -1, so "3" gives 3 and "abc"
                    // gives -1; unordered toolbars then sort ahead of any toolbar with order 0 or
                    // higher.
                    int order = NumberUtils.toInt(toolbar.getParameter(PARAM_ORDER, "-1"), -1);
                    Toolbar t = new Toolbar();
                    t.setOrder(order);
                    if (toolbar.nameIs(TAG_TOOLBAR)) {
                        for (Tag buttonGroup : toolbar) {
                            // Every child of a toolbar is tried, whatever its name; a child whose
                            // type does not resolve gives null and is dropped.
                            ButtonGroup group = parseButtonGroup(buttonGroup);
                            if (group != null) {
                                t.addGroup(group);
                            }
                        }
                    }
                    // The toolbar is added even if none of its children produced a group.
                    bars.add(t);
                }
            }
            return bars;
        }

        private ButtonGroup parseButtonGroup(Tag tag) {
            String type = tag.getParameter(PARAM_TYPE);
            // A null result means the type parameter named no known group type, and the child is
            // skipped.
            JavaScriptWYSIWYGInputArea.ButtonGroupType g = JavaScriptWYSIWYGInputArea.ButtonGroupType.getByName(type);
            if (g != null) {
                // Uses the same -1 fallback as toolbars, so groups without an order sort first
                // within their toolbar.
                int order = NumberUtils.toInt(tag.getParameter(PARAM_ORDER, "-1"), -1);
                ButtonGroup group = new ButtonGroup(g);
                group.setOrder(order);
                return group;
            }
            return null;
        }

        @Override
        public WysiwygEditorData build() {
            return new WysiwygEditorData(this);
        }
    }

    public static class ButtonGroup implements Comparable< ButtonGroup > {
        private JavaScriptWYSIWYGInputArea.ButtonGroupType group;
        private int order;

        public ButtonGroup(JavaScriptWYSIWYGInputArea.ButtonGroupType group) {
            this.group = group;
        }

        int getOrder() {
            return order;
        }

        void setOrder(int order) {
            this.order = order;
        }

        public JavaScriptWYSIWYGInputArea.ButtonGroupType getType() {
            return group;
        }

        @Override
        public int compareTo(ButtonGroup other) {
            // Sorts ascending by order; equal orders compare as 0, so a stable sort keeps their
            // insertion order.
            return Integer.valueOf(order).compareTo(Integer.valueOf(other.order));
        }

    }

    /**
     * A toolbar is iterated, not indexed, so callers always see its groups in sorted order.
     */
    public static class Toolbar implements Comparable< Toolbar >, Iterable< ButtonGroup > {
        private List< ButtonGroup > groups;
        private int order;

        public Toolbar() {
            groups = new ArrayList<ButtonGroup>();
        }
        int getOrder() {
            return order;
        }
        void setOrder(int order) {
            this.order = order;
        }
        void addGroup(ButtonGroup group) {
            groups.add(group);
        }

        @Override public int compareTo(Toolbar other) {
            return Integer.valueOf(order).compareTo(Integer.valueOf(other.order));
        }

        @Override public Iterator<ButtonGroup> iterator() {
            // Sorts the backing list on each call, before handing out the iterator; groups added
            // later are placed correctly on the next iteration.
            Collections.sort(groups);
            return groups.iterator();
        }
    }
}
