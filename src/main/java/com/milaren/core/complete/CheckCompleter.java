package com.milaren.core.complete;

/**
 * Base of the completers that check the configuration (isComplete); doComplete is supported only
 * where a subclass says so.
 */
public abstract class CheckCompleter extends CompleterSkeleton {

	@Override
	public boolean isCompleteSupported() {
		return true;
	}
}
