package com.milaren.vbis.client.properties;

/**
 * Interface to indicate that the class has anything to do with the VbisProperties hierarchy.
 * ie. Either be a vbis property, or contain a vbis property.
 */
public interface VbisProperties {
}
