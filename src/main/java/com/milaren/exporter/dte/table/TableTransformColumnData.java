/*
 * Holds the immutable definition of one table transform column, read from a parsed tag through the
 * nested Builder. The Builder constructor picks the column kind from the tag name. Text and number
 * columns read one source, while calccolumn and scriptcolumn both become SCRIPT columns with an
 * expression and calc variables taken from subtags. Common attributes and the columnfactor,
 * valueoverrideproperty and sourcemap subtags are then applied to every kind. build() copies the
 * builder state into the final fields and substitutes defaults for a missing column factor or
 * source map.
 */
package com.milaren.exporter.dte.table;

import com.milaren.exporter.dte.ItemTable;
import com.milaren.exporter.dte.ItemTable.ColumnValueType;
import com.milaren.exporter.dte.table.ColumnFactor.ColumnFactorType;
import com.milaren.exporter.dte.table.SourceMapData.SourceType;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableTransformColumnData {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.exporter.dte.table.TableTransformColumnData");

    public static enum TableTransformColumnType {
        TEXT, CALCULATION, NUMBER, SCRIPT
    };

    public final TableTransformColumnType type;

    public final SourceType source;
    public final ColumnValueType valuetype;

    public final String sourceId;

    /**
     * Empty for text and number columns; for script columns, one entry per subtag that is not
     * script, resultvar, columnfactor, valueoverrideproperty or sourcemap.
     */
    public final List<CalcVar> calcVars;

    /**
     * Stays null unless a resultvar subtag is present.
     */
    public final String resultvar;;

    public final String id;

    public final String expression;

    /**
     * Set together with the group id only from a valueoverrideproperty subtag, otherwise null.
     */
    public final String valueOverrideProperty;

    public final String valueOverridePropertyGroupId;

    public final SourceMapData sourceMap;

    public final ColumnFactor columnFactor;

    public final boolean itemSum;

    /**
     * Like delimiter, only read when itemsum is true and the value type is not NUMBER, otherwise
     * null.
     */
    public final String sortparam;

    public final String delimiter;

    private TableTransformColumnData(Builder b) {
        id = b.id;
        expression = b.expression;
        calcVars = b.calcVars;
        resultvar = b.resultvar;
        type = b.type;
        valuetype = b.valuetype;
        source = b.source;
        sourceId = b.sourceid;
        itemSum = b.itemSum;
        delimiter = b.delimiter;
        sortparam = b.sortparam;
        // Without a columnfactor subtag the column falls back to ColumnFactor.UnitColumnFactor, so
        // readers never see null here.
        columnFactor = b.columnFactor == null ? ColumnFactor.UnitColumnFactor : b.columnFactor;
        valueOverrideProperty = b.valueOverrideProperty;
        valueOverridePropertyGroupId = b.valueOverridePropertyGroupId;
        // Without a sourcemap subtag the column falls back to SourceMapData.IDENTITY.
        sourceMap = b.sourceMap == null ? SourceMapData.IDENTITY : b.sourceMap;
    }

    public String getId() {
        return id;
    }

    public static class Builder implements com.milaren.util.Builder<TableTransformColumnData> {

        private ColumnValueType valuetype;

        /**
         * Starts as an immutable empty list so text and number columns carry no null; parseCalcCol
         * replaces it with a mutable list.
         */
        private List<CalcVar> calcVars = Collections.emptyList();

        private final String id;

        private String expression;

        private TableTransformColumnType type;

        private SourceType source;

        private String sourceid;

        private ColumnFactor columnFactor;

        private String valueOverrideProperty;

        private String valueOverridePropertyGroupId;

        private SourceMapData sourceMap;

        private boolean itemSum;

        private String resultvar;

        private String delimiter;

        private String sortparam;

        private static final String DEFAULT_DELIMITER = ", ";

        public Builder(Tag tag) {
            id = tag.getParameter("id", true);
            if (tag.nameIs("textcolumn")) {
                type = TableTransformColumnType.TEXT;
                valuetype = ColumnValueType.TEXT;
                parseSimple(tag);
            } else if (tag.nameIs("numbercolumn")) {
                type = TableTransformColumnType.NUMBER;
                valuetype = ColumnValueType.NUMBER;
                parseSimple(tag);
            } else if (tag.nameIs("calccolumn")) {
                // calccolumn tags are read exactly like scriptcolumn tags, with the expression
                // then rewritten into assignment form.
                logger.info("Attempting to create a scriptcolumn instead");
                type = TableTransformColumnType.SCRIPT;
                parseCalcCol(tag);
                expression = upgradeExpressionForCalcColumn(id, expression);
            } else if (tag.nameIs("scriptcolumn")) {
                type = TableTransformColumnType.SCRIPT;
                parseCalcCol(tag);
            }

            // Must run after the branch above, because parseCommon tests the valuetype that the
            // branch sets.
            parseCommon(tag);
            parseCommonSubtags(tag);
        }

        /**
         * Prefixes the column id as an assignment target unless an '=' already appears after the
         * first character. For id "total", "a*b" becomes "total=a*b" and "x=a*b" is kept, while
         * "=a" has its '=' at index 0 and becomes "total==a".
         */
        private String upgradeExpressionForCalcColumn(String columnid, String expression) {
            int index = expression.indexOf("=");
            if (0 < index) {
                return expression;
            }
            return columnid + "=" + expression;
        }

        private void parseCommon(Tag tag) {
            String is = tag.getParameter("itemsum", "false");
            itemSum = Boolean.parseBoolean(is);
            // For non-number item sums, values are joined with the delimiter (default ", ") and
            // may be ordered by sortproperty.
            if (itemSum && (valuetype != ColumnValueType.NUMBER)) {
                delimiter = tag.getParameter("delimiter", DEFAULT_DELIMITER);
                sortparam = tag.getParameter("sortproperty");
            }
        }

        private void parseSimple(Tag tag) {
            final String sourcetype = tag.getParameter("sourcetype", "property");
            // The attribute is upper-cased to match the SourceType constant, so "property" maps to
            // PROPERTY; an unknown name makes valueOf throw IllegalArgumentException.
            source = SourceType.valueOf(sourcetype.toUpperCase());
            sourceid = tag.getParameter("sourceid", true);
        }

        private void parseCalcCol(Tag tag) {
            String string = tag.getParameter("valuetype");
            // Script columns default to NUMBER when no valuetype attribute is given.
            valuetype = string != null ? ColumnValueType.parse(string) : ColumnValueType.NUMBER;

            calcVars = new ArrayList<CalcVar>(tag.getNumberTags());
            expression = tag.getParameter("expression", false);

            // A script subtag replaces the expression attribute, and any subtag that is neither
            // script, resultvar nor a common column subtag is read as a calc variable.
            for (final Tag subTag : tag) {
                // If several script subtags appear, the last one's content wins, and any script
                // subtag replaces the expression attribute.
                if (subTag.nameIs("script")) {
                    expression = subTag.getContent();
                } else if (subTag.nameIs("resultvar")) {
                    resultvar = subTag.getParameter("id", true);
                } else if (subTag.nameIs("columnfactor") || subTag.nameIs("valueoverrideproperty")
                        || subTag.nameIs("sourcemap")) {
                    // Read by parseCommonSubtags.
                } else {
                    final CalcVar param = parseCalcColParam(subTag);
                    calcVars.add(param);
                }
            }
        }

        private CalcVar parseCalcColParam(final Tag subTag) {
            final String varId = subTag.getParameter("id", true);
            final String st = subTag.getParameter("sourcetype", "property");
            final SourceType sourceType = SourceType.valueOf(st.toUpperCase());
            // A variable without sourceid reads the source named by its own id.
            final String sourceId = subTag.getParameter("sourceid", varId);
            final String dv = subTag.getParameter("defaultvalue");

            // Each calc variable can carry its own source map and value override, read from its
            // subtags the same way as for the column.
            SourceMapData sm = SourceMapData.IDENTITY;
            final Tag smTag = subTag.getSubtag("sourcemap");
            if (smTag != null) {
                sm = new SourceMapData.Builder(smTag).build();
            }

            String vop = null;
            String vopGid = null;
            final Tag voTag = subTag.getSubtag("valueoverrideproperty");
            if (voTag != null) {
                vop = voTag.getParameter("sourceid", true);
                vopGid = voTag.getParameter("propertygroupid", true);
            }

            final String string = subTag.getParameter("valuetype");
            final ColumnValueType valuetype =
                    string != null ? ColumnValueType.parse(string) : ColumnValueType.UNKNOWN;

            return new CalcVar(varId, valuetype, sourceType, sourceId, vop, vopGid, dv, sm);
        }

        /**
         * Runs for every column kind; if a subtag is repeated, the later one overwrites the
         * earlier values.
         */
        private void parseCommonSubtags(Tag tag) {
            for (final Tag subTag : tag) {
                if (subTag.nameIs("columnfactor")) {
                    final String st = subTag.getParameter("sourcetype", true);
                    // Upper-cased to match the ColumnFactorType constant; an unknown name makes
                    // valueOf throw IllegalArgumentException.
                    final ColumnFactorType columnFactorType = ColumnFactorType.valueOf(st.toUpperCase());

                    final String value = subTag.getParameter("sourceid", true);
                    columnFactor = new ColumnFactor(columnFactorType, value);
                } else if (subTag.nameIs("valueoverrideproperty")) {
                    valueOverrideProperty = subTag.getParameter("sourceid", true);
                    valueOverridePropertyGroupId = subTag.getParameter("propertygroupid", true);
                } else if (subTag.nameIs("sourcemap")) {
                    sourceMap = new SourceMapData.Builder(subTag).build();
                }
            }
        }

        @Override
        public TableTransformColumnData build() {
            // Each call builds a new column from the current builder state; the calcVars list is
            // handed over to the column as it is.
            return new TableTransformColumnData(this);
        }

    }
}
