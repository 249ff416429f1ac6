/*
 * Creates one ItemUnitConverter per unit style key and keeps it, and all of them share the integer
 * flag given to the cache. A key with no configured style, or any key when no style map was given,
 * gets a converter built from a fallback style.
 */
package com.milaren.clientgui.items.util.unit;

import com.milaren.clientgui.reader.UnitConversionData;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnitConversionCache {
    /** logger instance */
    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.util.unit.UnitConversionCache");
    /**
     * Fallback style used for a null key, a null style map or an unknown key.
     */
    private final static UnitConversionData DEFAULT_STYLE = new UnitConversionData("defaultunitconversionstyle", "1","","","");
    private final Map<String, UnitConversionData> unitdatamap;
    private final boolean isInteger;
    
    private final Map<String,UnitConverter> unitcache = new HashMap<String,UnitConverter>();
    
    public UnitConversionCache(Map<String, UnitConversionData> units, boolean integer) {
        unitdatamap = units;
        isInteger = integer;
    }
    
    public UnitConverter getUnitConverter(String unitkey) {
        // The converter is cached under the requested key, so an unknown key logs its warning only
        // on the first request. The null key is cached too, since HashMap allows it.
        if(!unitcache.containsKey(unitkey)) {
            UnitConverter converter = createUnitConverter(getUnitConversionData(unitkey));
            unitcache.put(unitkey, converter);
            return converter;
        }
        else return unitcache.get(unitkey);
    }

    private UnitConverter createUnitConverter(UnitConversionData ucdata) {
        return new ItemUnitConverter(ucdata,isInteger);
    }
    
    
    private UnitConversionData getUnitConversionData(String unitconversionStyleId) {
        // Determine if unitconversion should be applied...
        if(unitconversionStyleId ==null || unitdatamap == null) {
            return DEFAULT_STYLE;
        }

        UnitConversionData unitConversionData = unitdatamap.get(unitconversionStyleId);

        if (unitConversionData == null) {
            logger.warn("No style found for: {}", unitconversionStyleId);
            return DEFAULT_STYLE;
        }

        return unitConversionData;
    }    
}
