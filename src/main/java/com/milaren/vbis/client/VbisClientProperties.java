/*
 * Holds the folder name constant used for client build information.
 */
package com.milaren.vbis.client;

public class VbisClientProperties {

    public static final String BUILD_INFO_FOLDER = "vbisClient";

}
