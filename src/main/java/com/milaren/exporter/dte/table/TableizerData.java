/*
 * Holds a tableizer transform's sort settings and its columns keyed by id, and keeps an ordered
 * column list in which any column that reads another column's result comes after that column.
 * Columns come either from a Builder that reads a tag's "sort" and "columns" subtags, or from a
 * template merged in through addTemplate. Both paths end in sortColumnsInExecutionOrder. It
 * rebuilds the ordered list and a header list from the map, so getColumns and getHeaders line up
 * index by index.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.exporter.dte.ItemTransformData;
import com.milaren.reader.Tag;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;
import com.milaren.util.graph.DirectedGraph;
import com.milaren.util.graph.TopologicalSort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableizerData extends ItemTransformData {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.TableTransformData");

    private SortData sortData;
    private List<TableTransformColumnData> tableTransformColumnDataList;
    private List<String> headers;
    /**
     * Keyed by column id; this map is the source from which the ordered list and the headers are
     * rebuilt.
     */
    private Map<String, TableTransformColumnData> tableTransformColumnDatas;

    public TableizerData(ProtoReader parser) {
        super(ItemTransformType.TABLEIZER, parser);
    }

    private TableizerData(Builder builder) {
        super(ItemTransformType.TABLEIZER, /* protoReader */ null);
        setProtoId(builder.id);
        if (builder.template != null) {
            setTemplateid(builder.template);
        }
        // The builder's default is SortData.NULL, which addTemplate treats as "no sort given".
        this.sortData = builder.sortData;
        this.tableTransformColumnDatas = builder.tableTransformColumnDatas;

        sortColumnsInExecutionOrder();
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<String> sortOrder() {
        return sortData.sortOrder;
    }

    public List<TableTransformColumnData> getColumns() {
        return this.tableTransformColumnDataList;
    }

    @Override
    public void addTemplate(ProtoDataset otherProto) {
        if (!(otherProto instanceof TableizerData)) {
            logger.error(
                    DebugController.MODEL,
                    "Tableizer: {} is using a wrong template: {}",
                    getID(),
                    otherProto.getID());
            return;
        }
        TableizerData other = (TableizerData) otherProto;

        // This table's own sort settings win unless they are still SortData.NULL, in which case
        // the template's are taken.
        this.sortData = (sortData != SortData.NULL) ? sortData : other.sortData;

        // Merge the two hash maps. Prioritize data from this table.
        Map<String, TableTransformColumnData> mergedColumnsMap =
                new HashMap<>(other.tableTransformColumnDatas);
        // Because putAll runs after copying the template's columns, this table's column replaces
        // the template's on a shared id. For example, template {a, b} and this {b, c} give a from
        // the template, and b and c from this table.
        mergedColumnsMap.putAll(tableTransformColumnDatas);
        this.tableTransformColumnDatas = mergedColumnsMap;

        sortColumnsInExecutionOrder();
    }

    private void sortColumnsInExecutionOrder() {
        // Must run after every change to the map, or the column list and headers would describe
        // the old columns.
        tableTransformColumnDataList = topologicalSort(tableTransformColumnDatas);
        headers = new ArrayList<>(tableTransformColumnDataList.size());
        for (TableTransformColumnData ttcd : tableTransformColumnDataList) {
            headers.add(ttcd.id);
        }
    }

    /**
     * Sort the columns using dependency information between them, so that columns are evaluated in
     * the correct order.
     *
     * @param map map of columns
     * @return sorted list of columns
     */
    private List<TableTransformColumnData> topologicalSort(
            Map<String, TableTransformColumnData> map) {
        DirectedGraph<TableTransformColumnData> directedGraph = new DirectedGraph<>();
        // If column uses the result of another column in either calculation, script, or as the
        // sourceColumn of a mapping, then it should be executed after that column.
        //
        // Add all columns to the directed graph, then add the restrictions.
        for (TableTransformColumnData column : map.values()) {
            // Every column becomes a node before any edge is added, so columns with no
            // dependencies still appear in the sorted result.
            directedGraph.addNode(column);
        }
        for (TableTransformColumnData column : map.values()) {
            // A column depends on another through its own COLUMN source, a source-map parameter of
            // type COLUMN, or a calc variable of type COLUMN.
            if (column.source == SourceMapData.SourceType.COLUMN) {
                // map.get returns null for an id not defined in this table, and addDependency then
                // adds no edge.
                TableTransformColumnData from = map.get(column.sourceId);
                addDependency(directedGraph, from, column);
            }
            for (SourceMapData.SourceMapParameter sourceMapParameter : column.sourceMap.getParameters()) {
                if (sourceMapParameter.sourceType == SourceMapData.SourceType.COLUMN) {
                    TableTransformColumnData from = map.get(sourceMapParameter.sourceId);
                    addDependency(directedGraph, from, column);
                }
            }
            for (CalcVar var : column.calcVars) {
                if (var.type == SourceMapData.SourceType.COLUMN) {
                    TableTransformColumnData from = map.get(var.sourceId);
                    addDependency(directedGraph, from, column);
                }
            }
        }

        // The result lists each edge's "from" column before its "to" column.
        return TopologicalSort.sort(directedGraph);
    }

    private void addDependency(
            DirectedGraph<TableTransformColumnData> directedGraph,
            TableTransformColumnData from,
            TableTransformColumnData to) {
        // If any of the columns does not exist, do nothing.
        if (from == null || to == null) {
            return;
        }
        // A column that refers to itself is logged and gets no edge.
        if (from.equals(to)) {
            logger.error(
                    DebugController.MODEL,
                    "In tableizer={}: Column={} is referenced from itself.",
                    VarargHelper.va(getID(), to.id));
            return;
        }
        // Two itemSum columns linked together are only logged; the edge is still added below.
        if (to.itemSum && from.itemSum) {
            logger.error(
                    DebugController.MODEL,
                    "In tableizer={}: Column={} is itemsum and" + " uses result from column={} which is also itemsum.",
                    VarargHelper.va(getID(), to.id, from.id));
        }
        directedGraph.addEdge(from, to);
    }

    public static class Builder implements com.milaren.util.Builder<TableizerData> {
        private final ProtoId id;
        private final String template;
        /**
         * Stays SortData.NULL when the tag has no "sort" subtag.
         */
        private SortData sortData = SortData.NULL;
        private final Map<String, TableTransformColumnData> tableTransformColumnDatas =
                new HashMap<>();

        public Builder(Tag tag) {
            this.id = new ProtoId.Builder(tag).build();
            this.template = tag.getParameter("template");

            // Subtags other than "sort" and "columns" are ignored. A second "sort" subtag replaces
            // the first.
            for (Tag subTag : tag) {
                if (subTag.nameIs("sort")) {
                    sortData = new SortData.Builder(subTag).build();
                } else if (subTag.nameIs("columns")) {
                    parseColumns(subTag);
                }
            }
        }

        private void parseColumns(Tag tag) {
            for (Tag subTag : tag) {
                TableTransformColumnData tableTransformColumnData =
                        new TableTransformColumnData.Builder(subTag).build();
                String columnId = tableTransformColumnData.getId();
                // On a duplicate id, the first definition is kept and each later one is logged and
                // dropped.
                if (tableTransformColumnDatas.containsKey(columnId)) {
                    logger.error(
                            DebugController.MODEL,
                            "In tableizer={}: Multiple columns defined with id={}.",
                            this.id.getId(),
                            columnId);
                    continue;
                }
                tableTransformColumnDatas.put(columnId, tableTransformColumnData);
            }
        }

        @Override
        public TableizerData build() {
            // The constructor takes this builder's map as it is and sorts it, so a build yields
            // ordered columns and headers at once.
            return new TableizerData(this);
        }
    }
}
