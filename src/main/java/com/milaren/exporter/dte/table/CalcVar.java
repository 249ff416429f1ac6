/*
 * Immutable description of one script variable. It holds the id the variable is bound under and
 * how its string is sourced (source type, source id, override property and group, source map). It
 * also holds the default value passed to the lookup and the value type that decides whether the
 * string becomes text, a number or a boolean.
 */
package com.milaren.exporter.dte.table;

import com.milaren.exporter.dte.ItemTable;

public class CalcVar {
    public final String id;
    public final SourceMapData.SourceType type;
    public final String sourceId;   
    public final String defaultValue;
    public final SourceMapData sourceMap;
    
    
    public final String valueOverrideProperty;
    public final String valueOverridePropertyGroupId;
    public final ItemTable.ColumnValueType valuetype;
    
    /**
     * The parameter order differs from the field order: valuetype comes second, and vop and vopGid
     * fill the override fields.
     */
    public CalcVar(
            String id, ItemTable.ColumnValueType valuetype,
            SourceMapData.SourceType type, String sourceId, 
            String vop, String vopGid,
            String defaultValue,
            SourceMapData sourceMap
            ) 
    {
        super();
        this.id = id;
        this.valuetype = valuetype;
        this.type = type;
        this.sourceId = sourceId;
        this.valueOverrideProperty = vop;
        this.valueOverridePropertyGroupId = vopGid;
        this.defaultValue = defaultValue;
        this.sourceMap = sourceMap;
    }
                
}
