package com.milaren.core.complete;

/**
 * A completer that supports nothing; it stands for a missing completer and is the base of
 * completers that override only what they support.
 */
public class CompleterSkeleton extends Complete {

	@Override
	protected void init() {
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public boolean doComplete() {
		return false;
	}

	@Override
	public boolean isCompleteSupported() {
		return false;
	}

	@Override
	public boolean doCompleteSupported() {
		return false;
	}
}
