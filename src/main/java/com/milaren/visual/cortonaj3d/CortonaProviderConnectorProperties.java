/*
 * Names the folder that the connector's build banner is read from.
 */
package com.milaren.visual.cortonaj3d;

public class CortonaProviderConnectorProperties
{
	public static final String BUILD_INFO_FOLDER = "cortonaJavaConnector";
}
