/*
 * Lists the value types of constant expressions and converts each type to and from the bridge enum
 * named by DOTNETNAME.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConstantExpression type ( unit, int,datetime,string,float,bool)
 * 
 */
public enum VTType {
    String,
    Bool,
    Int,
    Float,
    DateTime,
    Unit;

    private static Logger logger = LoggerFactory
			.getLogger(VTType.class);
    public static final String DOTNETNAME = "Configit.Runtime.PMType";

    public static VTType parse(NEnum type) {
        return parse(type.getValue());
    }

    /**
     * Scans every constant ignoring case, so "datetime" gives DateTime. Unrecognized names are
     * logged and return null.
     */
    public static VTType parse(String value) {
        for (VTType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        logger.error("PMType '{}' unrecognized", value);
        return null;
    }

    public String getName() { return name(); };
    /**
     * The constant's exact name becomes the .NET enum value.
     */
    public NEnum getNEnum() {
		return new NEnum(DOTNETNAME, name());
	};

}
