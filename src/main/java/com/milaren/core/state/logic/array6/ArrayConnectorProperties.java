/*
 * Names the build-info folder used for the connector's banner and module info.
 */
package com.milaren.core.state.logic.array6;

public class ArrayConnectorProperties {
    public static final String BUILD_INFO_FOLDER = "array6Connector";
}
