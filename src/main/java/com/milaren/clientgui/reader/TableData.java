/*
 * Parses a guitable tag into a layout item bound to a data source. TableData.Builder reads the
 * datasource id, then walks the children for position, layout, data source parameters and column
 * definitions. It builds one ColumnData per column together with its filter, action, layout, style
 * and conversion settings. The TableData constructor tags the item as "guitable" and sorts the
 * collected columns into ColumnData's natural order, so getColumnData indexes the sorted list, not
 * document order.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.DataSourceParameters;
import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A layout GUI item specifying a table data object.
 */
public class TableData extends LayoutGuiItem {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.TableData");
    private final String dataSourceId;
    private final List<ColumnData> columns;
    private final DataSourceParameters dataSourceParameters;

    /**
     * The builder's column list is kept and sorted in place rather than copied, so the builder and
     * this item share one list.
     */
    public TableData(final Builder builder) {
        super(builder.protoId, builder.layout, builder.position);
        setItemType("guitable");
        this.dataSourceId = builder.dataSourceId;
        this.columns = builder.columns;
        Collections.sort(this.columns);
        this.dataSourceParameters = builder.parameters;
    }

    public String getSourceTable() {
        return this.dataSourceId;
    }

    public List<ColumnData> getColumns() {
        return this.columns;
    }

    /**
     * Indexes the sorted columns; an index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public ColumnData getColumnData(final int index) {
        return this.columns.get(index);
    }

    public DataSourceParameters getDataSourceParameters() {
        return this.dataSourceParameters;
    }

    public static class Builder implements com.milaren.util.Builder<TableData> {

        private final ProtoId protoId;
        private String dataSourceId;
        private final List<ColumnData> columns;
        private Position position;
        private Layout layout;
        private DataSourceParameters parameters;

        /**
         * datasource wins when present. The older sourcetable parameter is read only when
         * datasource is null, and the deprecation warning is logged only if sourcetable was
         * actually found.
         */
        public Builder(final Tag tag) {
            this.columns = new ArrayList<ColumnData>();
            this.position = Position.DEFAULT_POSITION;
            this.parameters = DataSourceParameters.EMPTY;
            this.protoId = new ProtoId.Builder(tag).build();
            this.dataSourceId = tag.getParameter("datasource");
            if (dataSourceId == null) {
                this.dataSourceId = tag.getParameter("sourcetable");
                deprecateWarn(this.dataSourceId);
            }
            parseChildren(tag);
        }

        private void deprecateWarn(String sourcetable) {
            if (sourcetable == null) {
                return;
            }
            logger.warn(DebugController.MODEL, "sourcetable parameter is deprecated. Please use datasource on {}", this.protoId.getId());
        }

        /**
         * Columns may sit directly under the table, which logs a deprecation warning, or inside a
         * columns tag; both kinds go into the same list in document order. A repeated position,
         * layout or parameters child replaces the earlier one, and unknown names are ignored.
         */
        private void parseChildren(final Tag tag) {
            for (final Tag childTag : tag) {
                if(childTag.nameIs("column")) {
                    logger.warn(DebugController.DEPRECATED, "Adding column directly under guitable is deprecated. Please move then into columns on {}", this.protoId.getId());
                    parseColumn(childTag);
                } else if (childTag.nameIs("columns")) {
                    parsecolumns(childTag);
                } else if (childTag.nameIs("position")) {
                    this.position = new Position.Builder(childTag).build();
                } else if (childTag.nameIs("layout")) {
                    this.layout = new Layout.Builder(childTag).build();
                } else if (childTag.nameIs("parameters")) {
                    this.parameters = new DataSourceParameters.Builder(childTag).build();
                }
            }
        }

        /**
         * Every child of columns is parsed as a column, whatever its tag name.
         */
        private void parsecolumns(Tag tag) {
            for (final Tag columnTag : tag) {
                parseColumn(columnTag);
            }
        }

        /**
         * Defaults: order 0, celltype label, filtertype basic, valuetype string, visible true. A
         * non-numeric order such as "first" makes Integer.parseInt throw NumberFormatException.
         * Visible is true only for a case-insensitive "true", so "no" or "yes" both hide the
         * column.
         */
        private void parseColumn(Tag columnTag) {
            final String name = columnTag.getParameter("name");
            int order = Integer.parseInt(columnTag.getParameter("order", "0"));
            final String sourceColumn = columnTag.getParameter("sourcecolumn");
            final ColumnData.CellType cellType = ColumnData.CellType.parse(columnTag.getParameter("celltype", "label"));
            final ColumnData.FilterType filterType = ColumnData.FilterType.parse(columnTag.getParameter("filtertype", "basic"));
            final Class<?> valueType = getValueType(columnTag.getParameter("valuetype", "string"));
            final boolean visible = Boolean.parseBoolean(columnTag.getParameter("visible", "true"));
            final ColumnData cd = new ColumnData(name, order, sourceColumn, cellType, filterType, visible, valueType);
            
            // Column children are applied to the ColumnData already built; each repeated child of
            // the same kind calls the same setter again.
            for (final Tag childTag : columnTag) {
                if (childTag.nameIs("filter")) {
                    cd.setFilter(childTag.getParameter("criteria"));
                } else if (childTag.nameIs("filtervar")) {
                    parseFilterVar(cd, childTag);
                } else if (childTag.nameIs("actionref")) {
                    final ActionData actionData = new ProtoReaderActions().parseActionGeneral(childTag);
                    cd.setActionData(actionData);
                } else if (childTag.nameIs("layout")) {
                    cd.setLayout(new Layout.Builder(childTag).build());
                } else if (childTag.nameIs("style")) {
                    // Only the first child of a style tag is used; an empty style tag leaves the
                    // column style untouched.
                    final Tag styleTag = childTag.getFirstChild();
                    if (styleTag == null) {
                        continue;
                    }
                    cd.setStyle(new GUIStyle.Builder(styleTag).build());
                } else if (childTag.nameIs("convertvar")) {
                    cd.setConvertVar(childTag.getParameter("ref"));
                }
            }

            this.columns.add(cd);
        }

        /**
         * When the tag omits them, the operator defaults to EQUAL and the show-all keyword to
         * "showall".
         */
        private void parseFilterVar(final ColumnData cd, Tag filterVarTag) {
            cd.setFilterVar(filterVarTag.getParameter("varid"));
            cd.setFilterVarOperator(filterVarTag.getParameter("operator", "EQUAL"));
            final String showallKeyword = filterVarTag.getParameter("showallkeyword");
            if (showallKeyword != null) {
                cd.setShowallKeyword(showallKeyword);
            } else {
                cd.setShowallKeyword("showall");
            }
        }

        /**
         * Matches case-insensitively: "integer" gives Integer, "float" gives Double, and any other
         * text, such as "decimal", gives String.
         */
        private Class<?> getValueType(String valueType) {
            if (valueType.equalsIgnoreCase("integer")) {
                return Integer.class;
            } else if (valueType.equalsIgnoreCase("float")) {
                return Double.class;
            } else {
                return String.class;
            }
        }

        @Override
        public TableData build() {
            return new TableData(this);
        }
    }
}
