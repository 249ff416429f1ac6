/*
 * Extends SourceMapper with table-specific steps: reading a raw value from an item row source by
 * source type, building data-source parameters from the row, and taking the missing-value override
 * from the row's group properties before the inherited lookup. StringValueCalculator calls
 * stringValueFor and then mapValue. createDataSourceParamValuesFor reuses stringValueFor for each
 * parameter, so parameters can come from item properties or from other columns of the same row.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.datasource.DataSourceManager;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.table.SourceMapData.SourceMapParameter;
import com.milaren.exporter.dte.table.SourceMapData.SourceType;
import com.milaren.exporter.dte.table.exceptions.SourceMapperException;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableSourceMapper extends SourceMapper {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.exporter.dte.table.SourceMapper");

    public TableSourceMapper(SourceMapData sourceMap, DataSourceManager dsm) {
        super(sourceMap, dsm);
    }

    /**
     * Returns a string without throwing: a missing value becomes the default when one is given;
     * otherwise a quoted error text is logged and returned in its place.
     */
    public String stringValueFor(SourceType type, String sourceId,
            ItemRowSource source, String defaultValue) {
        switch (type) {
            case PROPERTY: {
                String value = source.getItemProperty(sourceId);
                if (value != null) {
                    return value;
                }
                if (defaultValue != null) {
                    return defaultValue;
                }
                String error = String.format("'property=%s not found'", sourceId);
                logger.error(DebugController.MODEL, error);
                return error;
            }

            case COLUMN: {
                ItemTableEntry columnValue = source.getColumnValue(sourceId);
                if (columnValue != null) {
                    // A found column entry is returned in its string form, so a number column's
                    // result is read here as text.
                    return columnValue.getValueAsString();
                }
                if (defaultValue != null) {
                    return defaultValue;
                }
                String error = String.format("'column=%s not found'", sourceId);
                logger.error(DebugController.MODEL, error);
                return error;
            }

            // EXP_VAR, the only other SourceType, lands here.
            default: {
                String error =
                        String.format("'This type of sourcetype is not supported in the tableizer '%s''",
                                type.toString().toLowerCase());
                logger.error(DebugController.MODEL, error);
                return error;
            }
        }

    }

    public String mapValue(String keyValue, ItemRowSource source) throws SourceMapperException {
        // Identity maps skip both the parameter building and the override lookup.
        if (sourceMap.identity()) {
            return keyValue;
        }

        Map<String, String> parameters = createDataSourceParamValuesFor(source);
        String missingValueOverride = getMissingValueOverride(source);
        return mapValue(keyValue, parameters, missingValueOverride);

    }

    private String getMissingValueOverride(ItemRowSource source) {
        // Runs even when the map had no missingvalueproperty subtag; both ids passed are then
        // null.
        String missingValueOverride =
                source.getFirstGroupProperty(sourceMap.missingValueOverrridePropertyGroupId,
                        sourceMap.missingValueOverrridePropertyId);
        return missingValueOverride;
    }

    private Map<String, String> createDataSourceParamValuesFor(ItemRowSource source) {
        Collection<SourceMapParameter> params = sourceMap.getParameters();

        // Without parameters, the immutable empty map is what the data source manager receives.
        if (params.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, String> values = new HashMap<String, String>(params.size());
        for (final SourceMapParameter param : params) {
            // No default is given, so a missing source puts the error text into the map under that
            // key; duplicate keys keep the last value.
            String value = stringValueFor(param.sourceType, param.sourceId, source, null);
            values.put(param.key, value);
        }
        return values;
    }

}
