package com.milaren.core.connection.chain;

/**
 * How the components of a chain follow each other.
 */
public enum ChainType {
	/** the values of the chained variable follow the head of the chain */
	FOLLOW,
	/** the values are mirrored along the chain */
	MIRROR
}
