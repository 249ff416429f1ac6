/*
 * Maps interop enum values to Java enum constants by name, and wraps a type name and value into an
 * NEnum.
 */
package com.milaren.configit.runtime.utils;

import com.velvetia.nbridge.NEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnumHelper {
    protected static Logger logger = LoggerFactory.getLogger(EnumHelper.class);

    public static <T extends Enum<T>> T parse(NEnum option, Class<T> enumType) {
        return parse(option.getValue(), enumType);
    }
    
    public static <T extends Enum<T>> T parse(String str, Class<T> enumType) {
        // The first constant whose name matches ignoring case wins; with no match the miss is
        // logged and null is returned, so callers must check.
        for (T c : enumType.getEnumConstants()) {
            if (c.name().equalsIgnoreCase(str))
                return c;
        }
        logger.error(enumType.getSimpleName() + " '{}' unrecognized", str);
        return null;
    }
 
    public static NEnum parse(String dotNetName, String dotNetValue) {
        return new NEnum(dotNetName, dotNetValue);
    }
}
