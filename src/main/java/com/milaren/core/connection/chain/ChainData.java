package com.milaren.core.connection.chain;

import com.milaren.core.state.Direction;

/**
 * A chain of a role, as the model defines it: the variable "chained" of the component in the role
 * follows the variable "refvar" of the role's owner.
 */
public class ChainData {

	/** the variable of the role's owner */
	public final String refvar;
	private final ChainType chainType;
	private final String chained;
	private final Direction direction;

	public ChainData(String refvar, ChainType chainType, String chained, Direction direction) {
		this.refvar = refvar;
		this.chainType = chainType;
		this.chained = chained;
		this.direction = direction;
	}

	public ChainType getChainType() {
		return chainType;
	}

	/**
	 * @return the variable of the component in the role
	 */
	public String getChained() {
		return chained;
	}

	/**
	 * @return OUT: the owner's value goes to the component, IN: back, INOUT: both ways
	 */
	public Direction getDirection() {
		return direction;
	}

	@Override
	public String toString() {
		return "Chain(" + refvar + " " + direction + " " + chained + ", " + chainType + ")";
	}
}
