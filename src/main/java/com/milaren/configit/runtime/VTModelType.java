/*
 * Enumerates product model types and converts each type to and from the bridge enum named by
 * DOTNETNAME.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VTModelType {
    StandardVt,
    SAP,
    Sync,
    Generic;

	private static Logger logger = LoggerFactory
			.getLogger(VTType.class);
    public static final String DOTNETNAME = "Configit.Runtime.ModelType";

	public static VTModelType parse(NEnum type) {
		return parse(type.getValue());
	}

	/**
	 * Matches names ignoring case, so "sap" gives SAP. An unknown value is logged and returns
	 * null.
	 */
	public static VTModelType parse(String value) {
		for (VTModelType modelType : values()) {
			if (modelType.name().equalsIgnoreCase(value)) {
				return modelType;
			}
		}
		logger.error("ModelType '{}' unrecognized", value);
		return null;
	}

    /**
     * getName returns the constant's exact name, the same text getNEnum sends to .NET.
     */
    public String getName() { return name(); };
	public NEnum getNEnum() {
		return new NEnum(DOTNETNAME, name());
	};

}
