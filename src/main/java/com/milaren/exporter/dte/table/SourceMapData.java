/*
 * Describes how a raw value is mapped to another through a lookup table: which data source to
 * query, which column holds the key, which column holds the result, the parameters handed to the
 * data source, and an optional property that supplies a value when the key is absent. The Builder
 * reads this from a tag and its parameters and missingvalueproperty subtags. IDENTITY is a shared
 * instance whose identity() returns true; SourceMapper and TableSourceMapper check this before any
 * lookup and then return the key unchanged.
 */
package com.milaren.exporter.dte.table;

import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceMapData {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.exporter.dte.table.SourceMapData");

    public final static SourceMapData IDENTITY = new SourceMapData() {
        @Override
        public boolean identity() {
            return true;
        }
    };

    /**
     * Says where a parameter value is read from; TableSourceMapper reads PROPERTY and COLUMN, and
     * gives an error text for EXP_VAR.
     */
    public enum SourceType {
        PROPERTY, COLUMN, EXP_VAR
    };

    public final String dataSource;
    public final String id;
    public final String keyColumn;
    public final String valueColumn;
    private final List<SourceMapParameter> parameters;

    /**
     * Property group and property id taken from the missingvalueproperty subtag; both stay null
     * when that subtag is absent.
     */
    public final String missingValueOverrridePropertyGroupId;
    public final String missingValueOverrridePropertyId;

    /**
     * Used only for IDENTITY; the lookup fields stay null, and the mappers return before reading
     * them because identity() is true.
     */
    private SourceMapData() {
        id = "identitymap";
        dataSource = null;
        keyColumn = null;
        valueColumn = null;
        parameters = Collections.emptyList();
        missingValueOverrridePropertyId = null;
        missingValueOverrridePropertyGroupId = null;
    }

    public SourceMapData(Builder b) {
        id = b.id;
        dataSource = b.dataSource;
        keyColumn = b.keycolumn;
        valueColumn = b.valueColumn;
        parameters = b.parameters;
        missingValueOverrridePropertyId = b.mvoId;
        missingValueOverrridePropertyGroupId = b.mvoGroupId;
    }

    public String getID() {
        return id;
    }

    public Collection<SourceMapParameter> getParameters() {
        return parameters;
    }

    /**
     * False for every map made by the Builder; only the IDENTITY subclass overrides this to true.
     */
    public boolean identity() {
        return false;
    }

    public static class Builder implements com.milaren.util.Builder<SourceMapData> {

        private final String id;

        private final String dataSource;

        private final String valueColumn;

        private final String keycolumn;

        private final List<SourceMapParameter> parameters = new ArrayList<SourceMapParameter>();

        private String mvoId;

        private String mvoGroupId;

        /**
         * Source type for parameters that have no sourcetype attribute; it is "property" when the
         * one-argument constructor is used.
         */
        private final String defaultsourcetype;

        public Builder(Tag tag) {
            this(tag, "property");
        }

        public Builder(Tag tag, String defaultsourcetype) {
            this.defaultsourcetype = defaultsourcetype;
            // Without an id attribute, the id falls back to the tag's name.
            id = tag.getParameter("id", tag.getName());
            dataSource = tag.getParameter("datasource", true);
            keycolumn = tag.getParameter("keycolumn", true);
            valueColumn = tag.getParameter("valuecolumn", true);

            parseSubtags(tag);

        }

        private void parseSubtags(Tag tag) {
            for (final Tag subTag : tag) {
                // Both checks run for each subtag: every parameters subtag adds to the list, while
                // a later missingvalueproperty subtag overwrites an earlier one.
                if (subTag.nameIs("parameters")) {
                    parseParameters(subTag);
                }

                if (subTag.nameIs("missingvalueproperty")) {
                    parseMissingValue(subTag);
                }

            }
        }

        private void parseParameters(Tag tag) {
            for (final Tag subTag : tag) {
                String key = subTag.getParameter("id", true);
                String sourcetype = subTag.getParameter("sourcetype", defaultsourcetype);
                // The text is upper-cased to match an enum constant, so "column" gives COLUMN; an
                // unknown name makes valueOf throw IllegalArgumentException and the build stops.
                SourceType sourceType = SourceType.valueOf(sourcetype.toUpperCase());
                String sourceid = subTag.getParameter("sourceid", true);

                parameters.add(new SourceMapParameter(key, sourceType, sourceid));
            }
        }

        private void parseMissingValue(Tag tag) {
            mvoId = tag.getParameter("sourceid", true);
            mvoGroupId = tag.getParameter("propertygroupid", true);
        }

        @Override
        public SourceMapData build() {
            return new SourceMapData(this);
        }

    }

    public static class SourceMapParameter {
        public final String key;
        public final String sourceId;
        public SourceType sourceType;

        public SourceMapParameter(String key, SourceType sourceType, String sourceid) {
            this.key = key;
            sourceId = sourceid;
            this.sourceType = sourceType;
        }
    }
}
