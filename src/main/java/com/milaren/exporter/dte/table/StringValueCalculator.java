/*
 * Produces one string value for a row source. A value-override property wins when it is set and
 * yields a non-null value; otherwise the raw value is read by source type and id through the
 * TableSourceMapper and then passed through its source map. Lookup failures from the map are
 * rewrapped as ColumnValueException with the same message.
 */
package com.milaren.exporter.dte.table;

import com.milaren.exporter.dte.table.SourceMapData.SourceType;
import com.milaren.exporter.dte.table.exceptions.ColumnValueException;
import com.milaren.exporter.dte.table.exceptions.SourceMapperException;

public class StringValueCalculator {

    private final String valueOverridePropertyId;

    private final String valueOverridePropertyGroupId;

    private final TableSourceMapper mapper;

    private final SourceType sourceType;

    private final String sourceId;

    public StringValueCalculator(SourceType sourceType,
            String sourceId,
            String vop, String vopGid,
            TableSourceMapper mapper) {
        this.mapper = mapper;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        valueOverridePropertyId = vop;
        valueOverridePropertyGroupId = vopGid;
    }

    /**
     * No default is passed, so a missing property or column yields the mapper's error text.
     */
    public String valueFor(ItemRowSource source) throws ColumnValueException {
        return valueFor(source, null);
    }

    public String valueFor(ItemRowSource source, String defaultValue) throws ColumnValueException {
        String overrideValue = valueOverride(source);
        if (overrideValue != null) {
            return overrideValue;
        }

        // The default only replaces a missing raw value; it still goes through the source map
        // afterwards.
        String value = mapper.stringValueFor(sourceType, sourceId, source, defaultValue);

        try {
            return mapper.mapValue(value, source);
        } catch (SourceMapperException e) {
            throw new ColumnValueException(e.getMessage(), e);
        }
    }

    private String valueOverride(ItemRowSource source) {
        // With no override property configured, the override step is skipped; a null result from
        // the group-property lookup also falls through to the mapped value.
        if (valueOverridePropertyId == null) {
            return null;
        }
        return source.getFirstGroupProperty(valueOverridePropertyGroupId,
                valueOverridePropertyId);
    }

}
