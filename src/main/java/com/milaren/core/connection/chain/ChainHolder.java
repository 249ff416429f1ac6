/*
 * Owns a component's chains, hands them out as a read-only view, and detaches every one of them on
 * cleanUp.
 */
package com.milaren.core.connection.chain;

import java.util.Collections;
import java.util.List;

/**
 * The chains of a component.
 */
public class ChainHolder {

	private final List<Chain> chains;

	public ChainHolder(List<Chain> chains) {
		this.chains = chains;
	}

	public List<Chain> getChains() {
		return Collections.unmodifiableList(chains);
	}

	public void cleanUp() {
		for (Chain each : chains)
			each.cleanUp();
	}
}
