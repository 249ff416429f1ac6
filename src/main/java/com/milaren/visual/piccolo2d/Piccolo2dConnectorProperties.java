/*
 * Holds the folder name PiccoloConnector passes to BuildInfoProvider for its banner.
 */
package com.milaren.visual.piccolo2d;

public class Piccolo2dConnectorProperties {
    final public static String BUILD_INFO_FOLDER="piccolo2dConnector";
}
