/*
 * Calls static helper methods on the bridged type-extension class for VTType values.
 */
package com.milaren.configit.runtime;

import com.milaren.configit.runtime.utils.NBridgeHelper;

/**
 * Utility class with extension methods for ConfigIt.Runtime.PMType
 * 
 */
public class VTTypeExt {

    public static final String NType = "Configit.Runtime.PMTypeExt";

    public static boolean isNumerice(VTType type) {
        // The type is sent as its bridge enum to the static IsNumeric method.
        return NBridgeHelper.invokeStaticCast(NType, "IsNumeric", false,
                type.getNEnum());
    }
}
